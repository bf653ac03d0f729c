/*
 * Holds an ad code id and a description, which are set only through the Builder; AdLoader.preload
 * reads both values.
 */
package app.withdraw.ad;

public class AdRequest {

    private String codeId;

    private String description;

    public String getCodeId() {
        return codeId;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {

        private final AdRequest request = new AdRequest();

        public Builder setCodeId(String codeId) {
            request.codeId = codeId;
            return this;
        }

        public Builder setDescription(String description) {
            request.description = description;
            return this;
        }

        /**
         * Each call returns the same instance, so a setter called after build still changes a
         * request that was already built.
         */
        public AdRequest build() {
            return request;
        }
    }

}

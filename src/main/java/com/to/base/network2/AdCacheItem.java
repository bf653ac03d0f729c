/*
 * Immutable pair of an ad code id, which is the key AdCache groups by, and a description.
 */
package com.to.base.network2;

public class AdCacheItem {

    public final String codeId;

    public final String description;

    public AdCacheItem(String codeId, String description) {
        this.codeId = codeId;
        this.description = description;
    }

}

/*
 * Fires three config requests in a row, for scene, user and lottery, without waiting for any of
 * them. Each success callback stores or applies its parsed result. Each failure callback is empty,
 * so whatever the earlier value was stays in place.
 */
package app.withdraw.preload;

import com.to.base.common.LotteryStateManager;
import com.to.base.network2.ApiCallback;
import com.to.base.network2.LotteryActivityConfig;
import com.to.base.network2.NetworkApi;
import com.to.base.network2.SceneConfig;
import com.to.base.network2.UserConfig;

public class WithdrawDataPreloader {

    /**
     * Shared static holder written only by the scene config success callback; it is null until
     * then, or if parsing yields null, so readers must check for null.
     */
    public static SceneConfig sceneConfig;

    public static void preloadAll() {
        loadSceneConfig();
        loadUserConfig();
        loadLotteryConfig();
    }

    private static void loadSceneConfig() {
        NetworkApi.requestSceneConfig(new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                WithdrawDataPreloader.sceneConfig = SceneConfig.parse((String) data);
            }

            @Override
            public void onFailure(int code, final String message) {
            }
        });
    }

    private static void loadUserConfig() {
        NetworkApi.requestUserConfig(new ApiCallback() {
            @Override
            public void onFailure(int code, final String message) {
            }

            @Override
            public void onSuccess(int code, Object data) {
                // The raw response string goes straight to UserConfig.update; nothing is kept in
                // this class.
                UserConfig.update((String) data);
            }
        });
    }

    private static void loadLotteryConfig() {
        NetworkApi.requestLotteryConfig(new ApiCallback() {
            @Override
            public void onFailure(int code, final String message) {
            }

            @Override
            public void onSuccess(int code, Object data) {
                final LotteryActivityConfig config = LotteryActivityConfig.parse((String) data);
                if (config != null) {
                    // A new LotteryStateManager records the parsed lottery id with the two other
                    // arguments set to zero; a null parse result skips this.
                    new LotteryStateManager().update(config.getLotteryId(), 0, 0);
                }
            }
        });
    }

}

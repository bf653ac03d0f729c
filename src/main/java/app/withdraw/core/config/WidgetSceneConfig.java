package app.withdraw.core.config;

import app.withdraw.preload.WithdrawDataPreloader;

public class WidgetSceneConfig {

    /**
     * Null until the scene config has loaded.
     */
    public static String getWidgetScenes() {
        return WithdrawDataPreloader.sceneConfig == null ? null : WithdrawDataPreloader.sceneConfig.widgetScenes;
    }

}

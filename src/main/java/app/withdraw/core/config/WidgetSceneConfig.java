/*
 * Reads the widget scene string from WithdrawDataPreloader.sceneConfig, and returns null while
 * that field is null.
 */
package app.withdraw.core.config;

import app.withdraw.preload.WithdrawDataPreloader;

public class WidgetSceneConfig {

    public static String getWidgetScenes() {
        return WithdrawDataPreloader.sceneConfig == null ? null : WithdrawDataPreloader.sceneConfig.widgetScenes;
    }

}

package com.to.base.network2;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneConfig {

    /**
     * One digit a scene that shows the withdraw widget, e.g. "123".
     */
    public String widgetScenes;

    public static SceneConfig parse(String json) {
        try {
            SceneConfig config = new SceneConfig();
            config.widgetScenes = new JSONObject(json).optString("widgetScenes");
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

}

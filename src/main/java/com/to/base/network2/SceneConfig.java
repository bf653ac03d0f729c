/*
 * Parses widgetScenes from JSON text. A missing key gives an empty string, and only malformed JSON
 * gives null.
 */
package com.to.base.network2;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneConfig {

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

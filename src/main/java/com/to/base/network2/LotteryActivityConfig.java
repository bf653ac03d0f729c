/*
 * Parses lotteryId out of JSON text. getString requires the key, so a missing lotteryId gives null
 * instead of a config, and so does malformed JSON.
 */
package com.to.base.network2;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryActivityConfig {

    private String lotteryId;

    public String getLotteryId() {
        return lotteryId;
    }

    public static LotteryActivityConfig parse(String json) {
        try {
            LotteryActivityConfig config = new LotteryActivityConfig();
            config.lotteryId = new JSONObject(json).getString("lotteryId");
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

}

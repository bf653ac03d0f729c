/*
 * Holds the user profile parsed from a userConfig reply. update builds a complete new object and
 * assigns it to current only after every field is read, so readers never see a half-filled config.
 */
package com.to.base.network2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfig {

    /** Null until a reply parses; a bad one keeps the earlier config. */
    public static UserConfig current;

    public String userId;

    public int loginDays;

    public double redPacketBalance;

    public double cardBalance;

    private String withdrawConfigId;

    private String withdrawAccount;

    public String getWithdrawConfigId() {
        return withdrawConfigId;
    }

    public String getWithdrawAccount() {
        return withdrawAccount;
    }

    public static void update(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            UserConfig config = new UserConfig();
            // The opt getters never throw: missing strings become empty, and a missing loginDays
            // or balance becomes 0. Only the JSONObject constructor can throw, and then current
            // keeps its earlier value.
            config.userId = obj.optString("userId");
            config.loginDays = obj.optInt("loginDays");
            config.redPacketBalance = obj.optDouble("redPacketBalance", 0);
            config.cardBalance = obj.optDouble("cardBalance", 0);
            config.withdrawConfigId = obj.optString("withdrawConfigId");
            config.withdrawAccount = obj.optString("withdrawAccount");
            current = config;
        } catch (JSONException ignored) {
        }
    }

}

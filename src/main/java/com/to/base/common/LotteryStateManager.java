/*
 * Saves the lottery id and its draw and left counts to the lottery preference file. Each put is a
 * separate asynchronous apply.
 */
package com.to.base.common;

public class LotteryStateManager {

    public void update(String lotteryId, int drawCount, int leftCount) {
        SpUtils sp = SpUtils.getInstance("sp_name_lottery");
        sp.putString("sp_key_lottery_id", lotteryId);
        sp.putInt("sp_key_lottery_draw_count", drawCount);
        sp.putInt("sp_key_lottery_left_count", leftCount);
    }

}

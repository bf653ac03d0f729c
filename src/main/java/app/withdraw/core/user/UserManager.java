/*
 * Gives a read-only view of UserConfig.current, with defaults when no config has loaded: an empty
 * user id, zero days, zero balances and not logged in. Each getter reads current anew, so it
 * reflects the latest successful UserConfig.update.
 */
package app.withdraw.core.user;

import android.text.TextUtils;

import com.to.base.network2.UserConfig;

public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    public UserConfig getUserInfo() {
        return UserConfig.current;
    }

    public String getUserId() {
        return getUserInfo() == null ? "" : getUserInfo().userId;
    }

    public int getLoginDays() {
        return getUserInfo() == null ? 0 : getUserInfo().loginDays;
    }

    public double getRedPacketBalance() {
        return getUserInfo() == null ? 0 : getUserInfo().redPacketBalance;
    }

    public double getCardBalance() {
        return getUserInfo() == null ? 0 : getUserInfo().cardBalance;
    }

    /** Signed in once the config holds a withdraw account. */
    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats both a null account and an empty account as logged out.
        return getUserInfo() != null && !TextUtils.isEmpty(getUserInfo().getWithdrawAccount());
    }

}

package com.to.withdraw.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the sign-in (login) service, which is not rebuilt here: it only shows, in its title,
 * that sign-in was asked for.
 */
public class ToWithdrawLoginActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ToWithdrawLoginActivity.class));
    }

}

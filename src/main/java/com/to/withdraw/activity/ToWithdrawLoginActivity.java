package com.to.withdraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.to.tosdk.R;

/**
 * Stand-in for the sign-in (login) service, which is not rebuilt here: it only shows that sign-in
 * was asked for, in its title.
 */
public class ToWithdrawLoginActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ToWithdrawLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.to_wd_toast_login);
    }

}

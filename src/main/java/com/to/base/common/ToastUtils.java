/*
 * Shows a short toast with the AppContext application context; showResource looks up the string
 * first. Both methods need AppContext.init to have run.
 */
package com.to.base.common;

import android.widget.Toast;

import app.withdraw.core.AppContext;

public class ToastUtils {

    public static void showText(String text) {
        Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showResource(int resId) {
        showText(AppContext.getContext().getString(resId));
    }

}

/*
 * Thin wrapper over a private SharedPreferences file named by the caller, opened through
 * AppContext's Application, so AppContext.init must run first. Each getInstance builds a new
 * wrapper, while the platform shares the underlying preferences per name. Writes use apply, which
 * updates memory at once and writes to disk in the background.
 */
package com.to.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.withdraw.core.AppContext;

public class SpUtils {

    private final SharedPreferences preferences;

    private SpUtils(String name) {
        preferences = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(String name) {
        return new SpUtils(name);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

}

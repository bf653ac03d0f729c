/*
 * Manages the home-screen withdraw widget. addWidget asks the launcher to pin it and remembers the
 * scene that triggered the request. onWidgetAdded and onWidgetRemoved keep the added flag and
 * scene in the "sp_name_withdraw" preferences and send report events. hasWidgetAdded reads that
 * flag, and both addWidget and refreshWithdrawInfo depend on it; refreshWithdrawInfo fetches
 * withdraw data and pushes it into the widget. The scene checks test a configured scene string.
 */
package app.withdraw.preload;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.withdraw.core.AppContext;
import app.withdraw.core.config.WidgetSceneConfig;
import app.withdraw.core.user.UserManager;
import app.withdraw.feature.WidgetWithdrawInfo;

import com.to.base.common.LogUtils;
import com.to.base.common.RomUtils;
import com.to.base.common.SpUtils;
import com.to.base.network2.ApiCallback;
import com.to.base.network2.NetworkApi;
import com.to.base.network2.request.ReportRequest;
import com.to.withdraw.widget.ToWithdrawWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawWidgetManager {

    /**
     * Single shared instance, also returned by getInstance; currentScene lives on it, so addWidget
     * and the later report calls see the same scene.
     */
    public static final WithdrawWidgetManager instance = new WithdrawWidgetManager();

    /**
     * Starts from the scene saved by onWidgetAdded, or "0" when none was saved. addWidget
     * overwrites it in memory, and only onWidgetAdded writes it back to preferences.
     */
    private String currentScene = SpUtils.getInstance("sp_name_withdraw").getString("sp_key_current_widget_scene", "0");

    private WithdrawWidgetManager() {
    }

    public static WithdrawWidgetManager getInstance() {
        return instance;
    }

    public void addWidget(Context context, String scene) {
        if (hasWidgetAdded()) {
            LogUtils.debug("ToWithdrawManager", "\u63d0\u73b0widget\u5df2\u7ecf\u6dfb\u52a0\uff0c\u4e0d\u91cd\u590d\u6dfb\u52a0");
            return;
        }
        // The scene is recorded before the version and ROM checks, so it changes even when no pin
        // request follows.
        currentScene = scene;
        // Pinning needs API 26 or newer and a ROM that RomUtils does not flag as blocking it;
        // otherwise the method returns without a request or report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !RomUtils.isPinBlockedRom()) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
                try {
                    ComponentName component = new ComponentName(context, ToWithdrawWidget.class);
                    // The nulls pass no extras and no success callback, so this call does not
                    // learn whether the user accepted the pin.
                    appWidgetManager.requestPinAppWidget(component, null, null);
                    // The request event is sent only where isPinWidgetSupported holds; any
                    // exception from the pin request skips the report.
                    if (isPinWidgetSupported(context)) {
                        String userId = UserManager.getInstance().getUserId();
                        ReportRequest reqBody = new ReportRequest();
                        reqBody.setEventId("1000000049");
                        reqBody.setScene(currentScene);
                        NetworkApi.report(userId, reqBody.build(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when the scene string is non-empty, contains "1" and the splash flag is still
     * false; "1,3" with the flag unset gives true. contains matches substrings, so "12" would
     * count as both "1" and "2".
     */
    public boolean shouldShowSplashWidget() {
        String widgetScenes = WidgetSceneConfig.getWidgetScenes();
        if (TextUtils.isEmpty(widgetScenes)) {
            return false;
        }
        return !SpUtils.getInstance("sp_name_withdraw").getBoolean("sp_key_widget_has_splash_showed", false)
                && widgetScenes.contains("1");
    }

    /**
     * Same substring test for "2", without the splash flag; a null or empty scene string gives
     * false.
     */
    public boolean isWidgetSceneTwo() {
        String widgetScenes = WidgetSceneConfig.getWidgetScenes();
        if (TextUtils.isEmpty(widgetScenes)) {
            return false;
        } else {
            return widgetScenes.contains("2");
        }
    }

    public boolean isWidgetSceneThree() {
        String widgetScenes = WidgetSceneConfig.getWidgetScenes();
        if (TextUtils.isEmpty(widgetScenes)) {
            return false;
        } else {
            return widgetScenes.contains("3");
        }
    }

    /**
     * Persists the in-memory scene and the added flag before reporting, so hasWidgetAdded then
     * returns true and addWidget makes no further pin request.
     */
    public void onWidgetAdded() {
        SpUtils sp = SpUtils.getInstance("sp_name_withdraw");
        sp.putString("sp_key_current_widget_scene", currentScene);
        sp.putBoolean("sp_key_has_widget_added", true);
        String userId = UserManager.getInstance().getUserId();
        ReportRequest reqBody = new ReportRequest();
        reqBody.setEventId("1000000048");
        reqBody.setScene(currentScene);
        NetworkApi.report(userId, reqBody.build(), null);
    }

    /**
     * Saves "-1" as the scene and clears the flag, but the report still carries the in-memory
     * scene, which this method leaves unchanged.
     */
    public void onWidgetRemoved() {
        SpUtils sp = SpUtils.getInstance("sp_name_withdraw");
        sp.putBoolean("sp_key_has_widget_added", false);
        sp.putString("sp_key_current_widget_scene", "-1");
        String userId = UserManager.getInstance().getUserId();
        ReportRequest reqBody = new ReportRequest();
        reqBody.setEventId("1000000047");
        reqBody.setScene(currentScene);
        NetworkApi.report(userId, reqBody.build(), null);
    }

    public void refreshWithdrawInfo() {
        // Stays empty when no user info is loaded, and is still sent with the request.
        String withdrawConfigId = "";
        if (UserManager.getInstance().getUserInfo() != null) {
            withdrawConfigId = UserManager.getInstance().getUserInfo().getWithdrawConfigId();
        }
        // No request is made unless a widget has been recorded as added.
        if (hasWidgetAdded()) {
            NetworkApi.requestWithdrawInfo(withdrawConfigId, new ApiCallback() {
                @Override
                public void onFailure(int code, String message) {
                    LogUtils.debug("test_widget", "\u83b7\u53d6\u63d0\u73b0\u4fe1\u606f\u5931\u8d25", code, message);
                }

                @Override
                public void onSuccess(int code, Object object) {
                    onWithdrawInfoLoaded(code, (String) object);
                }

                public void onWithdrawInfoLoaded(int code, String response) {
                    LogUtils.debug("test_widget", "\u83b7\u53d6\u63d0\u73b0\u4fe1\u606f\u6210\u529f", response);
                    // Created before parsing, so fields set before a JSON or number error are kept
                    // and the widget still gets a partial result; fields not reached keep whatever
                    // WidgetWithdrawInfo starts with.
                    final WidgetWithdrawInfo withdrawInfo = new WidgetWithdrawInfo();
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        withdrawInfo.totalWithdrawCount = responseObj.optInt("totalWithdrawCount");
                        // The nested objects arrive as strings and are parsed again. A missing key
                        // makes optString return "", which makes new JSONObject throw
                        // JSONException or Integer.valueOf throw NumberFormatException and stops
                        // the rest of the parsing.
                        JSONObject withdrawConfigBoObj = new JSONObject(responseObj.optString("withdrawConfigBo"));
                        withdrawInfo.withdrawGold = Integer.valueOf(withdrawConfigBoObj.optString("gold"));
                        JSONObject redpacketInfoBoObj = new JSONObject(responseObj.optString("redpacketInfoBo"));
                        withdrawInfo.leftGold = Integer.valueOf(redpacketInfoBoObj.optString("leftGold"));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToWithdrawWidget.updateWidget(AppContext.getContext(), withdrawInfo);
                        }
                    });
                }
            });
        }
    }

    public boolean hasWidgetAdded() {
        return SpUtils.getInstance("sp_name_withdraw").getBoolean("sp_key_has_widget_added", false);
    }

    /**
     * Sends the open event with the current scene, then starts the app's launch activity with
     * FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs.
     */
    public void openAppFromWidget(Context context, Intent intent) {
        String userId = UserManager.getInstance().getUserId();
        ReportRequest reqBody = new ReportRequest();
        reqBody.setEventId("1000000046");
        reqBody.setScene(currentScene);
        NetworkApi.report(userId, reqBody.build(), null);
        Intent startAppIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startAppIntent);
    }

    /**
     * True on API 26 or newer when the ROM is flagged by isPinPromptRom, or on exactly API 29 when
     * isQPinPromptRom holds and pin requests are supported; a Q-flagged ROM on API 30 gives false.
     */
    public boolean isPinWidgetSupported(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && (RomUtils.isPinPromptRom()
                || (RomUtils.isQPinPromptRom()
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && appWidgetManager != null
                && appWidgetManager.isRequestPinAppWidgetSupported())));
    }
}

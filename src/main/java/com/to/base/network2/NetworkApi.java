package com.to.base.network2;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The SDK's backend client: each call POSTs a JSON object to baseUrl + path off the main thread;
 * the reply is {"code":0,"msg":"...","data":...}.
 */
public class NetworkApi {

    public static String baseUrl = "http://127.0.0.1:8765/";

    public static void report(String userId, Map<String, Object> body, ApiCallback callback) {
        body.put("userId", userId);
        post("report", body, callback);
    }

    public static void requestSceneConfig(ApiCallback callback) {
        post("sceneConfig", new HashMap<String, Object>(), callback);
    }

    public static void requestUserConfig(ApiCallback callback) {
        post("userConfig", new HashMap<String, Object>(), callback);
    }

    public static void requestLotteryConfig(ApiCallback callback) {
        post("lotteryConfig", new HashMap<String, Object>(), callback);
    }

    public static void requestWithdrawInfo(String withdrawConfigId, ApiCallback callback) {
        post("withdrawInfo", Collections.<String, Object>singletonMap("withdrawConfigId", withdrawConfigId), callback);
    }

    public static void applyWithdraw(int id, String income, String userId, String withdrawAccount,
                                     int userLevel, int type, ApiCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        body.put("income", income);
        body.put("userId", userId);
        body.put("withdrawAccount", withdrawAccount);
        body.put("userLevel", userLevel);
        body.put("type", type);
        post("applyWithdraw", body, callback);
    }

    private static void post(final String path, final Map<String, Object> body, final ApiCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(new JSONObject(body).toString().getBytes("UTF-8"));
                    out.close();
                    JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    code = reply.getInt("code");
                    result = reply.optString(code == 0 ? "data" : "msg");
                } catch (Exception e) {
                    code = -1;
                    result = String.valueOf(e.getMessage());
                }
                deliver(callback, code, result);
            }
        }).start();
    }

    private static void deliver(final ApiCallback callback, final int code, final String result) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(code, result);
                } else {
                    callback.onFailure(code, result);
                }
            }
        });
    }

}

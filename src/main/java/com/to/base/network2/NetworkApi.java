/*
 * Builds request bodies and sends each one on a new thread, then hands the outcome to ApiCallback
 * on the main looper. post writes the body as UTF-8 JSON, reads the whole reply, and passes on
 * data when the code is 0 and msg otherwise; any exception along the way becomes code -1 with the
 * exception message. Calls share only baseUrl, which is read inside the worker thread, so a change
 * affects any call whose thread has not yet opened its connection.
 */
package com.to.base.network2;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The SDK's backend client: each call POSTs a JSON object to baseUrl + path off the main thread;
 * the reply is {"code":0,"msg":"...","data":...}.
 */
public class NetworkApi {

    /**
     * Paths are appended with no separator, so the value must end with a slash. Tests overwrite it
     * with a local server address.
     */
    public static String baseUrl = "http://127.0.0.1:8765/";

    public static void report(String userId, Map<String, Object> body, ApiCallback callback) {
        // Writes userId into the caller's own map, replacing any userId already there.
        body.put("userId", userId);
        post("report", body, callback);
    }

    public static void requestSceneConfig(ApiCallback callback) {
        post("sceneConfig", body(), callback);
    }

    public static void requestUserConfig(ApiCallback callback) {
        post("userConfig", body(), callback);
    }

    public static void requestLotteryConfig(ApiCallback callback) {
        post("lotteryConfig", body(), callback);
    }

    public static void requestWithdrawInfo(String withdrawConfigId, ApiCallback callback) {
        post("withdrawInfo", body("withdrawConfigId", withdrawConfigId), callback);
    }

    public static void applyWithdraw(int id, String income, String userId, String withdrawAccount,
                                     int userLevel, int type, ApiCallback callback) {
        post("applyWithdraw", body("id", id, "income", income, "userId", userId, "withdrawAccount", withdrawAccount,
                "userLevel", userLevel, "type", type), callback);
    }

    /**
     * Takes alternating key and value arguments, and every key must be a String. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key. No arguments give an empty map, which
     * is sent as {}.
     */
    private static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    private static void post(final String path, final Map<String, Object> body, final ApiCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String result;
                try {
                    URLConnection connection = new URL(baseUrl + path).openConnection();
                    // Requesting output makes an HTTP connection send POST with the written JSON
                    // as its body.
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(new JSONObject(body).toString().getBytes("UTF-8"));
                    // The \A delimiter makes next return the whole stream as one token. An empty
                    // reply throws NoSuchElementException, which ends as code -1.
                    JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    code = reply.getInt("code");
                    // optString turns data of any JSON type into text, so an object arrives as its
                    // JSON string and a missing key arrives as an empty string. For example,
                    // {"code":0,"data":{"a":1}} gives the result {"a":1}.
                    result = reply.optString(code == 0 ? "data" : "msg");
                } catch (Exception e) {
                    // Every failure lands here, from a refused connection to a reply without a
                    // code key. String.valueOf turns a null exception message into the text null
                    // instead of failing.
                    code = -1;
                    result = String.valueOf(e.getMessage());
                }
                // With a null callback the request is still sent; only the delivery is skipped.
                if (callback != null) {
                    deliver(callback, code, result);
                }
            }
        }).start();
    }

    private static void deliver(final ApiCallback callback, final int code, final String result) {
        // Posting to the main looper runs every callback on the UI thread, whichever worker thread
        // finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The code alone picks the branch, so onSuccess always receives 0.
                if (code == 0) {
                    callback.onSuccess(code, result);
                } else {
                    callback.onFailure(code, result);
                }
            }
        });
    }

}

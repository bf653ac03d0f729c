/*
 * Preloads an ad one second after being asked, on the main thread: preload posts a delayed task
 * that takes the top activity from the app's tracker and hands it to preloadRedPacket, which asks
 * AdLoader to preload only when AdCache already holds ads for the fixed code id.
 */
package app.withdraw.preload;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.withdraw.ad.AdLoader;
import app.withdraw.ad.AdRequest;
import app.withdraw.core.AppContext;
import app.withdraw.core.ad.AdCache;

import com.to.base.network2.AdCacheItem;

import java.util.LinkedList;

public class RedPacketPreloader {

    public static void preload() {
        schedulePreload();
    }

    private static void schedulePreload() {
        // The Handler uses the main looper, so the task runs on the UI thread whatever thread
        // called preload; if no activity is on top by then, nothing loads.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppContext.getActivityTracker().getTopActivity();
                if (activity != null) {
                    preloadRedPacket(activity);
                }
            }
        }, 1000);
    }

    public static void preloadRedPacket(Activity activity) {
        if (activity == null) {
            return;
        }
        String codeId = "YOUR_AD_CODE_ID";
        LinkedList<AdCacheItem> list = AdCache.getInstance().getCachedAds(codeId);
        // A null or empty cache list ends the call, so a request is built only when cached items
        // exist for this code id.
        if (list == null || list.isEmpty()) {
            return;
        }
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.setCodeId(codeId);
        requestBuilder.setDescription("\u7ea2\u5305\u6fc0\u52b1\u9884\u52a0\u8f7d");
        AdRequest request = requestBuilder.build();
        AdLoader.getInstance().preload(activity, request);
    }

}

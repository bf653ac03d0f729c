/*
 * Two seconds after being called, checks on the main thread whether a wallpaper is set, and only
 * then sends one report event and logs it; otherwise nothing is sent.
 */
package app.withdraw.preload;

import android.os.Handler;
import android.os.Looper;

import app.withdraw.core.AppContext;

import com.to.base.common.LogUtils;
import com.to.base.common.WallpaperUtils;
import com.to.base.network2.NetworkApi;
import com.to.base.network2.request.ReportRequest;

public class WallpaperReporter {

    public static void reportWallpaperSet() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WallpaperUtils.isWallpaperSet(AppContext.getContext())) {
                    ReportRequest reqBody = new ReportRequest();
                    reqBody.setEventId("9000000077");
                    // The user id is empty and no callback is passed, so the outcome of the report
                    // is not observed here.
                    NetworkApi.report("", reqBody.build(), null);
                    LogUtils.info("ToSdk", "WallPaperHelper", "WALL_PAPER_SET_SUCCEED");
                }
            }
        }, 2000);
    }

}

package app.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Parcel;

import app.withdraw.core.ad.AdCache;
import app.withdraw.core.user.UserManager;
import app.withdraw.preload.RedPacketPreloader;
import app.withdraw.preload.WallpaperReporter;
import app.withdraw.preload.WithdrawDataPreloader;

import com.to.base.common.SpUtils;
import com.to.base.network2.AdCacheItem;
import com.to.base.network2.ApiCallback;
import com.to.base.network2.NetworkApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PreloadTest extends SdkTest {

    public PreloadTest() throws Exception {
    }

    @Test
    public void redPacketAdIsPreloadedASecondLaterOnlyWhenCachedAndAnActivityIsOnTop() {
        String codeId = "YOUR_AD_CODE_ID";
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        RedPacketPreloader.preload();
        idleFor(1000);
        assertNull(AdCache.getInstance().getCachedAds(codeId));

        AdCache.getInstance().addAd(new AdCacheItem(codeId, "cached"));
        activity.pause();
        RedPacketPreloader.preload();
        idleFor(1000);
        assertEquals(1, AdCache.getInstance().getCachedAds(codeId).size());

        activity.resume();
        RedPacketPreloader.preload();
        idleFor(999);
        assertEquals(1, AdCache.getInstance().getCachedAds(codeId).size());
        idleFor(1);
        assertEquals("\u7ea2\u5305\u6fc0\u52b1\u9884\u52a0\u8f7d", AdCache.getInstance().getCachedAds(codeId).get(1).description);
    }

    @Test
    @Config(shadows = LiveWallpaperShadow.class)
    public void onlyTheAppsOwnLiveWallpaperIsReported() throws Exception {
        for (String wallpaperPackage : new String[] {null, "com.other", app.getPackageName()}) {
            setLiveWallpaper(wallpaperPackage);
            WallpaperReporter.reportWallpaperSet();
            idleFor(2000);
        }
        await(() -> received("report").size() == 1);
        settle();
        assertEquals(1, received("report").size());
        assertEquals("9000000077", body("report", 0).getString("eventId"));
        assertEquals("", body("report", 0).getString("userId"));
    }

    @Test
    public void preloadAllFillsTheConfigsAndAFailureKeepsThem() throws Exception {
        reply("sceneConfig", "{\"widgetScenes\":\"13\"}");
        reply("userConfig", "{\"userId\":\"u1\",\"loginDays\":3,\"redPacketBalance\":10.5,\"cardBalance\":2.5,"
                + "\"withdrawConfigId\":\"wd1\",\"withdrawAccount\":\"acc\"}");
        reply("lotteryConfig", "{\"lotteryId\":\"L7\"}");
        WithdrawDataPreloader.preloadAll();
        await(() -> WithdrawDataPreloader.sceneConfig != null && UserManager.getInstance().getUserInfo() != null
                && lotteryId() != null);
        refuse("sceneConfig", 500, "busy");
        refuse("userConfig", 500, "busy");
        reply("lotteryConfig", "{}");
        WithdrawDataPreloader.preloadAll();
        await(() -> received("lotteryConfig").size() == 2);
        settle();

        assertEquals("13", WithdrawDataPreloader.sceneConfig.widgetScenes);
        UserManager user = UserManager.getInstance();
        assertEquals("u1", user.getUserId());
        assertEquals(3, user.getLoginDays());
        assertEquals(10.5, user.getRedPacketBalance(), 0);
        assertEquals(2.5, user.getCardBalance(), 0);
        assertEquals("wd1", user.getUserInfo().getWithdrawConfigId());
        assertTrue(user.isLoggedIn());
        assertEquals("L7", lotteryId());
    }

    @Test
    public void serverRefusalsAndAnUnreachableServerReachOnFailure() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<>();
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                results.add("success");
            }

            @Override
            public void onFailure(int code, String message) {
                results.add(code + " " + message);
            }
        };
        refuse("userConfig", 1001, "denied");
        NetworkApi.requestUserConfig(callback);
        await(() -> results.size() == 1);
        stopBackend();
        NetworkApi.requestUserConfig(callback);
        await(() -> results.size() == 2);
        assertEquals("1001 denied", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("-1 "));
    }

    private String lotteryId() {
        return SpUtils.getInstance("sp_name_lottery").getString("sp_key_lottery_id", null);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A live wallpaper of the package (none for null), made as WallpaperInfo's parcel carries it.
     */
    private static void setLiveWallpaper(String packageName) {
        LiveWallpaperShadow.info = null;
        if (packageName == null) {
            return;
        }
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = packageName;
        service.serviceInfo.name = "LiveWallpaper";
        service.serviceInfo.applicationInfo = new ApplicationInfo();
        Parcel parcel = Parcel.obtain();
        for (int i = 0; i < 11; i++) {
            if (i == 0 || i == 8) {
                parcel.writeString(null);
            } else {
                parcel.writeInt(0);
            }
        }
        service.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LiveWallpaperShadow.info = WallpaperInfo.CREATOR.createFromParcel(parcel);
    }

    /**
     * Robolectric's own WallpaperManager shadow needs SDK 36 classes; this one serves on 35.
     */
    @Implements(WallpaperManager.class)
    public static class LiveWallpaperShadow {

        static WallpaperInfo info;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return info;
        }
    }

}

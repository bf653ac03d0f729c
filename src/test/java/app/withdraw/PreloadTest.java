package app.withdraw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.appwidget.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.widget.*;
import app.withdraw.core.ad.*;
import app.withdraw.core.user.UserManager;
import app.withdraw.preload.*;
import com.to.base.common.*;
import com.to.base.network2.*;
import com.to.tosdk.*;
import com.to.withdraw.widget.*;
import java.time.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

public class PreloadTest extends SdkTest {

    @Test
    public void redPacketAdIsPreloadedASecondLaterOnlyWhenCachedAndAnActivityIsOnTop() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        RedPacketPreloader.preload();
        idleFor(1000);
        AdCache.getInstance().addAd(new AdCacheItem("YOUR_AD_CODE_ID", "cached"));
        activity.pause();
        RedPacketPreloader.preload();
        idleFor(1000);
        activity.resume();
        RedPacketPreloader.preload();
        idleFor(999);
        assertEquals(1, AdCache.getInstance().getCachedAds("YOUR_AD_CODE_ID").size());
        idleFor(1);
        assertEquals("\u7ea2\u5305\u6fc0\u52b1\u9884\u52a0\u8f7d", AdCache.getInstance().getCachedAds("YOUR_AD_CODE_ID").get(1).description);
    }

    @Test
    @Config(shadows = LiveWallpaperShadow.class)
    public void onlyTheAppsOwnLiveWallpaperIsReported() throws Exception {
        for (String wallpaperPackage : new String[] {null, "com.other", app.getPackageName()}) {
            LiveWallpaperShadow.info = null;
            if (wallpaperPackage != null) {
                ResolveInfo service = new ResolveInfo();
                service.serviceInfo = new ServiceInfo();
                service.serviceInfo.packageName = wallpaperPackage;
                LiveWallpaperShadow.info = Shadow.newInstanceOf(WallpaperInfo.class);
                ReflectionHelpers.setField(LiveWallpaperShadow.info, "mService", service);
            }
            WallpaperReporter.reportWallpaperSet();
            idleFor(2000);
        }
        settle();
        assertEquals("[{\"eventId\":\"9000000077\",\"userId\":\"\"}]", received("report").toString());
    }

    @Test
    public void preloadAllFillsTheConfigsAndAFailureKeepsThem() throws Exception {
        reply("sceneConfig", "{\"widgetScenes\":\"13\"}");
        reply("userConfig", "{\"userId\":\"u1\",\"loginDays\":3,\"redPacketBalance\":10.5,\"cardBalance\":2.5,"
                + "\"withdrawConfigId\":\"wd1\",\"withdrawAccount\":\"acc\"}");
        reply("lotteryConfig", "{\"lotteryId\":\"L7\"}");
        WithdrawDataPreloader.preloadAll();
        await(() -> received("lotteryConfig").size() == 1);
        settle();
        stopBackend();
        WithdrawDataPreloader.preloadAll();
        settle();

        UserManager user = UserManager.getInstance();
        assertEquals("13 u1 3 10.5 2.5 wd1 true L7", WithdrawDataPreloader.sceneConfig.widgetScenes + " " + user.getUserId()
                + " " + user.getLoginDays() + " " + user.getRedPacketBalance() + " " + user.getCardBalance()
                + " " + user.getUserInfo().getWithdrawConfigId() + " " + user.isLoggedIn() + " "
                + SpUtils.getInstance("sp_name_lottery").getString("sp_key_lottery_id", null));
    }

    @Test
    public void addWidgetReportsThePinRequestOnlyOnAPromptingRomAndOnlyOnce() throws Exception {
        launcher().setRequestPinAppWidgetSupported(true);
        ShadowBuild.setManufacturer("Xiaomi");
        WithdrawWidgetManager.getInstance().addWidget(app, "1");
        ShadowBuild.setManufacturer("HUAWEI");
        WithdrawWidgetManager.getInstance().addWidget(app, "2");
        SpUtils.getInstance("sp_name_withdraw").putBoolean("sp_key_has_widget_added", true);
        WithdrawWidgetManager.getInstance().addWidget(app, "3");
        settle();
        assertEquals("[{\"eventId\":\"1000000049\",\"userId\":\"\",\"scene\":\"2\"}]", received("report").toString());
    }

    @Test
    public void sceneChecksReadTheLoadedSceneConfig() {
        WithdrawWidgetManager manager = WithdrawWidgetManager.getInstance();
        assertFalse(manager.shouldShowSplashWidget() || manager.isWidgetSceneTwo() || manager.isWidgetSceneThree());
        WithdrawDataPreloader.sceneConfig = SceneConfig.parse("{\"widgetScenes\":\"23\"}");
        assertTrue(manager.isWidgetSceneTwo() && manager.isWidgetSceneThree() && !manager.shouldShowSplashWidget());
        WithdrawDataPreloader.sceneConfig = SceneConfig.parse("{\"widgetScenes\":\"1\"}");
        assertTrue(manager.shouldShowSplashWidget() && !manager.isWidgetSceneTwo());
    }

    @Test
    public void enabledThenDisabledPersistTheFlagAndSceneAndReportBoth() throws Exception {
        WithdrawWidgetManager.getInstance().addWidget(app, "3");
        new ToWithdrawWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        String added = scene() + WithdrawWidgetManager.getInstance().hasWidgetAdded();
        new ToWithdrawWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals("3true -1false", added + " " + scene() + WithdrawWidgetManager.getInstance().hasWidgetAdded());
        await(() -> received("report").size() == 2);
        String reports = received("report").toString();
        assertTrue(reports, reports.contains("1000000048") && reports.contains("1000000047") && !reports.contains("-1"));
    }

    @Test
    public void anUpdatedWidgetShowsTheRequestedWithdrawInfo() throws Exception {
        assertEquals(app.getString(R.string.to_widget_info, 2, 3000, 105000), showWidget().getText().toString());
        assertEquals("[{\"withdrawConfigId\":\"wd1\"}]", received("withdrawInfo").toString());
    }

    @Test
    public void aTapOnTheWidgetReportsAndOpensTheHostApp() throws Exception {
        ComponentName host = new ComponentName(app, "com.host.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, filter);
        showWidget().performClick();
        await(() -> received("report").size() == 2);
        assertTrue(received("report").get(1).contains("1000000046"));
        assertEquals(host, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** Adds the widget as the launcher does and waits until it shows the loaded info. */
    private TextView showWidget() throws Exception {
        UserConfig.update("{\"withdrawConfigId\":\"wd1\"}");
        reply("withdrawInfo", "{\"totalWithdrawCount\":2,\"withdrawConfigBo\":{\"gold\":3000},\"redpacketInfoBo\":{\"leftGold\":105000}}");
        int id = launcher().createWidget(ToWithdrawWidget.class, R.layout.to_widget_withdraw);
        TextView view = (TextView) launcher().getViewFor(id);
        await(() -> view.getText().length() > 0);
        return view;
    }

    private String scene() {
        return SpUtils.getInstance("sp_name_withdraw").getString("sp_key_current_widget_scene", null);
    }

    private ShadowAppWidgetManager launcher() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Robolectric's own WallpaperManager shadow needs SDK 36 classes; this one serves on 35. */
    @Implements(WallpaperManager.class)
    public static class LiveWallpaperShadow {

        static WallpaperInfo info;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return info;
        }
    }

}

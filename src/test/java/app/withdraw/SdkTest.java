/*
 * Robolectric tests that drive the SDK the way a host would, against an in-process HTTP server
 * started fresh for each test. The server records each request body by path and answers with a
 * reply the test set through reply or replies, or with {"code":0,"data":{}} by default. startSdk
 * points NetworkApi at that server, inits AppContext and clears the static configs. await and
 * settle run the main looper, so callbacks posted by NetworkApi's worker threads are delivered
 * before a test reads the received bodies, preferences, views and toasts.
 */
package app.withdraw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.appwidget.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.*;
import androidx.localbroadcastmanager.content.*;
import app.withdraw.core.*;
import app.withdraw.core.ad.*;
import app.withdraw.core.user.UserManager;
import app.withdraw.preload.*;
import app.withdraw.state.*;
import app.withdraw.state.dialog.*;
import com.sun.net.httpserver.*;
import com.to.base.common.*;
import com.to.base.network2.*;
import com.to.tosdk.*;
import com.to.withdraw.widget.*;
import java.net.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

/** The SDK's jobs, started as a host app does, against a local backend that a test sets. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * The Robolectric application of the current test, used as the host context throughout.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Full reply JSON keyed by request path. It is a ConcurrentHashMap because the server's
     * handler thread reads it while the test thread writes it.
     */
    final Map<String, String> replies = new ConcurrentHashMap<>();

    /**
     * Request bodies per path in arrival order, filled on the server's handler thread.
     */
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private HttpServer server;

    /**
     * What the withdraw listener and the broadcast receiver saw, in the order they were called.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * The dialog opened by show, read through view and tap.
     */
    private WithdrawRedPacketDialog dialog;

    @Before
    public void startSdk() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below; backlog 0 selects the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path without its leading slash, such as report or applyWithdraw, is the key for
            // both maps.
            String path = exchange.getRequestURI().getPath().substring(1);
            // NetworkApi writes a JSON object, at least {}, so there is always a token to read.
            received(path).add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // A path with no reply set succeeds with an empty data object.
            byte[] reply = replies.getOrDefault(path, "{\"code\":0,\"data\":{}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            // close ends the exchange, so the client's read of the whole reply can finish.
            exchange.close();
        });
        server.start();
        // NetworkApi reads baseUrl on each request's thread, so this address reaches every request
        // the test makes.
        NetworkApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Registers a new activity tracker on this test's application, which the red-packet test
        // relies on for the top activity.
        AppContext.init(app);
        // Clears the static configs other code reads, so each test starts with no user and no
        // scene config.
        UserConfig.current = null;
        WithdrawDataPreloader.sceneConfig = null;
    }

    @After
    public void stopBackend() {
        // Later requests then fail to connect, which the preloadAll test uses to check that a
        // failure keeps the loaded configs.
        server.stop(0);
    }

    /**
     * Wraps data in a success envelope; data must already be JSON text, as in
     * reply("lotteryConfig", "{\"lotteryId\":\"L7\"}").
     */
    void reply(String path, String data) {
        replies.put(path, "{\"code\":0,\"data\":" + data + "}");
    }

    /**
     * User JSON with the fixed id u1, card balance 2.5 and withdraw config id wd1. Doubles print
     * with a decimal, so user(3, 2, "") sends redPacketBalance 3.0. An empty account makes
     * UserManager treat the user as logged out.
     */
    static String user(double balance, int loginDays, String account) {
        return "{\"userId\":\"u1\",\"redPacketBalance\":" + balance + ",\"cardBalance\":2.5,\"loginDays\":" + loginDays
                + ",\"withdrawConfigId\":\"wd1\",\"withdrawAccount\":\"" + account + "\"}";
    }

    List<String> received(String path) {
        // Creates the list on first use, so reading a path that was never requested gives an empty
        // list.
        return received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>());
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give the five-second limit, and each round idles the main looper so
        // posted callbacks run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that turns true in the last round still
        // passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets replies on their way arrive, for checks that nothing changed. */
    static void settle() throws InterruptedException {
        // There is no condition to wait for, so a fixed 300 ms pause gives late replies the chance
        // to arrive before the unchanged state is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Preloads (J1 to J3)

    @Test
    public void redPacketAdIsPreloadedASecondLaterOnlyWhenCachedAndAnActivityIsOnTop() {
        // setup resumes the activity, so the tracker records it as the top activity.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Nothing is cached yet, so this preload must add nothing; otherwise the list fetched
        // below would already hold more than one item.
        RedPacketPreloader.preload();
        idleFor(1000);
        AdCache.getInstance().addAd(new AdCacheItem("YOUR_AD_CODE_ID", "cached"));
        // The live list from AdCache, so items added later show up in it.
        List<AdCacheItem> ads = AdCache.getInstance().getCachedAds("YOUR_AD_CODE_ID");
        // With the activity paused the tracker holds no top activity, so this preload must add
        // nothing either.
        activity.pause();
        RedPacketPreloader.preload();
        idleFor(1000);
        // Resumed again, the preload must add its ad exactly 1000 ms later: the list is still one
        // item at 999 ms and grows at 1000 ms.
        activity.resume();
        RedPacketPreloader.preload();
        idleFor(999);
        assertEquals(1, ads.size());
        idleFor(1);
        // The second entry is the one preload added, carrying the description the test expects.
        assertEquals("\u7ea2\u5305\u6fc0\u52b1\u9884\u52a0\u8f7d", ads.get(1).description);
    }

    @Test
    @Config(shadows = LiveWallpaperShadow.class)
    public void onlyTheAppsOwnLiveWallpaperIsReported() throws Exception {
        // Three cases: no live wallpaper, a live wallpaper from another package, and one from this
        // app. The single expected report shows that only the last case reports.
        for (String wallpaperPackage : new String[] {null, "com.other", app.getPackageName()}) {
            LiveWallpaperShadow.info = null;
            if (wallpaperPackage != null) {
                ResolveInfo service = new ResolveInfo();
                service.serviceInfo = new ServiceInfo();
                service.serviceInfo.packageName = wallpaperPackage;
                // A WallpaperInfo whose service belongs to the chosen package, since
                // getPackageName reads the package from mService's serviceInfo.
                LiveWallpaperShadow.info = Shadow.newInstanceOf(WallpaperInfo.class);
                ReflectionHelpers.setField(LiveWallpaperShadow.info, "mService", service);
            }
            WallpaperReporter.reportWallpaperSet();
            // Advances the main looper two seconds before the next case replaces the shadow's
            // info.
            idleFor(2000);
        }
        await(() -> !received("report").isEmpty());
        settle();
        // Exactly one report body, with the expected event id and an empty userId, because no user
        // config is loaded.
        assertEquals("[{\"eventId\":\"9000000077\",\"userId\":\"\"}]", received("report").toString());
    }

    @Test
    public void preloadAllFillsTheConfigsAndAFailureKeepsThem() throws Exception {
        reply("sceneConfig", "{\"widgetScenes\":\"13\"}");
        reply("userConfig", user(10.5, 3, "acc"));
        reply("lotteryConfig", "{\"lotteryId\":\"L7\"}");
        WithdrawDataPreloader.preloadAll();
        // Waits until the scene, user and lottery replies have all been applied.
        await(() -> WithdrawDataPreloader.sceneConfig != null && UserManager.getInstance().isLoggedIn() && lotteryId() != null);
        // With the server down, each request of the second preloadAll fails with code -1.
        stopBackend();
        WithdrawDataPreloader.preloadAll();
        settle();

        UserManager user = UserManager.getInstance();
        // Every value still matches the first load, so the failed second round changed none of the
        // configs.
        assertEquals("13 u1 3 10.5 2.5 wd1 true L7", WithdrawDataPreloader.sceneConfig.widgetScenes + " " + user.getUserId()
                + " " + user.getLoginDays() + " " + user.getRedPacketBalance() + " " + user.getCardBalance()
                + " " + user.getUserInfo().getWithdrawConfigId() + " " + user.isLoggedIn() + " "
                + lotteryId());
    }

    private String lotteryId() {
        // Reads the lottery id from the preference file and key that LotteryStateManager writes.
        return SpUtils.getInstance("sp_name_lottery").getString("sp_key_lottery_id", null);
    }

    // The widget (J4 to J8)

    @Test
    public void addWidgetReportsThePinRequestOnlyOnAPromptingRomAndOnlyOnce() throws Exception {
        // The shadow home screen claims pin support, and the chosen manufacturer is one that
        // isPinPromptRom matches.
        launcher().setRequestPinAppWidgetSupported(true);
        ShadowBuild.setManufacturer("HUAWEI");
        WithdrawWidgetManager.getInstance().addWidget(app, "2");
        // Marks a widget as already added, so the second addWidget must send no report.
        SpUtils.getInstance("sp_name_withdraw").putBoolean("sp_key_has_widget_added", true);
        WithdrawWidgetManager.getInstance().addWidget(app, "3");
        await(() -> !received("report").isEmpty());
        settle();
        // Exactly one report, for scene 2, with an empty userId.
        assertEquals("[{\"eventId\":\"1000000049\",\"userId\":\"\",\"scene\":\"2\"}]", received("report").toString());
    }

    @Test
    public void sceneChecksReadTheLoadedSceneConfig() {
        WithdrawWidgetManager manager = WithdrawWidgetManager.getInstance();
        // With no scene config, all three checks are false.
        assertFalse(manager.shouldShowSplashWidget() || manager.isWidgetSceneTwo() || manager.isWidgetSceneThree());
        // The scene string 23 turns on scenes two and three but not splash; the string 1 turns on
        // splash but not scene two.
        WithdrawDataPreloader.sceneConfig = SceneConfig.parse("{\"widgetScenes\":\"23\"}");
        assertTrue(manager.isWidgetSceneTwo() && manager.isWidgetSceneThree() && !manager.shouldShowSplashWidget());
        WithdrawDataPreloader.sceneConfig = SceneConfig.parse("{\"widgetScenes\":\"1\"}");
        assertTrue(manager.shouldShowSplashWidget() && !manager.isWidgetSceneTwo());
    }

    @Test
    public void enabledThenDisabledPersistTheFlagAndSceneAndReportBoth() throws Exception {
        WithdrawWidgetManager.getInstance().addWidget(app, "3");
        // onReceive with the standard action reaches onEnabled through AppWidgetProvider's
        // dispatch.
        new ToWithdrawWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        String added = scene() + WithdrawWidgetManager.getInstance().hasWidgetAdded();
        new ToWithdrawWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // After enabling, the scene from addWidget is stored and the flag is true; after
        // disabling, the scene is -1 and the flag is false.
        assertEquals("3true -1false", added + " " + scene() + WithdrawWidgetManager.getInstance().hasWidgetAdded());
        // Expects two reports, one for each event id, and the -1 scene must not appear in either.
        await(() -> received("report").size() == 2);
        String reports = received("report").toString();
        assertTrue(reports, reports.contains("1000000048") && reports.contains("1000000047") && !reports.contains("-1"));
    }

    @Test
    public void anUpdatedWidgetShowsTheRequestedWithdrawInfo() throws Exception {
        TextView view = showWidget();
        // The format arguments 2, 3000 and 105000 match totalWithdrawCount, withdrawConfigBo.gold
        // and redpacketInfoBo.leftGold in the reply set by showWidget.
        assertEquals(app.getString(R.string.to_widget_info, 2, 3000, 105000), view.getText().toString());
        // The request carries the withdrawConfigId of the loaded user.
        assertEquals("[{\"withdrawConfigId\":\"wd1\"}]", received("withdrawInfo").toString());
        // A reply without those fields must still replace the widget text, so the old gold value
        // disappears after the refresh.
        reply("withdrawInfo", "{\"withdrawConfigBo\":{}}");
        WithdrawWidgetManager.getInstance().refreshWithdrawInfo();
        await(() -> !view.getText().toString().contains("3000"));
    }

    @Test
    public void aTapOnTheWidgetReportsAndOpensTheHostApp() throws Exception {
        ComponentName host = new ComponentName(app, "com.host.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity in the app's package, so the tap has a host activity to
        // open.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, filter);
        // The click fires the widget's broadcast, which reaches onReceive with the open-app
        // action.
        showWidget().performClick();
        // Waits for two reports, one of which must carry the event id checked below.
        await(() -> received("report").size() == 2);
        assertTrue(received("report").toString().contains("1000000046"));
        // The next started activity must be the launcher entry registered above.
        assertEquals(host, shadowOf(app).getNextStartedActivity().getComponent());
    }

    private TextView showWidget() throws Exception {
        // The loaded user supplies withdrawConfigId wd1 for the withdraw info request.
        UserConfig.update(user(10.5, 3, "acc"));
        reply("withdrawInfo", "{\"totalWithdrawCount\":2,\"withdrawConfigBo\":{\"gold\":3000},\"redpacketInfoBo\":{\"leftGold\":105000}}");
        // Creating the widget triggers onUpdate, which calls refreshWithdrawInfo.
        int id = launcher().createWidget(ToWithdrawWidget.class, R.layout.to_widget_withdraw);
        TextView view = (TextView) launcher().getViewFor(id);
        // The text appears only after the reply has been delivered on the main looper and written
        // to the widget.
        await(() -> view.getText().length() > 0);
        return view;
    }

    private String scene() {
        // The widget scene stored in the withdraw preference file, or null when none is stored.
        return SpUtils.getInstance("sp_name_withdraw").getString("sp_key_current_widget_scene", null);
    }

    private ShadowAppWidgetManager launcher() {
        // Robolectric's widget manager shadow, which plays the home screen here.
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock, running the tasks that fall due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The withdraw dialog (J9 to J11)

    /** Shows the option as a host does, to a user with 10.5 yuan, 3 login days and level 2. */
    private void show(int loginDay, int userLevel, int leftCount) {
        UserConfig.update(user(10.5, 3, "acc"));
        // WithdrawState fields are static, so each test sets its own level and listener before the
        // dialog is shown.
        WithdrawState.userLevel = 2;
        // Records a success as its decrease and remaining amount, and a failure as its reason.
        WithdrawState.listener = new WithdrawListener() {
            public void onWithdrawSuccess(float decrease, float remain) {
                calls.add(decrease + " " + remain);
            }

            public void onWithdrawFailed(String reason) {
                calls.add(reason);
            }

            public void onDismiss() {
            }
        };
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An option with id 4 and income "3", plus the given thresholds and left count.
        WithdrawRedPacketDialog.show(activity.getSupportFragmentManager(), new WithdrawConfigBean(4, "3", loginDay, userLevel, leftCount));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is the only fragment of the new activity.
        dialog = (WithdrawRedPacketDialog) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private View view(int id) {
        return dialog.requireView().findViewById(id);
    }

    /** Taps the view and tells whether the dialog is still shown, with the latest toast. */
    private String tap(int id) {
        view(id).performClick();
        // Idling runs the work the click posted to the main looper before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // isAdded turns false once the dialog is dismissed; the toast reads null when the test has
        // shown none.
        return dialog.isAdded() + " " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theDialogShowsTheOptionAndTheUsersProgressAndOnlyATapOutsideTheContentDismisses() {
        // Thresholds of 7 login days and level 5, with 2 left, against a user with 3 login days
        // and level 2.
        show(7, 5, 2);
        String texts = "";
        for (int id : new int[] {R.id.tv_card_balance, R.id.tv_red_packet_balance, R.id.tv_limit_left,
                R.id.tv_sign_in_limit, R.id.tv_level_limit, R.id.tv_amount}) {
            texts += ((TextView) view(id)).getText() + "|";
        }
        // The expected texts in view order; the pairs (3/7) and (2/5) read as current over
        // threshold.
        assertEquals("2.5\u5143|10.5\u5143|\u5269\u4f592\u6b21|\u7d2f\u8ba1\u767b\u5f557\u5929 (3/7)|"
                + "\u7b49\u7ea7\u8fbe\u52305\u7ea7 (2/5)|3\u5143|", texts);
        // The progress is current over threshold: 3/7 for login days and 2/5 = 0.4 for level.
        assertEquals(3 / 7f, ((ProgressView) view(R.id.pv_sign_in)).getCurrentPercent(), 0);
        assertEquals(0.4f, ((ProgressView) view(R.id.pv_level)).getCurrentPercent(), 0);
        // A tap on the content keeps the dialog and shows no toast; a tap on the surrounding root
        // dismisses it.
        assertEquals("true null", tap(R.id.rl_content));
        assertEquals("false null", tap(R.id.rl_root));
    }

    @Test
    public void aWithdrawThatSucceedsTellsTheListenerBroadcastsAndDismisses() throws Exception {
        // The receiver appends after the listener's entry, so the assertion also checks that the
        // listener is called before the broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                calls.add("broadcast");
            }
        }, new IntentFilter("action_wd_apply_success"));
        // Both thresholds are met exactly: 3 login days and level 2.
        show(3, 2, -1);
        view(R.id.btn_wd_now).performClick();
        await(() -> calls.contains("broadcast"));
        // Withdrawing 3.0 from 10.5 leaves 7.5; the dialog closes and the expected toast is shown.
        assertEquals("[3.0 7.5, broadcast] false \u63d0\u73b0\u7533\u8bf7\u6210\u529f",
                calls + " " + dialog.isAdded() + " " + ShadowToast.getTextOfLatestToast());
        // The request body takes id and income from the option, userId and account from the user,
        // the level from WithdrawState, and type 3.
        assertEquals("[{\"income\":\"3\",\"withdrawAccount\":\"acc\",\"userLevel\":2,\"id\":4,\"type\":3,\"userId\":\"u1\"}]",
                received("applyWithdraw").toString());
    }

    @Test
    public void eachFailedCheckInOrderToastsAndKeepsTheDialogOpen() throws Exception {
        show(3, 2, -1);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Every check fails at first: no network, balance 2.99 below the income of 3, 2 login days
        // below 3, level 1 below 2, and an empty account. The taps below clear them one at a time,
        // which fixes the order in which the checks run.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UserConfig.update(user(2.99, 2, ""));
        WithdrawState.userLevel = 1;
        // The network is checked first.
        assertEquals("true " + app.getString(R.string.to_wd_network_error), tap(R.id.btn_wd_now));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The balance is checked next, since 2.99 is short of 3.
        assertEquals("true \u7ea2\u5305\u4f59\u989d\u4e0d\u8db3", tap(R.id.btn_wd_now));
        UserConfig.update(user(3, 2, ""));
        // Login days come next, once a balance of exactly 3 passes.
        assertEquals("true \u767b\u5f55\u5929\u6570\u4e0d\u591f", tap(R.id.btn_wd_now));
        UserConfig.update(user(3, 3, ""));
        // The user level is checked next.
        assertEquals("true \u7528\u6237\u7b49\u7ea7\u4e0d\u591f", tap(R.id.btn_wd_now));
        WithdrawState.userLevel = 2;
        // The empty account is checked last: it shows a toast and starts the login activity.
        assertEquals("true " + app.getString(R.string.to_wd_toast_login), tap(R.id.btn_wd_now));
        assertEquals("com.to.withdraw.activity.ToWithdrawLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settle();
        // Since no tap got past every check, no withdraw request was sent.
        assertTrue(received("applyWithdraw").isEmpty());
    }

    @Test
    public void aRefusedWithdrawTellsTheListenerToastsAndDismisses() throws Exception {
        // A non-zero code makes NetworkApi pass the msg text to onFailure.
        replies.put("applyWithdraw", "{\"code\":1002,\"msg\":\"no account\"}");
        show(3, 2, -1);
        view(R.id.btn_wd_now).performClick();
        await(() -> !dialog.isAdded());
        // The server's msg reaches both the listener and the toast.
        assertEquals("[no account] no account", calls + " " + ShadowToast.getTextOfLatestToast());
    }

    /** Robolectric's own WallpaperManager shadow needs SDK 36 classes; this one serves on 35. */
    @Implements(WallpaperManager.class)
    public static class LiveWallpaperShadow {

        /**
         * Set for each case by the wallpaper test; null stands for no live wallpaper.
         */
        static WallpaperInfo info;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return info;
        }
    }

}

package app.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.TextView;

import app.withdraw.preload.WithdrawDataPreloader;
import app.withdraw.preload.WithdrawWidgetManager;

import com.to.base.common.SpUtils;
import com.to.base.network2.SceneConfig;
import com.to.base.network2.UserConfig;
import com.to.tosdk.R;
import com.to.withdraw.widget.ToWithdrawWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

public class WidgetTest extends SdkTest {

    public WidgetTest() throws Exception {
    }

    private ShadowAppWidgetManager launcher() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private SpUtils preferences() {
        return SpUtils.getInstance("sp_name_withdraw");
    }

    @Test
    public void addWidgetReportsThePinRequestOnAPromptingRomUnlessAWidgetIsRecorded() throws Exception {
        launcher().setRequestPinAppWidgetSupported(true);
        ShadowBuild.setManufacturer("vivo");
        WithdrawWidgetManager.getInstance().addWidget(app, "1");
        ShadowBuild.setManufacturer("HUAWEI");
        WithdrawWidgetManager.getInstance().addWidget(app, "2");
        preferences().putBoolean("sp_key_has_widget_added", true);
        WithdrawWidgetManager.getInstance().addWidget(app, "3");
        await(() -> received("report").size() == 1);
        settle();
        assertEquals(1, received("report").size());
        assertEquals("1000000049", body("report", 0).getString("eventId"));
        assertEquals("2", body("report", 0).getString("scene"));
    }

    @Test
    public void pinWidgetIsSupportedOnPromptingRomsAndOnlyOnQForQPromptingOnes() {
        WithdrawWidgetManager manager = WithdrawWidgetManager.getInstance();
        launcher().setRequestPinAppWidgetSupported(true);
        ShadowBuild.setManufacturer("samsung");
        assertTrue(manager.isPinWidgetSupported(app));
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(manager.isPinWidgetSupported(app));
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            assertTrue(manager.isPinWidgetSupported(app));
            launcher().setRequestPinAppWidgetSupported(false);
            assertFalse(manager.isPinWidgetSupported(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void sceneChecksReadTheLoadedSceneConfig() {
        WithdrawWidgetManager manager = WithdrawWidgetManager.getInstance();
        assertFalse(manager.shouldShowSplashWidget() || manager.isWidgetSceneTwo() || manager.isWidgetSceneThree());
        WithdrawDataPreloader.sceneConfig = SceneConfig.parse("{\"widgetScenes\":\"23\"}");
        assertTrue(manager.isWidgetSceneTwo() && manager.isWidgetSceneThree());
        assertFalse(manager.shouldShowSplashWidget());
        WithdrawDataPreloader.sceneConfig = SceneConfig.parse("{\"widgetScenes\":\"1\"}");
        assertTrue(manager.shouldShowSplashWidget());
        assertFalse(manager.isWidgetSceneTwo() || manager.isWidgetSceneThree());
        preferences().putBoolean("sp_key_widget_has_splash_showed", true);
        assertFalse(manager.shouldShowSplashWidget());
    }

    @Test
    public void enabledThenDisabledPersistTheFlagAndSceneAndReportBoth() throws Exception {
        WithdrawWidgetManager.getInstance().addWidget(app, "3");
        ToWithdrawWidget widget = new ToWithdrawWidget();
        widget.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertTrue(WithdrawWidgetManager.getInstance().hasWidgetAdded());
        assertEquals("3", preferences().getString("sp_key_current_widget_scene", null));
        widget.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertFalse(WithdrawWidgetManager.getInstance().hasWidgetAdded());
        assertEquals("-1", preferences().getString("sp_key_current_widget_scene", null));
        await(() -> received("report").size() == 2);
        HashSet<String> reports = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            reports.add(body("report", i).getString("eventId") + " " + body("report", i).getString("scene"));
        }
        assertEquals(new HashSet<>(Arrays.asList("1000000048 3", "1000000047 3")), reports);
    }

    @Test
    public void anUpdatedWidgetShowsTheRequestedWithdrawInfo() throws Exception {
        TextView view = showWidget();
        assertEquals(app.getString(R.string.to_widget_info, 2, 3000, 105000), view.getText().toString());
        assertEquals("wd1", body("withdrawInfo", 0).getString("withdrawConfigId"));
    }

    @Test
    public void aTapOnTheWidgetReportsAndOpensTheHostApp() throws Exception {
        ComponentName host = new ComponentName(app, "com.host.MainActivity");
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, launcherFilter);
        showWidget().performClick();
        await(() -> received("report").size() == 2);
        assertEquals("1000000046", body("report", 1).getString("eventId"));
        assertEquals(host, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /**
     * Adds the widget as the launcher does and waits until it shows the loaded info.
     */
    private TextView showWidget() throws Exception {
        UserConfig.update("{\"withdrawConfigId\":\"wd1\"}");
        reply("withdrawInfo", "{\"totalWithdrawCount\":2,\"withdrawConfigBo\":{\"gold\":3000},\"redpacketInfoBo\":{\"leftGold\":105000}}");
        int id = launcher().createWidget(ToWithdrawWidget.class, R.layout.to_widget_withdraw);
        TextView view = (TextView) launcher().getViewFor(id);
        await(() -> view.getText().length() > 0);
        return view;
    }

}

package app.withdraw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.*;
import androidx.localbroadcastmanager.content.*;
import app.withdraw.state.*;
import app.withdraw.state.dialog.*;
import com.to.base.network2.*;
import com.to.tosdk.*;
import com.to.withdraw.widget.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class DialogTest extends SdkTest {

    private final List<String> calls = new CopyOnWriteArrayList<>();

    private WithdrawRedPacketDialog dialog;

    /** Shows the option as a host does, to a user with 10.5 yuan, 3 login days and level 2. */
    private void show(int loginDay, int userLevel, int leftCount) {
        user(10.5, 3, "acc");
        WithdrawState.userLevel = 2;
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
        WithdrawRedPacketDialog.show(activity.getSupportFragmentManager(), new WithdrawConfigBean(4, "3", loginDay, userLevel, leftCount));
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (WithdrawRedPacketDialog) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private void user(double balance, int loginDays, String account) {
        UserConfig.update("{\"userId\":\"u1\",\"redPacketBalance\":" + balance + ",\"cardBalance\":2.5,\"loginDays\":"
                + loginDays + ",\"withdrawAccount\":\"" + account + "\"}");
    }

    private View view(int id) {
        return dialog.requireView().findViewById(id);
    }

    /** Taps the view and tells whether the dialog is still shown, with the latest toast. */
    private String tap(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.isAdded() + " " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theDialogShowsTheOptionAndTheUsersProgress() {
        show(7, 5, 2);
        String texts = "";
        for (int id : new int[] {R.id.tv_card_balance, R.id.tv_red_packet_balance, R.id.tv_limit_left,
                R.id.tv_sign_in_limit, R.id.tv_level_limit, R.id.tv_amount}) {
            texts += ((TextView) view(id)).getText() + "|";
        }
        assertEquals("2.5\u5143|10.5\u5143|\u5269\u4f592\u6b21|\u7d2f\u8ba1\u767b\u5f557\u5929 (3/7)|"
                + "\u7b49\u7ea7\u8fbe\u52305\u7ea7 (2/5)|3\u5143|", texts);
        assertEquals(3 / 7f, ((ProgressView) view(R.id.pv_sign_in)).getCurrentPercent(), 0);
        assertEquals(0.4f, ((ProgressView) view(R.id.pv_level)).getCurrentPercent(), 0);
    }

    @Test
    public void aWithdrawThatSucceedsTellsTheListenerBroadcastsAndDismisses() throws Exception {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                calls.add("broadcast");
            }
        }, new IntentFilter("action_wd_apply_success"));
        show(3, 2, -1);
        view(R.id.btn_wd_now).performClick();
        await(() -> calls.contains("broadcast"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3.0 7.5, broadcast] false \u63d0\u73b0\u7533\u8bf7\u6210\u529f",
                calls + " " + dialog.isAdded() + " " + ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"income\":\"3\",\"withdrawAccount\":\"acc\",\"userLevel\":2,\"id\":4,\"type\":3,\"userId\":\"u1\"}]",
                received("applyWithdraw").toString());
    }

    @Test
    public void eachFailedCheckInOrderToastsAndKeepsTheDialogOpen() throws Exception {
        show(3, 2, -1);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        user(2.99, 2, "");
        WithdrawState.userLevel = 1;
        assertEquals("true " + app.getString(R.string.to_wd_network_error), tap(R.id.btn_wd_now));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals("true \u7ea2\u5305\u4f59\u989d\u4e0d\u8db3", tap(R.id.btn_wd_now));
        user(3, 2, "");
        assertEquals("true \u767b\u5f55\u5929\u6570\u4e0d\u591f", tap(R.id.btn_wd_now));
        user(3, 3, "");
        assertEquals("true \u7528\u6237\u7b49\u7ea7\u4e0d\u591f", tap(R.id.btn_wd_now));
        WithdrawState.userLevel = 2;
        assertEquals("true " + app.getString(R.string.to_wd_toast_login), tap(R.id.btn_wd_now));
        assertEquals("com.to.withdraw.activity.ToWithdrawLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settle();
        assertTrue(received("applyWithdraw").isEmpty());
    }

    @Test
    public void aRefusedWithdrawTellsTheListenerToastsAndDismisses() throws Exception {
        replies.put("applyWithdraw", "{\"code\":1002,\"msg\":\"no account\"}");
        show(3, 2, -1);
        view(R.id.btn_wd_now).performClick();
        await(() -> !dialog.isAdded());
        assertEquals("[no account] no account", calls + " " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyATapOutsideTheContentDismisses() {
        show(3, 2, -1);
        assertEquals("true null", tap(R.id.rl_content));
        assertEquals("false null", tap(R.id.rl_root));
    }

}

/*
 * Runs the host-side sequence in one test: init AppContext, point NetworkApi at a local server on
 * port 8765, register a withdraw listener, and preload the data. It then waits until a user with a
 * withdraw account has loaded, shows the red-packet withdraw dialog, prints four of its texts,
 * taps withdraw and prints the resulting toast. It asserts nothing beyond the waits, and all
 * output goes to standard out.
 */
package app.withdraw;

import static org.robolectric.Shadows.*;

import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.*;
import app.withdraw.core.*;
import app.withdraw.core.user.UserManager;
import app.withdraw.preload.*;
import app.withdraw.state.*;
import app.withdraw.state.dialog.*;
import com.to.base.network2.*;
import com.to.tosdk.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The host app's part, against the stubs/ server on port 8765 (README). */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        // Comes first, because SpUtils and ToastUtils read the Application through AppContext.
        AppContext.init(RuntimeEnvironment.getApplication());
        NetworkApi.baseUrl = "http://127.0.0.1:8765/";
        WithdrawState.listener = new WithdrawListener() {
            public void onWithdrawSuccess(float decrease, float remain) {
                System.out.println("listener: success -" + decrease + ", " + remain + " left");
            }

            public void onWithdrawFailed(String reason) {
                System.out.println("listener: failed " + reason);
            }

            public void onDismiss() {
            }
        };
        // The listener is set before any dialog exists, because it lives in a static field of
        // WithdrawState.
        WithdrawDataPreloader.preloadAll();
        // await idles the main looper, where NetworkApi delivers replies, until isLoggedIn turns
        // true.
        SdkTest.await(() -> UserManager.getInstance().isLoggedIn());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An option with id 1, income "3", login-day threshold 3, level threshold 0 and 5 left.
        WithdrawRedPacketDialog.show(activity.getSupportFragmentManager(), new WithdrawConfigBean(1, "3", 3, 0, 5));
        // Idling runs the pending fragment transaction, so the dialog view exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().getFragments().get(0).requireView();
        for (int id : new int[] {R.id.tv_amount, R.id.tv_red_packet_balance, R.id.tv_limit_left, R.id.tv_sign_in_limit}) {
            System.out.println("dialog: " + ((TextView) dialog.findViewById(id)).getText());
        }
        dialog.findViewById(R.id.btn_wd_now).performClick();
        // The click leads to network work off the main thread, so the toast is awaited rather than
        // read at once.
        SdkTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

}

/*
 * Full-screen dialog that shows one withdraw option and submits it. show stores the
 * WithdrawConfigBean in the fragment arguments, and onViewCreated reads it back, dismisses if it
 * is missing, and fills in the balances, remaining count and login-day and level progress. The
 * withdraw button runs submitWithdraw, which checks network, balance, login days, level and login
 * in that order before calling applyWithdraw. The result goes to WithdrawState.listener and a
 * toast, and a success also sends a local broadcast.
 */
package app.withdraw.state.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.withdraw.core.AppContext;
import app.withdraw.core.ui.BaseDialogFragment;
import app.withdraw.core.user.UserManager;
import app.withdraw.state.WithdrawListener;
import app.withdraw.state.WithdrawState;

import com.to.base.common.MachineUtils;
import com.to.base.common.NumberUtils;
import com.to.base.common.ScreenUtils;
import com.to.base.common.ToastUtils;
import com.to.base.network2.ApiCallback;
import com.to.base.network2.NetworkApi;
import com.to.base.network2.WithdrawConfigBean;
import com.to.tosdk.R;
import com.to.withdraw.activity.ToWithdrawLoginActivity;
import com.to.withdraw.widget.ProgressView;

public class WithdrawRedPacketDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle key used by both show and onViewCreated; both must use the same key or the config is
     * lost.
     */
    private static final String ARGS_CONFIG_BEAN = "args_config_bean";

    public static void show(FragmentManager fragmentManager, WithdrawConfigBean configBean) {
        WithdrawRedPacketDialog dialog = new WithdrawRedPacketDialog();
        Bundle bundle = new Bundle();
        // Keeping the bean in the arguments rather than a field lets it be restored when the
        // fragment is recreated.
        bundle.putSerializable(ARGS_CONFIG_BEAN, configBean);
        dialog.setArguments(bundle);
        dialog.showDialog(fragmentManager);
    }

    /**
     * Set in onViewCreated; it stays null if the arguments lack a bean, and submitWithdraw then
     * returns at once.
     */
    private WithdrawConfigBean config;

    @Override
    protected int getLayoutId() {
        return R.layout.to_dialog_withdraw2_red_packet;
    }

    @Override
    protected int getDialogWidth() {
        return ScreenUtils.screenWidth;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.CustomCenterDialogAnim;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.rl_root == id) {
            dismiss();
        } else if (R.id.btn_wd_now == id) {
            submitWithdraw();
        }
    }

    private void submitWithdraw() {
        if (config == null) {
            return;
        }
        // Network is checked first, so an offline user sees only the network toast even when other
        // checks would also fail.
        if (!MachineUtils.isNetworkAvailable(AppContext.getContext())) {
            ToastUtils.showResource(R.string.to_wd_network_error);
            return;
        }
        int loginDay = UserManager.getInstance().getLoginDays();
        int userLevel = WithdrawState.userLevel;
        if (UserManager.getInstance().getRedPacketBalance() < NumberUtils.parseAmount(config.getIncome())) {
            ToastUtils.showText("\u7ea2\u5305\u4f59\u989d\u4e0d\u8db3");
            return;
        }
        // The checks stop at the first unmet condition; for example, 2 login days against a
        // required 3 shows that toast and returns before the level is checked.
        if (loginDay < config.getLoginDay()) {
            ToastUtils.showText("\u767b\u5f55\u5929\u6570\u4e0d\u591f");
            return;
        }
        if (userLevel < config.getUserLevel()) {
            ToastUtils.showText("\u7528\u6237\u7b49\u7ea7\u4e0d\u591f");
            return;
        }
        // Login is checked after the eligibility checks, so a logged-out user who fails one of
        // them never reaches the login screen.
        if (!UserManager.getInstance().isLoggedIn()) {
            ToastUtils.showResource(R.string.to_wd_toast_login);
            ToWithdrawLoginActivity.start(getActivity());
            return;
        }
        // getUserInfo is dereferenced without a check, so it must be non-null whenever isLoggedIn
        // is true.
        NetworkApi.applyWithdraw(config.getId(), config.getIncome(),
                UserManager.getInstance().getUserId(),
                UserManager.getInstance().getUserInfo().getWithdrawAccount(),
                userLevel,
                3,
                new ApiCallback() {
                    @Override
                    public void onSuccess(int code, Object result) {
                        onWithdrawApplied(code, (String) result);
                    }

                    public void onWithdrawApplied(int code, String data) {
                        if (WithdrawState.listener != null) {
                            // The remaining balance is worked out locally from the cached balance
                            // read now; a balance of 5.0 and an income of 1.5 report 3.5.
                            float decrease = NumberUtils.parseFloat(config.getIncome());
                            WithdrawState.listener.onWithdrawSuccess(decrease,
                                    (float) (UserManager.getInstance().getRedPacketBalance() - decrease));
                        }

                        ToastUtils.showText("\u63d0\u73b0\u7533\u8bf7\u6210\u529f");
                        dismiss();
                        // Other components can listen for "action_wd_apply_success" on the app's
                        // LocalBroadcastManager; failures send no broadcast.
                        LocalBroadcastManager.getInstance(AppContext.getContext())
                                .sendBroadcast(new Intent("action_wd_apply_success"));
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // On failure the listener gets the server message, which is also shown as
                        // a toast before the dialog closes.
                        WithdrawListener listener = WithdrawState.listener;
                        if (listener != null) {
                            listener.onWithdrawFailed(errMsg);
                        }
                        ToastUtils.showText(errMsg);
                        dismiss();
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or a missing bean close the dialog before any view is filled, so the
        // later config calls never run on null.
        if (getArguments() == null) {
            dismiss();
            return;
        } else {
            config = (WithdrawConfigBean) getArguments().getSerializable(ARGS_CONFIG_BEAN);
            if (config == null) {
                dismiss();
                return;
            }
        }

        int loginDay = UserManager.getInstance().getLoginDays();
        int userLevel = WithdrawState.userLevel;

        TextView cardBalanceView = view.findViewById(R.id.tv_card_balance);
        cardBalanceView.setText(getString(R.string.to_wd_x_rmb,
                String.valueOf(UserManager.getInstance().getCardBalance())));

        TextView redPacketBalanceView = view.findViewById(R.id.tv_red_packet_balance);
        redPacketBalanceView.setText(getString(R.string.to_wd_x_rmb,
                String.valueOf(UserManager.getInstance().getRedPacketBalance())));

        TextView limitLeftView = view.findViewById(R.id.tv_limit_left);
        // A negative left count leaves the text view with whatever the layout gives it.
        if (config.getLeftCount() >= 0) {
            limitLeftView.setText(getString(R.string.to_wd2_limit_left, config.getLeftCount()));
        }

        TextView signInLimitView = view.findViewById(R.id.tv_sign_in_limit);
        signInLimitView.setText(getString(R.string.to_wd2_sign_in_limit, config.getLoginDay(), loginDay));
        ProgressView signInProgressView = view.findViewById(R.id.pv_sign_in);
        // Progress is capped at 1 once the requirement is met; below it the value is a float
        // ratio, so 2 of 5 days gives 0.4. A requirement of 0 sends any non-negative count down
        // this first branch, so the division is not reached.
        if (loginDay >= config.getLoginDay()) {
            signInProgressView.setCurrentPercent(1F);
        } else {
            signInProgressView.setCurrentPercent((float) loginDay / config.getLoginDay());
        }

        TextView levelLimitView = view.findViewById(R.id.tv_level_limit);
        levelLimitView.setText(getString(R.string.to_wd2_level_limit, config.getUserLevel(), userLevel));
        ProgressView levelProgressView = view.findViewById(R.id.pv_level);
        // Same cap for level: level 3 against a required 4 gives 0.75.
        if (userLevel >= config.getUserLevel()) {
            levelProgressView.setCurrentPercent(1F);
        } else {
            levelProgressView.setCurrentPercent((float) userLevel / config.getUserLevel());
        }

        TextView amountView = view.findViewById(R.id.tv_amount);
        amountView.setText(getString(R.string.to_wd_x_rmb, config.getIncome()));

        view.findViewById(R.id.btn_wd_now).setOnClickListener(this);
        view.findViewById(R.id.rl_content).setOnClickListener(this);
        view.setOnClickListener(this);
    }

}

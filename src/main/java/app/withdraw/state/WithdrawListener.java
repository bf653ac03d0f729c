/*
 * Callbacks a host sets on WithdrawState.listener to learn how a withdraw request ended.
 */
package app.withdraw.state;

public interface WithdrawListener {

    void onWithdrawSuccess(float decreaseRedpacketBalance, float remainRedpacketBalance);

    void onWithdrawFailed(String reason);

    void onDismiss();

}

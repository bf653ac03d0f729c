/*
 * Static state read by the withdraw dialog: the result listener and the user level that its checks
 * compare against.
 */
package app.withdraw.state;

public class WithdrawState {

    public static WithdrawListener listener;

    public static int userLevel;

}

/*
 * Plain holder of the three counts that ToWithdrawWidget.updateWidget formats into the widget
 * text.
 */
package app.withdraw.feature;

public class WidgetWithdrawInfo {

    public int totalWithdrawCount;

    public int withdrawGold;

    public int leftGold;

}

/*
 * Home-screen widget provider that forwards widget lifecycle events to WithdrawWidgetManager and
 * renders the withdraw counts it receives. onUpdate does not draw; it calls refreshWithdrawInfo,
 * and updateWidget is the method that writes the text and the tap target to every placed instance.
 * A tap sends the custom broadcast back to this provider, which passes it to openAppFromWidget.
 */
package com.to.withdraw.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.withdraw.feature.WidgetWithdrawInfo;
import app.withdraw.preload.WithdrawWidgetManager;

import com.to.tosdk.R;

public class ToWithdrawWidget extends AppWidgetProvider {

    private static final String ACTION_OPEN_APP = "com.to.withdraw.action.OPEN_APP";

    @Override
    public void onEnabled(Context context) {
        WithdrawWidgetManager.getInstance().onWidgetAdded();
    }

    @Override
    public void onDisabled(Context context) {
        WithdrawWidgetManager.getInstance().onWidgetRemoved();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WithdrawWidgetManager.getInstance().refreshWithdrawInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to onEnabled, onDisabled and onUpdate; the
        // custom action is handled by the check below.
        super.onReceive(context, intent);
        if (ACTION_OPEN_APP.equals(intent.getAction())) {
            WithdrawWidgetManager.getInstance().openAppFromWidget(context, intent);
        }
    }

    public static void updateWidget(Context context, WidgetWithdrawInfo info) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.to_widget_withdraw);
        // The three format arguments, in the order totalWithdrawCount, withdrawGold, leftGold,
        // must match the placeholders of to_widget_info.
        views.setTextViewText(R.id.tv_widget_info, context.getString(R.string.to_widget_info,
                info.totalWithdrawCount, info.withdrawGold, info.leftGold));
        Intent intent = new Intent(context, ToWithdrawWidget.class).setAction(ACTION_OPEN_APP);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. Request code 0
        // and one fixed intent mean every instance shares the same broadcast.
        views.setOnClickPendingIntent(R.id.tv_widget_info,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updates every instance of this provider in one call; when none is placed, the id array
        // is empty.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, ToWithdrawWidget.class)), views);
    }

}

/*
 * Holds a broadcast receiver for the service's lifetime that refreshes both clock widgets on time,
 * time-zone and battery broadcasts. Every broadcast starts the two nested UpdateService classes,
 * and battery broadcasts also write the level into Widget_Time4_2 instances through a partial
 * update. The receiver is registered in onCreate and unregistered in onDestroy, so it lives
 * exactly as long as the service.
 */
package com.dravevia.nosmoking;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.RemoteViews;

public class timeservice extends Service {
    /**
     * Latest level from EXTRA_LEVEL; 0 until the first battery broadcast arrives.
     */
    private int batterylevel = 0;
    private String batteryStatus ="";
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        IntentFilter filter = new IntentFilter();
        // TIME_TICK arrives once a minute and reaches only receivers registered in code, which is
        // why a running service holds this receiver.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // BATTERY_CHANGED is sticky, so registering delivers the current battery state at once.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(myIntentReceiver, filter);
    }
    @Override
    public void onDestroy()
    {
        unregisterReceiver(myIntentReceiver);
        super.onDestroy();
    }
    private final BroadcastReceiver myIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(context, Widget_Time4_2_Black.UpdateService.class);
            context.startService(i);
            Intent i2 = new Intent(context, Widget_Time4_2.UpdateService.class);
            context.startService(i2);
            // Only battery broadcasts carry level and status extras; time broadcasts just restart
            // the clock services above.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                batterylevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    batteryStatus = "Charging";
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    batteryStatus = "Discharging";
                } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    batteryStatus = "Not charging";
                } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    batteryStatus = "Full";
                } else {
                    batteryStatus = "";

                }
                updateAppWidget(context);
            }
        }
        public void updateAppWidget (Context context){
            // Partial, so only the battery text changes and the clock and figures stay.
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_time4_2);
            // Prints the raw level with a percent sign, so 85 shows as 85%.
            updateViews.setTextViewText(R.id.textView, "" + batterylevel + "%");
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Only Widget_Time4_2 instances receive this text; Widget_Time4_2_Black instances are
            // not targeted.
            ComponentName widgetComponent = new ComponentName(context, Widget_Time4_2.class);
            widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(widgetComponent), updateViews);
        }
    };
}

/*
 * Renders a home-screen widget that shows the time since the stored quit moment, the quit date, a
 * money figure and a cigarette count, all derived from settings in the "widget_pref" preferences.
 * onUpdate opens those preferences once and passes them to the static updateWidget for each
 * instance id. updateWidget builds a fresh RemoteViews and pushes it with a full update. The
 * settings are read from keys that carry no widget id, so every instance shows the same figures. A
 * missing or unparsable setting, or an absent currency, leaves an instance as it was.
 */
package com.dravevia.nosmoking;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Widget4_1 extends AppWidgetProvider {

    public Widget4_1() {
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SharedPreferences pref = context.getSharedPreferences("widget_pref",
                Context.MODE_PRIVATE);
        for (int widgetId : appWidgetIds) {
            Widget4_1.updateWidget(context, appWidgetManager, pref, widgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences.Editor editor =
                context.getSharedPreferences("widget_pref",
                        Context.MODE_PRIVATE).edit();
        for (int aWidgetId : appWidgetIds) {
            // Removes the per-instance key for each deleted id; the shared settings read by
            // updateWidget stay for any remaining instances.
            editor.remove("widget_text_" + aWidgetId);
        }
        // commit writes synchronously, so the removal is on disk before onDeleted returns.
        editor.commit();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
    /**
     * Formats the quit date as day, abbreviated month and four-digit year in the default locale;
     * one instance is shared by every call.
     */
    private static SimpleDateFormat formatter1 = new SimpleDateFormat("d MMM yyyy");

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             SharedPreferences pref, int widgetId) {
        try {
            // A missing time defaults to 0, the epoch, which gives a very large hour count rather
            // than an error.
            long date = pref.getLong("widget_time_", 0);
            Date mDate = new Date(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long timeofSmoke = calendar.getTimeInMillis();

            // whole hours since the last cigarette
            long difference = currentTime - timeofSmoke;
            // Integer division truncates: 5,400,000 ms (90 minutes) gives 1 hour, and a stored
            // time in the future gives a negative count.
            long hours = difference / 3600000;
            String d = formatter1.format(mDate);
            String money, smoketoyou;
            String w;
            // Splits the hours into whole days and leftover hours, so 50 hours gives 2 and 2.
            w = String.format(context.getString(R.string.smoke_widget),
                    hours / 24,
                    hours % 24 % 24);
            double price;
            // A missing key returns null; Double.parseDouble(null) throws NullPointerException and
            // Long.parseLong(null) throws NumberFormatException, and both end in the catch below.
            price = Double.parseDouble(pref.getString("widget_price_", null));
            long number;
            number = Long.parseLong(pref.getString("widget_number_", null));
            long smoke;
            smoke = Long.parseLong(pref.getString("widget_smoke_",null));

            String currency;
            currency = pref.getString("widget_currency_", null);
            if (currency != null) {
                double smokedm = (double) smoke / 24;
                // Daily spend prorated by hour: price 5.0, smoke 20, number 20 and 48 hours give
                // 5.0*20/20/24*48 = 10.0; the arithmetic is in double, so a number of 0 yields
                // Infinity rather than an exception.
                money = String.format(context.getString(R.string.nosmoke_widget4_1_1),
                        price * smoke / number / 24 * hours);
                // Cigarettes per hour times hours: smoke 20 and 48 hours give 20/24*48 = 40.0,
                // printed with the same format string as the money figure.
                smoketoyou = String.format(context.getString(R.string.nosmoke_widget4_1_1),
                        smokedm * hours);
                RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget4_1);

                // Tapping the widget opens the configuration in MainActivity
                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // Using the widget id as the request code keeps a separate PendingIntent per
                // instance, since intents that differ only in extras would otherwise resolve to
                // the same one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.Linear, pendingIntent);

                updateViews.setTextViewText(R.id.textView2, currency);
                updateViews.setTextViewText(R.id.textView3, w);
                updateViews.setTextViewText(R.id.textView4, context.getString(R.string.no1) + d);
                updateViews.setTextViewText(R.id.textView5, money);
                updateViews.setTextViewText(R.id.textView6, smoketoyou);
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(widgetId, updateViews);
            }
        } catch (NumberFormatException | NullPointerException nfe) {
        }
    }
}

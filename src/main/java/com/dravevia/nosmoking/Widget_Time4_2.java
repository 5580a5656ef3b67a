/*
 * Drives a clock widget that pairs quit-progress figures with a clock drawn from digit images, a
 * date line and battery text. onUpdate fully rebuilds each instance from the shared "widget_pref"
 * settings through updateWidget, then starts UpdateService, which paints the current hour, minute
 * and date over it with a partial update. onUpdate and onEnabled also start timeservice, which
 * listens for clock and battery broadcasts and starts UpdateService again on each one. As a result
 * the clock keeps advancing while the figures change only when onUpdate runs. The settings come
 * from keys with no widget id, so all instances show the same values, and a missing or unparsable
 * setting leaves an instance unchanged.
 */
package com.dravevia.nosmoking;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Widget_Time4_2 extends AppWidgetProvider {
    static final String TAG = "Widget_Time4_2";
    /**
     * Formats the quit date as day, abbreviated month and four-digit year in the default locale;
     * one instance is shared by every call.
     */
    private static SimpleDateFormat formatter1 = new SimpleDateFormat("d MMM yyyy");

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences.Editor editor =
                context.getSharedPreferences("widget_pref",
                        Context.MODE_PRIVATE).edit();
        // Drops the per-instance key of each deleted id; the shared settings stay for any
        // remaining instances.
        for (int aWidgetId : appWidgetIds) {
            editor.remove("widget_text_" + aWidgetId);
        }
        // apply writes asynchronously, so onDeleted returns without waiting for the disk.
        editor.apply();
    }

    @Override
    public void onEnabled(Context context) {
        // Starts the broadcast-listening service when the first instance of this provider is
        // placed.
        Intent intent = new Intent(context, timeservice.class);
        context.startService(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SharedPreferences pref = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        for (int widgetId : appWidgetIds) {
            // Each full update replaces the instance's whole view, clock digits included.
            updateWidget(context, appWidgetManager, pref, widgetId);
        }
        // Started after the loop; the service runs later on the main thread and repaints the clock
        // and date over the views the full updates just replaced.
        Intent updateintent = new Intent(context, UpdateService.class);
        context.startService(updateintent);
        // Starting timeservice again while it runs does not register a second receiver, because
        // registration happens only in its onCreate.
        Intent batteryintent = new Intent(context, timeservice.class);
        context.startService(batteryintent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    public void onReceive(Context context) {
    }

    /**
     * Short-lived service that draws the clock into this provider's layout and stops after each
     * start; onUpdate starts it, and so does timeservice on every broadcast it receives.
     */
    public static class UpdateService extends Service {
        @Override
        public void onStart(Intent intent, int startId) {

            RemoteViews updateViews = buildUpdate(this);
            ComponentName thisWidget =
                    new ComponentName(this, Widget_Time4_2.class);
            AppWidgetManager manager =
                    AppWidgetManager.getInstance(this);
            // Partial, so the figures and the tap set by updateWidget stay.
            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), updateViews);
            // stopSelf(startId) stops the service only if no later start has arrived, so frequent
            // starts from broadcasts are not cut short.
            stopSelf(startId);
        }

        /**
         * The date text comes from Utility.getCurrentTime with a weekday, day and
         * abbreviated-month pattern and goes into tvData.
         */
        public static void updateDate(int day,int year,int month, RemoteViews clockViews) {
            String msg = Utility.getCurrentTime("EEEE, d MMM");
            clockViews.setTextViewText(R.id.tvData,msg);

        }
        /**
         * Reads the current local time once and sets only the hour digits, minute digits and date
         * in a fresh RemoteViews, which is why onStart applies it as a partial update.
         */
        public RemoteViews buildUpdate(Context context) {
            RemoteViews clockViews = new RemoteViews(
                    context.getPackageName(), R.layout.widget_time4_2);
            Calendar timesec = Calendar.getInstance();
            Date dt = new Date(System.currentTimeMillis());
            timesec.setTime(dt);
            updateTimeGraphics24hr(timesec.get(Calendar.HOUR_OF_DAY), timesec.get(Calendar.MINUTE), timesec.get(Calendar.DATE), timesec.get(Calendar.YEAR), timesec.get(Calendar.MONTH), clockViews);
            return clockViews;
        }

        private void updateTimeGraphics24hr(int ih, int im, int day, int year, int month, RemoteViews clockViews) {

            // Update date
            updateDate(day, year, month, clockViews);

            updateHours24(ih, clockViews);
            updateMins(im, clockViews);

        }

        /**
         * Draws the minute as a tens image on digit2 and a units image on digit3: 37 gives
         * glowgreen3 on digit2 and leaves n = 7, so glowgreen7 on digit3.
         */
        private void updateMins(int min, RemoteViews cv) {
            int n;
            n = 0;
            // The ranges do not overlap, so exactly one branch runs for any minute below 60.
            if (min >= 50 && min < 60) {
                cv.setImageViewResource(R.id.digit2, R.drawable.glowgreen5);
                n = min % 50;
            }
            if (min >= 40 && min < 50) {
                cv.setImageViewResource(R.id.digit2, R.drawable.glowgreen4);
                n = min % 40;
            }
            if (min >= 30 && min < 40) {
                cv.setImageViewResource(R.id.digit2, R.drawable.glowgreen3);
                n = min % 30;
            }
            if (min >= 20 && min < 30) {
                cv.setImageViewResource(R.id.digit2, R.drawable.glowgreen2);
                n = min % 20;
            }
            if (min >= 10 && min < 20) {
                cv.setImageViewResource(R.id.digit2, R.drawable.glowgreen1);
                n = min % 10;
            }
            if (min < 10) {
                cv.setImageViewResource(R.id.digit2, R.drawable.glowgreen0);
                n = min;
            }
            // For a minute of 0 to 59, n is 0 to 9 here, so exactly one case matches; the last
            // case needs no break.
            switch (n) {
                case 0:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen0);
                    break;
                case 1:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen1);
                    break;
                case 2:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen2);
                    break;
                case 3:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen3);
                    break;
                case 4:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen4);
                    break;
                case 5:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen5);
                    break;
                case 6:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen6);
                    break;
                case 7:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen7);
                    break;
                case 8:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen8);
                    break;
                case 9:
                    cv.setImageViewResource(R.id.digit3, R.drawable.glowgreen9);
            }
        }

        /**
         * Same scheme for a 24-hour value: 23 gives glowgreen2 on digit0 and glowgreen3 on digit1,
         * while 9 gives glowgreen0 and glowgreen9.
         */
        private void updateHours24(int hrs, RemoteViews cv) {
            int n;
            n = 0;
            // Checked from the top down, so the else branch takes 0 to 9.
            if (hrs >= 20) {
                cv.setImageViewResource(R.id.digit0, R.drawable.glowgreen2);
                n = hrs % 20;
            } else if (hrs >= 10 && hrs < 20) {
                cv.setImageViewResource(R.id.digit0, R.drawable.glowgreen1);
                n = hrs % 10;
            } else {
                cv.setImageViewResource(R.id.digit0, R.drawable.glowgreen0);
                n = hrs;
            }
            switch (n) {
                case 0:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen0);
                    break;
                case 1:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen1);
                    break;
                case 2:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen2);
                    break;
                case 3:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen3);
                    break;
                case 4:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen4);
                    break;
                case 5:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen5);
                    break;
                case 6:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen6);
                    break;
                case 7:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen7);
                    break;
                case 8:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen8);
                    break;
                case 9:
                    cv.setImageViewResource(R.id.digit1, R.drawable.glowgreen9);
            }
        }

        /**
         * Returns null because the service is only started, never bound.
         */
        @Override
        public IBinder onBind(Intent intent) {

            return null;
        }
    }

    /**
     * Builds the full view from the shared settings: elapsed time, quit date, money, cigarette
     * count and a value derived from the count, nicotine and weight settings. Nothing is thrown
     * outward, since a missing key or bad number ends in the empty catch.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, SharedPreferences pref, int widgetId) {
        try {
            // A missing time defaults to 0, the epoch, giving a very large hour count instead of
            // an error.
            long date = pref.getLong("widget_time_", 0);
            Date mDate = new Date(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long timeofSmoke = calendar.getTimeInMillis();
            // whole hours since the last cigarette
            long difference = currentTime - timeofSmoke;
            // Truncating division: 5,400,000 ms (90 minutes) gives 1.
            long hours = difference / 3600000;
            // 50 hours becomes 2 days and 2 hours.
            String w = String.format(context.getString(R.string.smoke_widget),
                    hours / 24,
                    hours % 24 % 24);
            String d, money, smoketoyou,c;
            d = formatter1.format(mDate);
            double price;
            // A missing key returns null; Double.parseDouble(null) throws NullPointerException and
            // Long.parseLong(null) throws NumberFormatException, and both are caught below.
            price = Double.parseDouble(pref.getString("widget_price_", null));
            long number;
            number = Long.parseLong(pref.getString("widget_number_", null));
            long smoke;
            smoke = Long.parseLong(pref.getString("widget_smoke_", null));
            double nicotine;
            nicotine = Double.parseDouble(pref.getString("widget_nicotine_", null));
            long weight;
            weight = Long.parseLong(pref.getString("widget_weight_", null));
            String currency;
            currency = pref.getString("widget_currency_", null);
            if (currency != null) {
                // The cast comes first so 20/24 gives about 0.833 rather than integer 0.
                double smokedm = (double)smoke / 24;
                // Prorated spend: price 5.0, smoke 20, number 20 and 48 hours give 10.0; the
                // currency text is joined to the pattern before formatting, and a number of 0
                // yields Infinity since the arithmetic is in double.
                money = String.format(context.getString(R.string.widget_time_money) + currency,
                        price * smoke / number / 24 * hours);
                smoketoyou = String.format(context.getString(R.string.widget_time_smoke),
                        smokedm * hours);
                // With smoke 20, nicotine 1.0, 24 hours and weight 70 this gives
                // 20*1.0/24*24/(70*0.9) = 20/63, about 0.317; weight * 0.9 is a double, so a
                // weight of 0 gives Infinity.
                c = String.format(context.getString(R.string.widget_time_life),
                        (double)smoke * nicotine / (24) * hours / (weight * 0.9));
                RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_time4_2);

                // Tapping the widget opens the configuration in MainActivity
                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // The widget id as request code keeps one PendingIntent per instance, since
                // intents differing only in extras would otherwise match.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.Linear, pendingIntent);

                // Only the figure views are set here; the digit images and tvData come from
                // UpdateService, and the battery text from timeservice.
                updateViews.setTextViewText(R.id.textView1, w);
                updateViews.setTextViewText(R.id.textView2, c);
                updateViews.setTextViewText(R.id.textView3, money);
                updateViews.setTextViewText(R.id.textView6, smoketoyou);
                updateViews.setTextViewText(R.id.textView4, context.getString(R.string.no1) + d);
                // A full update resets the clock and battery views to the layout defaults until
                // the next partial update repaints them.
                appWidgetManager.updateAppWidget(widgetId, updateViews);
            }

        } catch (NumberFormatException | NullPointerException nfe) {
        }
    }
}

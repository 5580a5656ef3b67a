/*
 * Drives the black-styled variant of the clock widget, which pairs quit-progress figures with a
 * clock drawn from digit images and a date line. onUpdate fully rebuilds each instance from the
 * shared "widget_pref" settings through updateWidget. It then starts this class's own
 * UpdateService, which paints the current hour, minute and date over the result with a partial
 * update. onUpdate and onEnabled also start timeservice, whose broadcasts start this UpdateService
 * again, so the clock keeps advancing while the figures change only on onUpdate. The settings come
 * from keys with no widget id, so all instances share them, and a missing or unparsable setting
 * leaves an instance unchanged.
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

public class Widget_Time4_2_Black extends AppWidgetProvider {
    static final String TAG = "Widget_Time4_2_Black";
    /**
     * Formats the quit date as day, abbreviated month and four-digit year in the default locale;
     * one instance serves every call.
     */
    private static SimpleDateFormat formatter1 = new SimpleDateFormat("d MMM yyyy");

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences.Editor editor =
                context.getSharedPreferences("widget_pref",
                        Context.MODE_PRIVATE).edit();
        // Removes the per-instance key of each deleted id; the shared settings remain for any
        // other instances.
        for (int aWidgetId : appWidgetIds) {
            editor.remove("widget_text_" + aWidgetId);
        }
        // apply writes asynchronously, so onDeleted does not wait for the disk.
        editor.apply();
    }

    @Override
    public void onEnabled(Context context) {
        // Starts the broadcast-listening service when the first instance of this provider appears.
        Intent intent = new Intent(context, timeservice.class);
        context.startService(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SharedPreferences pref = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        for (int widgetId : appWidgetIds) {
            // Each full update replaces the instance's entire view, including the clock digits.
            updateWidget(context, appWidgetManager, pref, widgetId);
        }
        // Started after the loop; the service runs later on the main thread and repaints the clock
        // and date over the freshly replaced views.
        Intent updateintent = new Intent(context, UpdateService.class);
        context.startService(updateintent);
        // A second start of a running timeservice does not add a receiver, since it registers only
        // in onCreate.
        Intent batteryintent = new Intent(context, timeservice.class);
        context.startService(batteryintent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    public void onReceive(Context context) {
    }

    /**
     * Short-lived service that draws the clock into the black layout and targets only
     * Widget_Time4_2_Black instances; onUpdate and timeservice start it, and it stops after each
     * start.
     */
    public static class UpdateService extends Service {
        @Override
        public void onStart(Intent intent, int startId) {

            RemoteViews updateViews = buildUpdate(this);
            ComponentName thisWidget =
                    new ComponentName(this, Widget_Time4_2_Black.class);
            AppWidgetManager manager =
                    AppWidgetManager.getInstance(this);
            // Partial, so the figures and the tap set by updateWidget stay.
            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), updateViews);
            // stopSelf(startId) stops only when no newer start is pending, so back-to-back starts
            // from broadcasts each finish.
            stopSelf(startId);
        }

        /**
         * Sets tvData from Utility.getCurrentTime with a weekday, day and abbreviated-month
         * pattern.
         */
        public static void updateDate(int day,int year,int month, RemoteViews clockViews) {
            String msg = Utility.getCurrentTime("EEEE, d MMM");
            clockViews.setTextViewText(R.id.tvData,msg);

        }
        /**
         * Reads the current local time once and fills only the digit images and date in a fresh
         * black-layout RemoteViews, hence the partial update in onStart.
         */
        public RemoteViews buildUpdate(Context context) {
            RemoteViews clockViews = new RemoteViews(
                    context.getPackageName(), R.layout.widget_time4_2_black);
            Calendar c = Calendar.getInstance();
            Date dt = new Date(System.currentTimeMillis());
            c.setTime(dt);
            updateTimeGraphics24hr(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.DATE), c.get(Calendar.YEAR), c.get(Calendar.MONTH), clockViews);
            return clockViews;
        }

        private void updateTimeGraphics24hr(int ih, int im, int day, int year, int month, RemoteViews clockViews) {

            // Update date
            updateDate(day, year, month, clockViews);

            updateHours24(ih, clockViews);
            updateMins(im, clockViews);

        }

        /**
         * Tens image on digit2, units on digit3: a minute of 5 gives glowgreen0 and n = 5, and 52
         * gives glowgreen5 and n = 2.
         */
        private void updateMins(int min, RemoteViews cv) {
            int n;
            n = 0;
            // The ranges are disjoint, so exactly one branch runs for any minute below 60.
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
            // n is 0 to 9 for a minute of 0 to 59, so exactly one case matches; the last case
            // needs no break.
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
         * Draws the hour of 0 to 23 as two images: 14 gives glowgreen1 on digit0 and glowgreen4 on
         * digit1, and 20 gives glowgreen2 and glowgreen0.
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
     * Builds the complete black-layout view from the shared settings: elapsed time, quit date,
     * money, cigarette count and a value derived from the count, nicotine and weight settings.
     * Nothing escapes, since a missing key or bad number lands in the empty catch and the instance
     * keeps its old view.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, SharedPreferences pref, int widgetId) {
        try {
            // A missing time defaults to 0, the epoch, so the hour count becomes very large rather
            // than failing.
            long date = pref.getLong("widget_time_", 0);
            Date mDate = new Date(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long timeofSmoke = calendar.getTimeInMillis();
            // whole hours since the last cigarette
            long difference = currentTime - timeofSmoke;
            // Truncating division: 7,199,999 ms gives 1 and 7,200,000 gives 2.
            long hours = difference / 3600000;
            // 73 hours becomes 3 days and 1 hour.
            String w = String.format(context.getString(R.string.smoke_widget),
                    hours / 24,
                    hours % 24 % 24);
            String d, money, smoketoyou,c;
            d = formatter1.format(mDate);
            double price;
            // A null from a missing key makes Double.parseDouble throw NullPointerException and
            // Long.parseLong throw NumberFormatException; both are caught below.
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
                // The cast comes first so smoke 10 gives 10/24, about 0.417, rather than integer
                // 0.
                double smokedm = (double)smoke / 24;
                // Prorated spend: price 6.0, smoke 10, number 20 and 24 hours give 6.0*10/20/24*24
                // = 3.0; the currency is joined to the pattern before formatting, and a number of
                // 0 yields Infinity because the arithmetic is in double.
                money = String.format(context.getString(R.string.widget_time_money) + currency,
                        price * smoke / number / 24 * hours);
                smoketoyou = String.format(context.getString(R.string.widget_time_smoke),
                        smokedm * hours);
                // Smoke 10, nicotine 0.5, 48 hours and weight 60 give 10*0.5/24*48/(60*0.9) =
                // 10/54, about 0.185; a weight of 0 gives Infinity since weight * 0.9 is a double.
                c = String.format(context.getString(R.string.widget_time_life),
                        (double)smoke * nicotine / (24) * hours / (weight * 0.9));
                RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_time4_2_black);

                // Tapping the widget opens the configuration in MainActivity
                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // The widget id as request code keeps each instance's PendingIntent distinct,
                // since extras alone do not tell intents apart.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.Linear, pendingIntent);

                // Only the figure views are set here; the digit images and tvData are painted by
                // UpdateService.
                updateViews.setTextViewText(R.id.textView1, w);
                updateViews.setTextViewText(R.id.textView2, c);
                updateViews.setTextViewText(R.id.textView3, money);
                updateViews.setTextViewText(R.id.textView6, smoketoyou);
                updateViews.setTextViewText(R.id.textView4, context.getString(R.string.no1) + d);
                // A full update resets every view not set above to the layout default until
                // UpdateService runs again.
                appWidgetManager.updateAppWidget(widgetId, updateViews);
            }

        } catch (NumberFormatException | NullPointerException nfe) {
        }
    }
}

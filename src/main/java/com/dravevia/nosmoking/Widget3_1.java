/*
 * Draws a home-screen widget from the "widget_pref" values that SettingActivity saves. It shows
 * the days and hours since the stored quit moment, the quit date, the money saved and the
 * cigarettes not smoked. onUpdate reads the preferences once and calls updateWidget for each id.
 * Tapping a widget opens MainActivity with the configure action and that widget's id.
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

public class Widget3_1 extends AppWidgetProvider {

	/**
	 * Date only, with no time of day, unlike the settings screen.
	 */
	private static SimpleDateFormat formatter1 = new SimpleDateFormat("d MMM yyyy");
	
	public void onEnabled (Context context) {
		super.onEnabled (context);
	}

	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate (context, appWidgetManager, appWidgetIds);
		SharedPreferences sp = context.getSharedPreferences ("widget_pref", Context.MODE_PRIVATE);
		for (int appWidgetId : appWidgetIds) {
			updateWidget( context, appWidgetManager, sp, appWidgetId);
		}
	}

	public void onDeleted (Context context, int[] appWidgetIds) {
		super.onDeleted (context, appWidgetIds);
		SharedPreferences.Editor e = context.getSharedPreferences ("widget_pref", Context.MODE_PRIVATE).edit ();
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			// Only per-id "widget_text_" keys are removed. The shared profile keys stay for the
			// remaining widgets and for the settings screen.
			e.remove("widget_text_" + appWidgetIds[i]);
		}
		e.apply ();
	}

	public void onDisabled (Context context) {
		super.onDisabled (context);
	}
	
	static void updateWidget (Context context, AppWidgetManager appWidgetManager, SharedPreferences sp, int appWidgetId) {
		try {
			
			Date dates = new Date (sp.getLong (SettingActivity.WIDGET_TIME, 0));
			Calendar calendar = Calendar.getInstance ();
			calendar.setTime (dates);
			// Whole hours since the quit moment, with any remainder dropped. For example, 50 hours
			// shows as 2 days and 2 hours.
			long timets = (Calendar.getInstance ().getTimeInMillis () - calendar.getTimeInMillis ()) / (1000 * 60 * 60);
			String date_to_pre = formatter1.format(dates);
			String smoke_time =  String.format(context.getString(R.string.smoke_widget), timets / 24, (timets % 24) % 24);

			double price = Double.parseDouble(sp.getString (SettingActivity.WIDGET_PRICE, null));
			long number = Long.parseLong (sp.getString (SettingActivity.WIDGET_NUMBER, null));
			long smoke = Long.parseLong (sp.getString (SettingActivity.WIDGET_SMOKE, null));
			String currency = sp.getString (SettingActivity.WIDGET_CURRENCY, null);

			if (currency != null) {
				// Daily spend is price × per-day ÷ pack count, scaled by elapsed hours ÷ 24. For
				// example, price 10, count 20, per-day 10 over 48 hours gives 10 saved and 20
				// cigarettes not smoked.
				String econom = String.format (context.getString (R.string.econ4) + currency, price * smoke / number / 24 * timets);
				String nosmoke = String.format (context.getString (R.string.nosmoke_widget), ((double) smoke / 24 * timets));

				RemoteViews remoteView = new RemoteViews (context.getPackageName (), R.layout.widget3_1);
				Intent configIntent = new Intent (context, MainActivity.class);
				configIntent.setAction (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
				configIntent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// Using the widget id as the request code gives each widget its own PendingIntent,
				// so each tap carries its own id extra.
				PendingIntent pIntent = PendingIntent.getActivity (context, appWidgetId, configIntent, 0);
				remoteView.setOnClickPendingIntent (R.id.Linear, pIntent);

				remoteView.setTextViewText (R.id.textView3, smoke_time);
				remoteView.setTextViewText (R.id.textView4, context.getString (R.string.no1) + date_to_pre);
				remoteView.setTextViewText (R.id.textView5, econom);
				remoteView.setTextViewText (R.id.textView6, nosmoke);
				appWidgetManager.updateAppWidget (appWidgetId, remoteView);
			}
		} catch (NumberFormatException | NullPointerException e) {
		}
	}
}

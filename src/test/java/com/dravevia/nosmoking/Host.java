package com.dravevia.nosmoking;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's part (media that Robolectric can play) and the state that a
 * user leaves behind (a finished first run, saved figures).
 */
final class Host {
    private Host() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets Robolectric's MediaPlayer play raw/cough, as MainActivity does at start. */
    static void media() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName()
                + "/" + R.raw.cough), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** As after the first run: MainActivity no longer opens the settings. */
    static void laterRun() {
        app().getSharedPreferences("WIDGET_PREF", Context.MODE_PRIVATE).edit().putBoolean("widget_time2_", false).commit();
    }

    /** The figures as SettingActivity saves them, with the quit time the given hours ago. */
    static void figures(long hoursAgo, String price, String number, String smoke, String resin, String nicotine,
                        String years, String weight, String currency) {
        SharedPreferences.Editor e = app().getSharedPreferences("widget_pref", Context.MODE_PRIVATE).edit();
        e.putLong("widget_time_", System.currentTimeMillis() - hoursAgo * 3600000L);
        e.putString("widget_price_", price).putString("widget_number_", number).putString("widget_smoke_", smoke);
        e.putString("widget_resin_", resin).putString("widget_nicotine_", nicotine).putString("widget_years_", years);
        e.putString("widget_weight_", weight).putString("widget_currency_", currency).commit();
    }

    /** Starts MainActivity on a later run and lets its posted work run. */
    static MainActivity main() {
        media();
        laterRun();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is posted to the main looper. */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

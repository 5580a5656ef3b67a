/*
 * Robolectric tests that place the app's home-screen widgets through a shadowed AppWidgetManager,
 * then check the text, digit drawables, clicks and service starts that follow. Each test saves
 * figures with Host.figures and creates widgets, whose providers draw first views that are read
 * back by widget id. Manager makes partial updates land on the view already shown, and recreate()
 * makes full updates replace it, so each check sees what the last update wrote. clockWidgets moves
 * the JVM's default time zone to fix what the clock reads.
 */
package com.dravevia.nosmoking;

import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.Manager.class)
public class WidgetsTest {
    @Implements(AppWidgetManager.class)
    public static class Manager extends ShadowAppWidgetManager {
        /** As the host does: a partial update applies its actions to the view that is shown. */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // reapply runs only the actions in views on the existing view, so text a partial
                // update leaves alone keeps its value; clockWidgets checks textView1 still holds
                // the figures after an UpdateService has run.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager host = shadowOf(manager);

    /** A full update replaces what the host shows, as when it draws the widget again from its last views. */
    @Before
    public void recreate() {
        // With the flag false the shadow would reapply a full update onto the old view, so text
        // from an earlier update could hide a field the new one did not set.
        host.setAlwaysRecreateViewsDuringUpdate(true);
    }

    private void figures(long hours, String price) {
        // Only hours and price vary. With 48 hours and "200" the tests expect 2 and 0 in the time
        // text, 400.0 money (2 × 200) and 40.0 cigarettes (2 × the first "20").
        Host.figures(hours, price, "20", "20", "10", "0.9", "10", "80", "$");
    }

    private String quit() {
        // The date is formatted in the default time zone, so clockWidgets calls this before at()
        // moves the zone; a missing value gives 0.
        long t = app.getSharedPreferences("widget_pref", 0).getLong("widget_time_", 0);
        return app.getString(R.string.no1) + new SimpleDateFormat("d MMM yyyy").format(new Date(t));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int[] digits(View v) {
        int[] d = new int[4];
        int[] ids = {R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3};
        for (int i = 0; i < 4; i++) {
            d[i] = shadowOf(((ImageView) v.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
        }
        return d;
    }

    private List<String> started() {
        List<String> list = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns, so the loop drains the
        // queue in start order and a later call sees only newer starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            list.add(i.getComponent().getClassName());
        }
        return list;
    }

    /** Widget3_1 and Widget4_1 show time, quit date, money and cigarettes; a tap opens Main; delete drops widget_text_<id>. */
    @Test
    public void textWidgets() {
        figures(48, "200");
        int[] ids = {host.createWidget(Widget3_1.class, R.layout.widget3_1), host.createWidget(Widget4_1.class, R.layout.widget4_1)};
        View v3 = host.getViewFor(ids[0]);
        View v4 = host.getViewFor(ids[1]);
        for (View v : new View[]{v3, v4}) {
            assertEquals(String.format(app.getString(R.string.smoke_widget), 2, 0), text(v, R.id.textView3));
            assertEquals(quit(), text(v, R.id.textView4));
        }
        // Widget3_1 puts "$" after the money inside textView5, while Widget4_1 shows it alone in
        // textView2.
        assertEquals(String.format(app.getString(R.string.econ4) + "$", 400.0), text(v3, R.id.textView5));
        assertEquals(String.format(app.getString(R.string.nosmoke_widget), 40.0), text(v3, R.id.textView6));
        assertEquals("$", text(v4, R.id.textView2));
        assertEquals(String.format(app.getString(R.string.nosmoke_widget4_1_1), 400.0), text(v4, R.id.textView5));
        assertEquals(String.format(app.getString(R.string.nosmoke_widget4_1_1), 40.0), text(v4, R.id.textView6));
        for (int id : ids) {
            host.getViewFor(id).findViewById(R.id.Linear).performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            // Written just before the delete broadcast, so the check below proves the broadcast
            // removed the key, not that it was never there.
            app.getSharedPreferences("widget_pref", 0).edit().putString("widget_text_" + id, "x").commit();
            host.getAppWidgetProviderFor(id).onReceive(app,
                    new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
            assertFalse(app.getSharedPreferences("widget_pref", 0).contains("widget_text_" + id));
        }
    }

    /** Widgets placed before any figures are saved, or updated with one that does not parse, stay as they were. */
    @Test
    public void badFigureKeepsWidgets() {
        int[] ids = {host.createWidget(Widget3_1.class, R.layout.widget3_1), host.createWidget(Widget4_1.class, R.layout.widget4_1),
                host.createWidget(Widget_Time4_2.class, R.layout.widget_time4_2),
                host.createWidget(Widget_Time4_2_Black.class, R.layout.widget_time4_2_black)};
        int[] time = {R.id.textView3, R.id.textView3, R.id.textView1, R.id.textView1};
        for (String price : new String[]{"200", "abc"}) {
            // The widgets were created before any figures were saved. Round two saves 72 hours
            // with the unparsable "abc"; had it updated, the time text would read 3 days, so still
            // expecting 2 and 0 shows the views were left as they were.
            figures(price.equals("200") ? 48 : 72, price);
            for (int i = 0; i < 4; i++) {
                host.getAppWidgetProviderFor(ids[i]).onUpdate(app, manager, new int[]{ids[i]});
                assertEquals(String.format(app.getString(R.string.smoke_widget), 2, 0), text(host.getViewFor(ids[i]), time[i]));
            }
        }
    }

    /** Both clock widgets show the figures with nicotine, start timeservice, and their UpdateService draws 23:47 and 14:58 beside the figures and the tap. */
    @Test
    public void clockWidgets() {
        figures(48, "200");
        int[] ids = {host.createWidget(Widget_Time4_2.class, R.layout.widget_time4_2),
                host.createWidget(Widget_Time4_2_Black.class, R.layout.widget_time4_2_black)};
        for (int id : ids) {
            View v = host.getViewFor(id);
            assertEquals(String.format(app.getString(R.string.smoke_widget), 2, 0), text(v, R.id.textView1));
            assertEquals(String.format(app.getString(R.string.widget_time_life), 0.5), text(v, R.id.textView2));
            assertEquals(String.format(app.getString(R.string.widget_time_money) + "$", 400.0), text(v, R.id.textView3));
            assertEquals(String.format(app.getString(R.string.widget_time_smoke), 40.0), text(v, R.id.textView6));
            assertEquals(quit(), text(v, R.id.textView4));
        }
        assertTrue(started().contains(timeservice.class.getName()));
        // at() changes the default zone for the whole JVM, so it is saved here and restored in
        // finally even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            at(23, 47);
            Robolectric.buildService(Widget_Time4_2.UpdateService.class).create().startCommand(0, 1);
            View v = host.getViewFor(ids[0]);
            // Each digit d is drawn with glowgreen<d>: 23:47 gives 2, 3, 4, 7.
            assertArrayEquals(new int[]{R.drawable.glowgreen2, R.drawable.glowgreen3, R.drawable.glowgreen4, R.drawable.glowgreen7}, digits(v));
            assertEquals(new SimpleDateFormat("EEEE, d MMM").format(new Date()), text(v, R.id.tvData));
            at(14, 58);
            Robolectric.buildService(Widget_Time4_2_Black.UpdateService.class).create().startCommand(0, 1);
            v = host.getViewFor(ids[1]);
            assertArrayEquals(new int[]{R.drawable.glowgreen1, R.drawable.glowgreen4, R.drawable.glowgreen5, R.drawable.glowgreen8}, digits(v));
            assertEquals(new SimpleDateFormat("EEEE, d MMM").format(new Date()), text(v, R.id.tvData));
            for (int id : ids) {
                assertEquals(String.format(app.getString(R.string.smoke_widget), 2, 0), text(host.getViewFor(id), R.id.textView1));
                host.getViewFor(id).findViewById(R.id.Linear).performClick();
                assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void at(int hour, int minute) {
        long day = 86400000L;
        // Picks the offset that puts local time at hour:minute:30. Example: now 10:00:00 UTC,
        // target 23:47 gives 13:47:30, over half a day, so the offset becomes -10:12:30 and the
        // clock reads 23:47:30 the day before. The 30 s margin keeps the minute steady while the
        // service runs; SimpleTimeZone with a raw offset only has no daylight shift.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L + 30000 - System.currentTimeMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "T"));
    }

    /** Time and battery broadcasts restart both clocks' UpdateService; the level shows on Widget_Time4_2 beside its figures. */
    @Test
    public void timeserviceBroadcasts() {
        figures(48, "200");
        int id = host.createWidget(Widget_Time4_2.class, R.layout.widget_time4_2);
        // Discards the starts made while placing the widget, so the lists below hold only what the
        // broadcasts caused.
        started();
        Robolectric.buildService(timeservice.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Host.idle();
        List<String> clocks = List.of(Widget_Time4_2_Black.UpdateService.class.getName(), Widget_Time4_2.UpdateService.class.getName());
        // Comparing whole lists checks count and order: each broadcast starts the black clock's
        // UpdateService, then the plain one's, once each.
        assertEquals(clocks, started());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        Host.idle();
        assertEquals(clocks, started());
        assertEquals("57%", text(host.getViewFor(id), R.id.textView));
        assertEquals(String.format(app.getString(R.string.smoke_widget), 2, 0), text(host.getViewFor(id), R.id.textView1));
    }
}

/*
 * Robolectric tests for SettingActivity. They cover the quit-time picker, saving the eight figures
 * into widget_pref by menu or by Back, and the cough switch. They also cover the translation,
 * licences and consent dialogs, and how the fields fill from storage. IDS and KEYS are parallel:
 * the field at index i is stored under "widget_" + KEYS[i] + "_". The helpers open the activity
 * and idle the looper, search a view tree for a view of a given class, and click a menu item and
 * return the latest dialog.
 */
package com.dravevia.nosmoking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The order matches the figure order of Host.figures and KEYS.
     */
    static final int[] IDS = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5,
            R.id.editText6, R.id.editText7, R.id.et_currency};
    static final String[] KEYS = {"price", "number", "smoke", "resin", "nicotine", "years", "weight", "currency"};

    static SharedPreferences pref(String name) {
        return Host.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static SettingActivity open() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.idle();
        return a;
    }

    static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first search in child order. The root itself counts, and the result is null when
     * nothing matches.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        // For a view that is not a ViewGroup the condition fails at once, so leaves end the
        // recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    static Dialog menu(SettingActivity a, int item) {
        shadowOf(a).clickMenuItem(item);
        Host.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** First open writes now back with the no1 label; the picker's Save stores the picked time and relabels. */
    @Test
    public void pickQuitTime() {
        long before = System.currentTimeMillis();
        SettingActivity a = open();
        // With no stored time, opening the screen stores the current time, so the value must lie
        // between the two clock reads.
        long now = pref("widget_pref").getLong("widget_time_", 0);
        assertTrue(now >= before && now <= System.currentTimeMillis());
        // The pattern is formatted in the default locale on both sides, so localized month names
        // still match.
        SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy HH:mm");
        assertEquals(a.getString(R.string.no1) + f.format(now), text(a, R.id.textView1));

        a.findViewById(R.id.button2).performClick();
        Host.idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        find(d.getWindow().getDecorView(), DatePicker.class).updateDate(2020, Calendar.MARCH, 15);
        TimePicker t = find(d.getWindow().getDecorView(), TimePicker.class);
        t.setHour(8);
        t.setMinute(30);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The expected value is the picked day at 8:30 in the default time zone. MILLISECOND must
        // be cleared, because getInstance carries the current milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.MARCH, 15, 8, 30, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), pref("widget_pref").getLong("widget_time_", 0));
        assertTrue(text(a, R.id.textView1).endsWith(f.format(c.getTime())));
    }

    /** Menu Save stores the eight figures, refreshes a placed widget, opens Main with the toast, finishes. */
    @Test
    public void saveByMenu() {
        // The stored quit time is 48 hours ago. The widget values fit price / pack × per day ×
        // days: 10/20 × 24 × 2 = 24 before the save, and 20/20 × 24 × 2 = 48 after it.
        Host.figures(48, "10", "20", "24", "10", "1", "5", "70", "$");
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(Host.app()));
        // A placed widget is needed so the save has one to refresh.
        int id = wm.createWidget(Widget4_1.class, R.layout.widget4_1);
        View w = wm.getViewFor(id);
        assertEquals(String.format(Host.app().getString(R.string.nosmoke_widget4_1_1), 24.0),
                ((TextView) w.findViewById(R.id.textView5)).getText().toString());
        SettingActivity a = open();
        assertEquals("10", text(a, R.id.editText1));
        String[] values = {"20", "20", "24", "12", "2", "6", "80", "€"};
        for (int i = 0; i < 8; i++) ((EditText) a.findViewById(IDS[i])).setText(values[i]);
        shadowOf(a).clickMenuItem(R.id.action_save);
        Host.idle();
        for (int i = 0; i < 8; i++)
            assertEquals(values[i], pref("widget_pref").getString("widget_" + KEYS[i] + "_", null));
        w = wm.getViewFor(id);
        assertEquals(String.format(a.getString(R.string.nosmoke_widget4_1_1), 48.0),
                ((TextView) w.findViewById(R.id.textView5)).getText().toString());
        assertEquals("€", ((TextView) w.findViewById(R.id.textView2)).getText().toString());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.getString(R.string.tost), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** The Back key saves the same way and returns to Main, without the toast. */
    @Test
    public void saveByBack() {
        SettingActivity a = open();
        ((EditText) a.findViewById(R.id.editText1)).setText("7");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Host.idle();
        assertEquals("7", pref("widget_pref").getString("widget_price_", null));
        // An empty currency field is stored as an empty string, not left absent.
        assertEquals("", pref("widget_pref").getString("widget_currency_", null));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Leaving by Back shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** The cough switch opens checked without a stored key and stores each toggle. */
    @Test
    public void coughSwitch() {
        SettingActivity a = open();
        View sw = a.findViewById(R.id.switch_cough);
        // The switch is checked when no cough value is stored.
        assertTrue(((android.widget.CompoundButton) sw).isChecked());
        sw.performClick();
        assertFalse(pref("Setting_Format").getBoolean("cough", true));
        sw.performClick();
        assertTrue(pref("Setting_Format").getBoolean("cough", false));
    }

    /** Translation dialog opens the translations page, or a mail chooser to the translators. */
    @Test
    public void translation() {
        SettingActivity a = open();
        Dialog d = menu(a, R.id.action_translation);
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://nosmoking.example/translations", view.getDataString());

        d = menu(a, R.id.action_translation);
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[]{"translations@nosmoking.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** The licences dialog holds a WebView that loaded the licenses.html asset. */
    @Test
    public void licences() throws Exception {
        SettingActivity a = open();
        Dialog d = menu(a, R.id.action_licenses);
        assertTrue(d.isShowing());
        WebView wv = find(d.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/licenses.html", shadowOf(wv).getLastLoadedUrl());
        // read returns -1 only at the end of the stream, so this checks that the asset has at
        // least one byte.
        assertTrue(a.getAssets().open("licenses.html").read() >= 0);
    }

    /** With ads on the consent form is shown after onCreate; with prew_ads false it is not. */
    @Test
    public void consent() {
        open();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("Personalized ads", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Non-personalized ads", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The reset ensures the later null check sees only dialogs from the second open.
        ShadowAlertDialog.reset();
        pref("Setting_Format").edit().putBoolean("prew_ads", false).commit();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Fields fill from storage only when all eight keys exist; one missing key leaves every field empty. */
    @Test
    public void fieldsNeedAllEightKeys() {
        Host.figures(1, "1", "2", "3", "4", "5", "6", "7", "$");
        SettingActivity a = open();
        String[] full = {"1", "2", "3", "4", "5", "6", "7", "$"};
        for (int i = 0; i < 8; i++) assertEquals(full[i], text(a, IDS[i]));
        for (String key : KEYS) {
            // All eight keys are restored before one is removed, so each pass lacks exactly one
            // key. The assertion message names the missing key.
            Host.figures(1, "1", "2", "3", "4", "5", "6", "7", "$");
            pref("widget_pref").edit().remove("widget_" + key + "_").commit();
            a = open();
            for (int id : IDS) assertEquals(key, "", text(a, id));
        }
    }
}

/*
 * Robolectric checks of the values that MainActivity's three tabs derive from the stored figures.
 * main stores a quit time the given hours ago with price and currency as given. The other figures
 * are fixed: 20 per pack, 20 a day, resin 10, nicotine 0.9, 10 years and weight 80. tab also
 * selects a bottom-navigation item. The expected numbers are worked out from these figures in each
 * test.
 */
package com.dravevia.nosmoking;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.itangqi.waveloadingview.WaveLoadingView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private static MainActivity main(long hours, String price, String currency) {
        // The arguments are price, number, smoke, resin, nicotine, years, weight and currency, in
        // that order.
        Host.figures(hours, price, "20", "20", "10", "0.9", "10", "80", currency);
        return Host.main();
    }

    private static MainActivity tab(long hours, String price, String currency, int item) {
        MainActivity a = main(hours, price, currency);
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(item);
        Host.idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String f(Activity a, int format, double value) {
        return String.format(a.getString(format), value);
    }

    /** Tab one shows the savings, lethal dose, lengths, weight, animals and the seconds/6 counter. */
    @Test
    public void tabOne() {
        // The worked values are: 48 hours is 2 days and 0 hours, so 2 × 20 = 40 cigarettes.
        // Savings are 40 × 200/20 = 400, tar is 40 × 10 = 400 and nicotine is 40 × 0.9 = 36. A
        // month is 30 × 200 = 6000 and a year is 365 × 200 = 73000.
        MainActivity a = main(48, "200", "$");
        long quit = a.getSharedPreferences("widget_pref", 0).getLong("widget_time_", 0);
        long seconds = (System.currentTimeMillis() - quit) / 1000;
        assertEquals(new SimpleDateFormat("d MMM yyyy HH:mm").format(new Date(quit)), text(a, R.id.textView1));
        assertEquals(String.format(a.getString(R.string.smoke), 2, 0), text(a, R.id.textView2));
        assertEquals(f(a, R.string.econ, 400) + "$", text(a, R.id.textView3));
        assertEquals(f(a, R.string.nosmoke, 40), text(a, R.id.textView8));
        assertEquals(f(a, R.string.tar, 400), text(a, R.id.textView9));
        assertEquals(f(a, R.string.nic, 36), text(a, R.id.textView12));
        assertEquals(f(a, R.string.econ, 6000) + "$", text(a, R.id.textView18));
        assertEquals(f(a, R.string.econ, 73000) + "$", text(a, R.id.textView20));
        assertEquals(f(a, R.string.title3_2, 0.5), text(a, R.id.textView23));
        assertEquals(f(a, R.string.meter1, 2.4), text(a, R.id.textView29));
        assertEquals(f(a, R.string.floor1, 0.8), text(a, R.id.textView31));
        assertEquals(f(a, R.string.kg, 0.036), text(a, R.id.ves));
        assertEquals(f(a, R.string.rat, 36 / 15.0), text(a, R.id.rat));
        assertEquals(f(a, R.string.rat, 36 / 102.0), text(a, R.id.donkey));
        assertEquals(f(a, R.string.rat, 36 / 420.0), text(a, R.id.horse));
        String death = text(a, R.id.death);
        boolean shown = false;
        // The timer may have ticked between the quit time and the moment it was read, so any whole
        // second from 48 hours up to the measured seconds is accepted.
        for (long s = 48 * 3600; s <= seconds; s++) {
            shown |= death.equals(f(a, R.string.rat, s / 6.0));
        }
        assertTrue(death, shown);
        // Valid figures must not raise the error toast.
        assertFalse(ShadowToast.showedToast(a.getString(R.string.Information_title)));
    }

    /** The leg picture and wave follow the days; from 231 days the side labels and images hide. */
    @Test
    public void legByDays() {
        // Each row gives the days since quitting, the expected leg drawable and the wave progress.
        // The rows test both sides of the 30/31 and 230/231 boundaries.
        int[][] stages = {{30, R.drawable.leg0, 15}, {31, R.drawable.leg1, 15}, {150, R.drawable.leg2, 15},
                {230, R.drawable.leg3, 15}, {231, R.drawable.leg4, -10}};
        for (int[] s : stages) {
            // The days are turned into hours for Host.figures.
            MainActivity a = main(s[0] * 24L, "200", "$");
            assertEquals(s[1], shadowOf(((ImageView) a.findViewById(R.id.leg)).getDrawable()).getCreatedFromResId());
            assertEquals(s[2], ((WaveLoadingView) a.findViewById(R.id.vol_wave)).getProgressValue());
            for (int id : new int[]{R.id.tv_left, R.id.tv_right, R.id.imageView, R.id.imageView1}) {
                assertEquals(s[0] < 231 ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
            }
        }
    }

    /** A figure that does not parse shows the Information_title toast. */
    @Test
    public void badFigureToast() {
        MainActivity a = main(48, "abc", "$");
        assertTrue(ShadowToast.showedToast(a.getString(R.string.Information_title)));
        // An unparsable price leaves the savings text empty.
        assertEquals("", text(a, R.id.textView3));
    }

    /** Without a nicotine figure tab one shows the Information_title toast and tab three keeps its texts. */
    @Test
    public void withoutNicotine() {
        // Putting a null string removes the key from SharedPreferences, so nicotine is missing
        // here.
        Host.figures(48, "200", "20", "20", "10", null, "10", "80", "$");
        MainActivity a = Host.main();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.Information_title)));
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_three);
        Host.idle();
        assertEquals(a.getString(R.string.his_title), text(a, R.id.textView0));
    }

    /** Tab two shows hours on seekArc2-4 and days on seekArc5-11, clamped to each maximum; the arcs ignore touches. */
    @Test
    public void tabTwo() {
        // 50 hours since quitting. seekArc2 and seekArc3 clamp to their maxima of 8 and 48,
        // seekArc4 shows 50, and the day arcs show 50 / 24 = 2.
        MainActivity a = tab(50, "200", "$", R.id.navigation_two);
        int[] ids = {R.id.seekArc2, R.id.seekArc3, R.id.seekArc4, R.id.seekArc5, R.id.seekArc6, R.id.seekArc7,
                R.id.seekArc8, R.id.seekArc9, R.id.seekArc10, R.id.seekArc11};
        int[] progress = {8, 48, 50, 2, 2, 2, 2, 2, 2, 2};
        for (int i = 0; i < ids.length; i++) {
            SeekArc arc = a.findViewById(ids[i]);
            assertEquals(progress[i], arc.getProgress());
            long now = SystemClock.uptimeMillis();
            // The arc consumes the touch but its progress stays the same.
            assertTrue(arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
            assertEquals(progress[i], arc.getProgress());
        }
        assertEquals(8, ((SeekArc) a.findViewById(R.id.seekArc2)).getMax());
        assertEquals(48, ((SeekArc) a.findViewById(R.id.seekArc3)).getMax());
    }

    /** Tab three shows the totals over the years smoked. */
    @Test
    public void tabThree() {
        // Over 10 years: 20 × 365 × 10 = 73000 cigarettes, 73000 / 20 = 3650 packs and 3650 × 200
        // = 730000 spent. The time is 73000 × 4 minutes / 1440, in days.
        MainActivity a = tab(48, "200", "$", R.id.navigation_three);
        assertEquals(f(a, R.string.title3, 10), text(a, R.id.textView0));
        assertEquals(f(a, R.string.nosmoke, 73000), text(a, R.id.textView1));
        assertEquals(f(a, R.string.packs, 3650), text(a, R.id.textView2));
        assertEquals(f(a, R.string.econ3, 730000) + "$", text(a, R.id.textView3));
        assertEquals(f(a, R.string.kg, 65.7), text(a, R.id.textView4));
        assertEquals(f(a, R.string.meter, 5110), text(a, R.id.textView6));
        assertEquals(f(a, R.string.time, 73000 * 4 / 1440.0), text(a, R.id.textView7));
        assertEquals(f(a, R.string.title3_2_2, 912.5), text(a, R.id.textView8));
        assertEquals(f(a, R.string.index, 10), text(a, R.id.textView9));
        assertEquals(f(a, R.string.floor, 5110 / 3.0), text(a, R.id.textView19));
    }

    /** Without a price or without a currency the layout texts stay. */
    @Test
    public void tabThreeWithoutFigures() {
        // Each pass leaves out exactly one of price and currency.
        for (String[] figures : new String[][]{{null, "$"}, {"200", null}}) {
            MainActivity a = tab(48, figures[0], figures[1], R.id.navigation_three);
            assertEquals(a.getString(R.string.his_title), text(a, R.id.textView0));
            assertEquals("", text(a, R.id.textView3));
        }
    }
}

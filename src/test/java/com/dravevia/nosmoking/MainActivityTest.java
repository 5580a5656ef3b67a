/*
 * Robolectric tests for the launch path and for MainActivity's menu, dialogs, ads, timer, review
 * and update flow. Three shadows replace the billing, review and update factories. Through them a
 * test decides whether the pro product is owned, counts review launches and gets the fake update
 * manager MainActivity created. The shadows keep their state in static fields, which reset()
 * clears before each test. The helpers read Setting_Format, take the next started activity, click
 * views by their text and press dialog buttons, idling the main looper after each click.
 */
package com.dravevia.nosmoking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The listed shadows apply to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.Paid.class, MainActivityTest.Reviews.class, MainActivityTest.Updates.class})
public class MainActivityTest {
    @Implements(BillingProcessor.class)
    public static class Paid {
        /**
         * Read by isPurchased. Only ids ending in ".pro" count as bought, so any other product
         * stays unbought even when this is true.
         */
        static boolean owned;

        @Implementation
        protected boolean isPurchased(String id) {
            return owned && id.endsWith(".pro");
        }
    }

    @Implements(ReviewManagerFactory.class)
    public static class Reviews {
        static int launched;

        @Implementation
        protected static ReviewManager create(Context c) {
            // A FakeReviewManager subclass that counts launches and keeps the fake's own
            // behaviour.
            return new FakeReviewManager(c) {
                @Override
                public Task<Void> launchReviewFlow(Activity a, ReviewInfo i) {
                    launched++;
                    return super.launchReviewFlow(a, i);
                }
            };
        }
    }

    @Implements(AppUpdateManagerFactory.class)
    public static class Updates {
        static boolean available;
        /**
         * The manager built by the last create call, so a test can drive the download after
         * MainActivity has asked for it.
         */
        static FakeAppUpdateManager fake;

        @Implementation
        protected static AppUpdateManager create(Context c) {
            fake = new FakeAppUpdateManager(c);
            // The fake reports an update only when available is set, so other tests see no update
            // flow.
            if (available) fake.setUpdateAvailable(211);
            return fake;
        }
    }

    @Before
    public void reset() {
        // Static shadow fields outlive a test, so they are reset here.
        Paid.owned = Updates.available = false;
        Reviews.launched = 0;
    }

    static SharedPreferences sp() {
        return Host.app().getSharedPreferences("Setting_Format", 0);
    }

    static String started() {
        // getNextStartedActivity consumes the intent it returns, so each call yields the next
        // started activity, or null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    static void tap(Activity a, int text) {
        ArrayList<View> v = new ArrayList<>();
        // At least one view on screen must show this text, otherwise get(0) throws.
        a.getWindow().getDecorView().findViewsWithText(v, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        v.get(0).performClick();
        Host.idle();
    }

    static Dialog press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Object v) {
        return ((TextView) v).getText().toString();
    }

    /** The launcher opens Main, which on the first run only goes on to the settings,
     *  with no cough question or sound; the Main that their Save opens asks it, once. */
    @Test
    public void launcher() {
        ArrayList<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        Host.media();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // Splash starts Main and finishes itself.
        assertTrue(Robolectric.buildActivity(SplashActivity.class, launch).setup().get().isFinishing());
        assertEquals(MainActivity.class.getName(), started());
        // On the first run Main finishes at once.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        Host.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(players.isEmpty());
        assertEquals(SettingActivity.class.getName(), started());
        // Saving the settings starts Main again.
        shadowOf(Robolectric.buildActivity(SettingActivity.class).setup().get()).clickMenuItem(R.id.action_save);
        assertEquals(MainActivity.class.getName(), started());
        // laterRun is not called before this, so only the Save can have marked the first run as
        // done for this Main to stay open.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        assertFalse(a.isFinishing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.cough), text(d.findViewById(android.R.id.message)));
        // A further Main must reuse no new dialog and start nothing, which shows the question is
        // asked once.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The bottom navigation shows each tab and the action bar its label. */
    @Test
    public void navigation() {
        MainActivity a = Host.main();
        // Each row holds a navigation item, its expected title and a view that exists in that tab.
        // The last row switches back to tab one.
        int[][] tabs = {{R.id.navigation_two, R.string.nav_two, R.id.seekArc5},
                {R.id.navigation_three, R.string.nav_three, R.id.textView0}, {R.id.navigation_one, R.string.nav_one, R.id.death}};
        for (int[] t : tabs) {
            a.findViewById(t[0]).performClick();
            Host.idle();
            assertEquals(a.getString(t[1]), a.getSupportActionBar().getTitle().toString());
            assertNotNull(a.findViewById(t[2]));
        }
    }

    /** Each second the timer writes seconds since quitting / 6 into R.id.death; its thread ends with Main. */
    @Test
    public void counter() throws Exception {
        // A snapshot of the threads, taken so the timer thread that Main starts can be found
        // later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Host.media();
        Host.laterRun();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // A quit time one hour ago gives 3600 seconds / 6 = 600.0.
        String want = String.format(a.getString(R.string.rat), 600.0);
        for (int i = 0; i < 30 && !want.equals(text(a.findViewById(R.id.death))); i++) {
            Thread.sleep(100);
            // The figures are rewritten on each pass, so the quit time stays one hour before the
            // next tick. The loop allows up to 30 passes of 100 ms.
            Host.figures(1, null, null, null, null, null, null, null, null);
            Host.idle();
        }
        assertEquals(want, text(a.findViewById(R.id.death)));
        // java.util.Timer names its thread "Timer-" followed by a number.
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        // Destroying the activity must end the timer thread within 2 seconds.
        c.destroy();
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    /** Menu Settings opens SettingActivity and closes Main. */
    @Test
    public void settings() {
        MainActivity a = Host.main();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), started());
        assertTrue(a.isFinishing());
    }

    /** The Pro dialog's coffee button buys, the unpaid answer shows the error code. */
    @Test
    public void proCoffee() {
        MainActivity a = Host.main();
        shadowOf(a).clickMenuItem(R.id.menu_pro);
        Host.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.ads_title), text(d.findViewById(android.R.id.message)));
        assertEquals(a.getString(R.string.coffee), text(d.getButton(BUTTON_NEGATIVE)));
        press(BUTTON_NEGATIVE);
        // The unpaid purchase under Robolectric answers with this error code in the toast.
        assertEquals("Error buy: 3", ShadowToast.getTextOfLatestToast());
    }

    /** Menu Share sends the days and hours since quitting as plain text. */
    @Test
    public void share() {
        // 73 hours is 3 days and 1 hour, the two numbers the share text expects.
        Host.figures(73, null, null, null, null, null, null, null, null);
        MainActivity a = Host.main();
        shadowOf(a).clickMenuItem(R.id.menu_share);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        assertEquals(String.format(a.getString(R.string.share), 3, 1), i.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The owned pro product turns ads off and "Pro version activated" shows on the first launch only. */
    @Test
    public void purchase() {
        Paid.owned = true;
        Host.main();
        // The first start with the product owned stores prew_ads false.
        assertFalse(sp().getBoolean("prew_ads", true));
        Host.main();
        // Over both starts exactly one toast is shown, so the second start adds none.
        assertEquals("Pro version activated", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The banner, and the interstitial after Cancel of both info dialogs, only while unpaid. */
    @Test
    public void ads() {
        for (boolean paid : new boolean[]{false, true}) {
            Paid.owned = paid;
            MainActivity a = Host.main();
            // The default equals paid, so the assertion fails if the key is missing in either
            // case: unpaid needs a stored true, paid a stored false.
            assertEquals(!paid, sp().getBoolean("prew_ads", paid));
            assertEquals(paid ? View.GONE : View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
            tap(a, R.string.lbl_health);
            // The info dialogs are androidx dialogs, so a framework AlertDialog appearing as the
            // latest dialog is taken as the interstitial.
            assertEquals(!paid, press(BUTTON_NEGATIVE) instanceof android.app.AlertDialog);
            a.findViewById(R.id.navigation_three).performClick();
            Host.idle();
            tap(a, R.string.his_index_help);
            assertEquals(!paid, press(BUTTON_NEGATIVE) instanceof android.app.AlertDialog);
        }
    }

    /** The cough question comes once and stores "cough"; the sound plays at start only while it is on. */
    @Test
    public void cough() {
        ArrayList<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        MainActivity a = Host.main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.cough), text(d.findViewById(android.R.id.message)));
        // Positive stores cough true.
        press(BUTTON_POSITIVE);
        assertTrue(sp().getBoolean("cough", false));
        // The latest dialog is still the question, so Negative runs its other answer and
        // overwrites cough with false.
        press(BUTTON_NEGATIVE);
        assertFalse(sp().getBoolean("cough", true));
        assertFalse(sp().getBoolean("prew_view_cough", true));
        // The player created at the first start plays, since cough had no stored value then.
        assertTrue(players.get(0).isPlaying());
        // The second start, with cough now false and the question marked as asked, adds no dialog
        // and no player.
        Host.main();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(1, players.size());
    }

    /** The in-app review is launched on a start after the app has been stopped, not before. */
    @Test
    public void review() {
        Host.media();
        Host.laterRun();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        assertEquals(0, Reviews.launched);
        // Stopping the activity stores start_feedback, and the next start launches the review
        // once.
        c.pause().stop();
        assertTrue(sp().getBoolean("start_feedback", false));
        Host.main();
        assertEquals(1, Reviews.launched);
    }

    /** An available update starts the flexible flow; once downloaded, the lasting snackbar's action completes it. */
    @Test
    public void update() {
        Updates.available = true;
        MainActivity a = Host.main();
        FakeAppUpdateManager f = Updates.fake;
        // Main starts the flexible flow on its own, so the fake's confirmation dialog is up.
        assertTrue(f.isConfirmationDialogVisible());
        f.userAcceptsUpdate();
        f.downloadStarts();
        Host.idle();
        // No snackbar is shown while the download is running.
        assertNull(a.findViewById(R.id.snackbar_text));
        f.downloadCompletes();
        // idleFor runs work posted with delays of up to 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(a.getString(R.string.update_ok), text(a.findViewById(R.id.snackbar_text)));
        a.findViewById(R.id.snackbar_action).performClick();
        // In the fake, completeUpdate shows the install splash.
        assertTrue(f.isInstallSplashScreenVisible());
    }

    /** Coming to the foreground from the launcher shows the app-open ad only while ads are on. */
    @Test
    public void appOpenAd() {
        // Initializes ProcessLifecycleOwner so that MyApplication receives the process ON_START.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Host.media();
        Host.laterRun();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        for (boolean paid : new boolean[]{false, true}) {
            Paid.owned = paid;
            // Set before Splash starts, because MyApplication checks prew_ads at that point,
            // before Main can store it.
            if (paid) sp().edit().putBoolean("prew_ads", false).commit();
            ActivityController<?> s = Robolectric.buildActivity(SplashActivity.class, launch).setup();
            Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<?> m = Robolectric.buildActivity(MainActivity.class, main).setup();
            Host.idle();
            int ads = 0;
            // Only framework AlertDialogs whose base context is this pass's Splash or Main are
            // counted, so dialogs from the earlier pass are ignored.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = ((ContextWrapper) d.getContext()).getBaseContext();
                if (d instanceof android.app.AlertDialog && (c == s.get() || c == m.get())) ads++;
            }
            assertEquals(paid ? 0 : 1, ads);
            // Both activities are destroyed and time passes, so the process lifecycle leaves the
            // started state and the next pass gets a fresh ON_START.
            s.pause().stop().destroy();
            m.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}

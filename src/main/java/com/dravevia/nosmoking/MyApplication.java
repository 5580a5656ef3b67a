/*
 * Shows an app-open ad when the process comes to the foreground, unless the stored prew_ads flag
 * is false. The class registers for two kinds of callback in onCreate. Per-activity callbacks keep
 * currentActivity pointing at the most recently started activity. The process-level ON_START
 * callback loads an ad. Loading is asynchronous, so the target activity is read when the ad
 * arrives rather than when it is requested.
 */
package com.dravevia.nosmoking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground while ads are on.
 * MyApplication_LifecycleAdapter hands it ON_START of the process.
 */
public class MyApplication extends Application implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * The last activity reported as started. It is cleared only when that same activity is
     * destroyed, so a stopped but still living activity stays the target.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both registrations are needed. Without the first, currentActivity stays null and a
        // loaded ad is never shown. Without the second, onMoveToForeground is never called.
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onMoveToForeground() {
        // A missing key counts as ads on. MainActivityTest.appOpenAd stores false here before a
        // paid launch, because this check runs when the first activity starts.
        if (!getSharedPreferences("Setting_Format", Context.MODE_PRIVATE).getBoolean("prew_ads", true)) {
            return;
        }
        AppOpenAd.load(this, getString(R.string.ads_app_open), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // If no activity is tracked when the ad arrives, the ad is dropped and not
                        // kept for a later start.
                        if (currentActivity != null) {
                            ad.show(currentActivity);
                        }
                    }

                    // A failed load is ignored, and nothing retries it.
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check means that destroying an older activity after a newer one has started
        // leaves the newer one as the target.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

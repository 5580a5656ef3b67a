/*
 * Runs the app's main screen: a bottom navigation bar over three top-level destinations, a
 * once-per-second timer that shows a figure derived from a stored start time, a purchase check,
 * ads, an in-app review prompt, a flexible update check and a cough dialog and sound. Most state
 * lives in the "Setting_Format" preferences held in sp_full, and the "prew_ads" key written from
 * the purchase result decides whether banner and interstitial ads are loaded and shown. On first
 * launch onCreate opens SettingActivity and returns before the timer and billing processor exist,
 * which is why onDestroy checks them for null.
 */
package com.dravevia.nosmoking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.google.ads.consent.ConsentForm;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.dravevia.nosmoking.update.UpdateListener;
import com.dravevia.nosmoking.update.UpdateManager;
import com.dravevia.nosmoking.update.UpdateType;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //навигация
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_one, R.id.navigation_two, R.id.navigation_three)
                .build();
        // The nav host view is looked up in the layout set just above, so setContentView must run
        // before this line.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        //память
        sp_full=getSharedPreferences("Setting_Format", Context.MODE_PRIVATE);
        // A separate preferences file from "Setting_Format". Preference file names are
        // case-sensitive, so "WIDGET_PREF" is not the "widget_pref" file the timer and share code
        // read.
        SharedPreferences sp_widget_time2 = getSharedPreferences("WIDGET_PREF", Context.MODE_PRIVATE);
        //если приложение первый раз запущено показываем окно в настройки
        if (sp_widget_time2.getBoolean("widget_time2_", true))
        {// показать настройки
            Intent settings = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(settings);
            finish();
            // finish() only schedules the close, so this write still happens. The return leaves
            // before the review, timer, billing, ads and cough steps run.
            sp_widget_time2.edit().putBoolean("widget_time2_", false).apply();
            return;

        }
        //оставить отзыв и счетчик
        if (sp_full.getBoolean("start_feedback", false))

        {

            Оставить_отзыв();

        }
        (timer = new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 1000);
        //покупки
        if (!BillingProcessor.isIabServiceAvailable(this)) {

            // Only a warning. The billing processor below is created either way.
            Toast.makeText(getApplicationContext(),"You need to update Google Play",Toast.LENGTH_LONG).show();
        }
        // A finished purchase and a billing error both call recreate(), so onCreate runs again and
        // rewrites "prew_ads" from the new purchase state.
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID,new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                recreate();
            }
            @Override
            public void onPurchaseHistoryRestored() {
            }
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                try{
                    Toast.makeText(getApplicationContext(), "Error buy: " + errorCode,Toast.LENGTH_LONG).show();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                recreate();
            }
            @Override
            public void onBillingInitialized() {

                readyToPurchase = true;
            }

        });
        // The purchase flag sets "prew_ads": purchased writes false (no ads), not purchased writes
        // true. The check at 140 and the interstitial dialogs read this key.
        final boolean purchase = bp.isPurchased(PRODUCT_ID);
        Log.e("Проверка покупки", String.valueOf(purchase));
        if (purchase) {
            sp_full.edit().putBoolean("prew_ads", false).apply();
            // "start" defaults to true, so the activation toast appears only the first time a
            // purchase is seen.
            if (sp_full.getBoolean("start",true)){
                Toast.makeText(getApplicationContext(), "Pro version activated",Toast.LENGTH_LONG).show();
                sp_full.edit().putBoolean("start",false).apply();
            }

        } else {
            sp_full.edit().putBoolean("prew_ads", true).apply();
        }
        //обновить плей маркет
        Обновить_Google_Play();
        //загрузка рекламы
        if (sp_full.getBoolean("prew_ads", true))

        {
            загрузка_рекламы();
        }
        //диалог сухого кашля
        if (sp_full.getBoolean("prew_view_cough", true)) {
            Диалог_кашля();
            sp_full.edit().putBoolean("prew_view_cough", false).apply();
        }
        //проигрывание кашля
        if (sp_full.getBoolean("cough", true)) {
            Кашель();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Arms the review request for the next onCreate.
        sp_full.edit().putBoolean("start_feedback", true).apply();
    }

    /**
     * Checks the store for a flexible update and starts it when one is available. Once the
     * download reaches DOWNLOADED, a snackbar with the update_ok text offers to finish the
     * install. A failed check is ignored.
     */
    private void Обновить_Google_Play() {
        final UpdateManager updateManager = new UpdateManager.Builder()
                .setActivity(this)
                .setUpdateType(UpdateType.FLEXIBLE)
                .create();
        updateManager.setUpdateListener(new UpdateListener() {
            @Override
            public void onUpdateChecked(AppUpdateInfo appUpdateInfo, boolean updateAvailable) {
                if (updateAvailable) {
                    updateManager.update(appUpdateInfo);
                }
            }
            @Override
            public void onUpdateState(InstallState installState, long bytesDownloaded, long totalBytesToDownload) {
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    updateManager.showSnackBarForCompleteUpdate(
                            getString(R.string.update_ok),
                            ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                }
            }
            @Override
            public void onUpdateCheckFailure(Exception exception) {
            }
        });
        updateManager.checkUpdate();
    }
    @Override
    protected void onDestroy() {
        // Released before super.onDestroy(). bp and timer are null only if onCreate left before
        // creating them.
        if (bp != null)
            bp.release();
        if (timer != null)
            timer.cancel();
        super.onDestroy();
        Log.i("aaa","Сработал onDestroy");
    }
    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of using the default back handling.
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        getMenuInflater().inflate(R.menu.main_activity_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }
    //меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_settings:
                Intent barmenu = new Intent(this, SettingActivity.class);
                startActivity(barmenu);
                // The settings screen replaces this activity rather than stacking on top of it.
                finish();

                return true;
            case R.id.menu_pro:
                Dialog_ADS();
                return true;
            case R.id.menu_share:
                super.onStart();
                // распарсиваем полученную дату
                Date widget_time = new Date(getSharedPreferences("widget_pref", MODE_PRIVATE).getLong("widget_time_", 0));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(widget_time);
                // d is the whole hours since the stored "widget_time_" value (0 when it is
                // missing). For example, d = 50 gives 50 / 24 = 2 days and 50 % 24 = 2 hours for
                // the share string.
                long d = (Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis()) / (60 * 60 * 1000);
                String formatString=getString(R.string.share) ;
                String out = String.format(formatString, d / (24), (d % 24) % 24);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("message/rfc822");
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, out);
                startActivity(share);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //диалог кашля
    public void Диалог_кашля() {
        AlertDialog.Builder dialog_cough = new AlertDialog.Builder(this);
        dialog_cough.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                sp_full.edit().putBoolean("cough", false).apply();

            }
        });
        dialog_cough.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                sp_full.edit().putBoolean("cough", true).apply();

            }
        });
        AlertDialog dialog_cough_show = dialog_cough.create();
        dialog_cough_show.setTitle(getString(R.string.app_name));
        dialog_cough_show.setMessage(getString(R.string.cough));
        dialog_cough_show.show();
    }

    public void Кашель() {
        // The player releases itself when playback completes, so no field keeps it.
        MediaPlayer cough = MediaPlayer.create(this, R.raw.cough);
        cough.setOnCompletionListener(MediaPlayer::release);
        cough.start();
    }

    //оставить отзыв
    private void Оставить_отзыв() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        // The flow has finished.
                        Log.d("test", "In-app review returned.");
                    });
                }
            } catch (Exception ex) {
            }
        });

    }

    /**
     * The cancel button shows the interstitial only when "prew_ads" is true and loading has
     * already stored an ad. Otherwise it only logs.
     */
    public void Dialog(View view) {
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
        dialog1.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                if (sp_full.getBoolean("prew_ads", true)) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(MainActivity.this);
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                    }
                }
            }
        });
        AlertDialog dialog = dialog1.create();
        dialog.setTitle(getString(R.string.dialog_title1));
        dialog.setMessage(getString(R.string.title3_1_1));
        dialog.show();
    }


    //диалоги в которые вставлен layout
    public void Dialog_Main(View view) {
        AlertDialog.Builder dialog_main = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the dialog supplies its own container.
        dialog_main.setView(inflater.inflate(R.layout.dialog_health, null));
        dialog_main.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                if (sp_full.getBoolean("prew_ads", true)) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(MainActivity.this);
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                    }
                }
            }
        });
        AlertDialog dialog = dialog_main.create();
        dialog.setTitle(getString(R.string.title));
        dialog.show();
    }

    /**
     * Each button starts a purchase through bp. A completed purchase comes back through
     * onProductPurchased, which recreates the activity. The neutral button only closes the dialog.
     */
    public void Dialog_ADS() {
        AlertDialog.Builder dialog_full = new AlertDialog.Builder(this);
        boolean ads_flag = sp_full.getBoolean("prew_ads", true);
        // the "remove ads" purchase button is disabled
        ads_flag = false;
        if (ads_flag){
            dialog_full.setPositiveButton(R.string.ads_off, (dialog, which) -> {
                bp.purchase(MainActivity.this, PRODUCT_ID);
            });}
        dialog_full.setNegativeButton(R.string.coffee, (dialog, which) -> {
            bp.purchase(MainActivity.this, PRODUCT_ID_COFFEE);
        });
        dialog_full.setNeutralButton(R.string.dialog_cancel, (dialog, which) -> {
        });
        final AlertDialog dialog = dialog_full.create();
        dialog.setTitle(getString(R.string.ads_off));
        dialog.setMessage(getString(R.string.ads_title));
        dialog.show();
    }
    //таймер
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            death++;
            try {
                Date widget_time = new Date(getSharedPreferences("widget_pref", MODE_PRIVATE).getLong("widget_time_", 0));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(widget_time);
                double differ= (Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis()) / 1000;
                differ=differ/6;
                // findViewById returns null when no view with this id is in the current hierarchy.
                // The NullPointerException is then caught and that tick is dropped.
                TextView secnsTextView = findViewById(R.id.death);
                secnsTextView.setText(String.format(getString(R.string.rat), (differ)));
            } catch (NullPointerException ex)
            { }

        }
    };
    //отсчет
    private int death=0;
    private Timer timer;
    private void TimerMethod() {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);

    }
    //вызов и загружка рекламмы
    public void загрузка_рекламы() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        InterstitialAd.load(this, getString(R.string.ads_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                mInterstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

        });

    }
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String MERCHANT_ID = null;
    private static final String PRODUCT_ID = "com.dravevia.nosmoking.pro";
    private static final String PRODUCT_ID_COFFEE = "com.dravevia.nosmoking.coffee";
    private boolean readyToPurchase = false;
    private ConsentForm form;
    private BillingProcessor bp;
    private AdView mAdView;
    /**
     * Stays null until the load callback succeeds, so any reader must check for null first.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Assigned at the start of onCreate, before any other method reads it.
     */
    SharedPreferences sp_full;
}

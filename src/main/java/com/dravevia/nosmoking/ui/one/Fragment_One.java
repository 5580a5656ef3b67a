/*
 * Builds a quit-smoking progress screen from values stored in the "widget_pref" shared
 * preferences. onCreateView inflates the layout, measures the time since the stored quit time, and
 * derives running totals of money saved and of cigarettes, tar and nicotine avoided. It writes
 * these totals into text views in a thin typeface. A picture and a wave level are chosen by the
 * number of whole days elapsed. No figures are written unless price, pack count and currency are
 * all stored, and a parse failure or a null reference ends in a toast while the partly filled
 * layout is still returned.
 */
package com.dravevia.nosmoking.ui.one;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dravevia.nosmoking.R;
import com.dravevia.nosmoking.widget_config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.itangqi.waveloadingview.WaveLoadingView;

public class Fragment_One extends Fragment {

    /**
     * Shared by every instance; the pattern takes the default locale when the class loads, so
     * month names follow that locale.
     */
    private static SimpleDateFormat formatter1 = new SimpleDateFormat("d MMM yyyy HH:mm");
    /**
     * This field and mWaveLoadingView are assigned only inside the branch that needs price, pack
     * count and currency; otherwise they stay null.
     */
    ImageView leg;
    WaveLoadingView mWaveLoadingView;
    private OneViewModel oneViewModel;

    /**
     * Figures are computed once each time the view is created, and nothing in this method
     * refreshes them while the screen stays open.
     */
    @SuppressLint({"SetTextI18n", "StringFormatMatches"})
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        oneViewModel =
                ViewModelProviders.of(this).get(OneViewModel.class);
        View root = inflater.inflate(R.layout.fragment_one, container, false);
        SharedPreferences prefs;
        try {
            // If getActivity() returns null, this call throws NullPointerException, and the catch
            // below turns it into a toast.
            prefs = getActivity().getSharedPreferences(widget_config.WIDGET_PREF, Context.MODE_PRIVATE);
            // A missing quit time reads as 0, the epoch, so every elapsed figure then counts from
            // the epoch.
            Date dateTime1 = new Date(prefs.getLong(widget_config.WIDGET_TIME, 0));
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(dateTime1);
            Calendar cal2 = Calendar.getInstance();
            // The long difference is divided as an integer before it is widened, so accum holds
            // whole seconds: 1500 ms gives 1.0.
            double accum = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / 1000;
            long min = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / 60000;
            // Whole hours, truncated, so 90 minutes gives 1; every per-hour total below uses this
            // value and so grows in hourly steps. A quit time in the future makes it negative.
            long hours = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (60 * 60000);
            // Whole days, truncated, so 30.9 days counts as 30 and still falls in the first
            // picture band.
            long days = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 60 * 60000);
            // Days are taken from hours / 24 so they agree with the remainder shown beside them,
            // e.g. 50 hours gives 2 days and 2 hours. The second % 24 changes nothing.
            String dateString1 = String.format(getString(R.string.smoke), hours / 24, (hours % 24) % 24);
            String dateString2 = formatter1.format(dateTime1);
            // Load a typeface from your assets folder.
            Typeface fontText = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Thin.ttf");
            // Only price and pack size are checked for presence; a missing smoke, resin, nicotine
            // or weight value reaches Long.parseLong or Double.parseDouble as null and ends in the
            // handler below.
            if ((prefs.getString(widget_config.WIDGET_PRICE, null) != null) && (prefs.getString(widget_config.WIDGET_NUMBER, null) != null)) {
                // Non-numeric text makes either parse throw NumberFormatException, which the catch
                // below handles.
                double price = Double.parseDouble(prefs.getString(widget_config.WIDGET_PRICE, null));
                long number = Long.parseLong(prefs.getString(widget_config.WIDGET_NUMBER, null));
                long smoke = Long.parseLong(prefs.getString(widget_config.WIDGET_SMOKE, null));
                long resin = Long.parseLong(prefs.getString(widget_config.WIDGET_RESIN, null));
                double nicotine = Double.parseDouble(prefs.getString(widget_config.WIDGET_NICOTINE, null));
                long weight = Long.parseLong(prefs.getString(widget_config.WIDGET_WEIGHT, null));
                String currency = prefs.getString(widget_config.WIDGET_CURRENCY, null);
                double EconomyHour;
                double EconomyValue;
                double EconomyValue1;

                // Without a stored currency, no view is filled, even when every number above
                // parsed.
                if (currency != null) {
                    // Price over pack count, times WIDGET_SMOKE, spread over 24 hours, times whole
                    // hours: price 100, pack 20, smoke 20 and 48 hours give 100/20*20/24*48 = 200.
                    // A pack count of 0 gives Infinity here rather than an exception, because the
                    // division is in double.
                    EconomyHour = ((double) smoke * price / (double) number / 24) * hours;
                    // smoke is cast before the division by 24, so no integer truncation happens:
                    // 20 over 48 hours gives 40.0.
                    EconomyValue = (double) smoke / 24 * hours;
                    String EconomyD = String.format(getString(R.string.econ), EconomyHour);
                    String EconomyW = String.format(getString(R.string.nosmoke), EconomyValue);
                    // Uses the same hourly scaling as the cigarette count, multiplied by
                    // WIDGET_RESIN.
                    double TarEconomyValue = (double) resin * (double) smoke / 24 * hours;
                    String TarEconomyW = String.format(getString(R.string.tar), TarEconomyValue);
                    EconomyValue1 = nicotine * (double) smoke / 24 * hours;
                    String EconomyNic = String.format(getString(R.string.nic), EconomyValue1);
                    // Daily cost, from which the month and year figures are 30 and 365 multiples:
                    // price 100, pack 20, smoke 20 give m = 100, 3000 and 36500.
                    double m = (price / number * smoke);
                    String EconomyMonth = String.format(getString(R.string.econ), m * 30);
                    String EconomyYears = String.format(getString(R.string.econ), m * 365);
                    // weight * 0.9 is a double, so a weight of 0 yields Infinity, or NaN when no
                    // nicotine has accumulated, instead of throwing.
                    String Lethal = String.format(getString(R.string.title3_2), EconomyValue1 / (weight * 0.9));
                    // The length and mass figures scale the avoided-cigarette count by fixed
                    // factors; the floor figure divides the length by 3.
                    double cig_length = 0.06 * EconomyValue;
                    String meter = String.format(getString(R.string.meter1), cig_length);
                    String floor = String.format(getString(R.string.floor1), cig_length / 3);
                    String kg = String.format(getString(R.string.kg), EconomyValue * 0.9 / 1000);
                    // The nicotine total is divided by three fixed divisors, and all three results
                    // use the same rat format string.
                    String rat = String.format(getString(R.string.rat), EconomyValue1 / 15);
                    String donkey = String.format(getString(R.string.rat), EconomyValue1 / 102);
                    String horse = String.format(getString(R.string.rat), EconomyValue1 / 420);

                    //создаём переменные
                    TextView title_income1 = root.findViewById(R.id.textView5);
                    // If fragment_one lacks any of these IDs, findViewById returns null and the
                    // first call on that view throws NullPointerException; the catch handles it,
                    // and views set earlier keep their text.
                    TextView title_number1 = root.findViewById(R.id.textView13);
                    TextView title_smoke1 = root.findViewById(R.id.textView14);
                    TextView title_price1 = root.findViewById(R.id.textView15);
                    TextView title_resin1 = root.findViewById(R.id.textView16);
                    TextView title_nic1 = root.findViewById(R.id.textView17);
                    TextView income_month = root.findViewById(R.id.textView18);
                    TextView income_time = root.findViewById(R.id.textView19);
                    TextView income_year = root.findViewById(R.id.textView20);
                    TextView income_perdan = root.findViewById(R.id.textView21);
                    TextView income_klient1 = root.findViewById(R.id.textView22);
                    TextView income_value_2 = root.findViewById(R.id.textView23);
                    TextView income_value_klient2 = root.findViewById(R.id.textView24);
                    TextView title_meters = root.findViewById(R.id.textView26);
                    TextView floors = root.findViewById(R.id.textView28);
                    TextView meters = root.findViewById(R.id.textView29);
                    TextView floors1 = root.findViewById(R.id.textView30);
                    TextView title2 = root.findViewById(R.id.textView31);
                    TextView quit_date_item = root.findViewById(R.id.textView1);
                    TextView elapsed_item = root.findViewById(R.id.textView2);
                    TextView money_item = root.findViewById(R.id.textView3);
                    TextView nosmoke_item = root.findViewById(R.id.textView8);
                    TextView tar_item = root.findViewById(R.id.textView9);
                    TextView nicotine_item = root.findViewById(R.id.textView12);
                    TextView count = root.findViewById(R.id.textView6);
                    TextView title_ves = root.findViewById(R.id.title_ves);
                    TextView ves = root.findViewById(R.id.ves);
                    TextView animals = root.findViewById(R.id.animals);
                    TextView rat_title = root.findViewById(R.id.rat_title);
                    TextView donkey_title = root.findViewById(R.id.donkey_title);
                    TextView horse_title = root.findViewById(R.id.horse_title);
                    TextView rat1 = root.findViewById(R.id.rat);
                    TextView donkey1 = root.findViewById(R.id.donkey);
                    TextView horse1 = root.findViewById(R.id.horse);
                    TextView title_death = root.findViewById(R.id.title_death);
                    TextView death = root.findViewById(R.id.death);
                    TextView people = root.findViewById(R.id.people);
                    // Elapsed whole seconds divided by 6.0, formatted with the rat string.
                    death.setText(String.format(getString(R.string.rat), accum / 6.0));
                    meters.setText(meter);
                    title2.setText(floor);
                    death.setTypeface(fontText);
                    title_death.setTypeface(fontText);
                    people.setTypeface(fontText);
                    ves.setText(kg);
                    rat1.setText(rat);
                    donkey1.setText(donkey);
                    horse1.setText(horse);
                    TextView tv_left = root.findViewById(R.id.tv_left);
                    TextView tv_right = root.findViewById(R.id.tv_right);
                    ImageView szg_left = root.findViewById(R.id.imageView);
                    ImageView szg_right = root.findViewById(R.id.imageView1);
                    mWaveLoadingView = root.findViewById(R.id.vol_wave);
                    leg = root.findViewById(R.id.leg);
                    tv_left.setTypeface(fontText);
                    tv_right.setTypeface(fontText);
                    title_income1.setTypeface(fontText);
                    title_number1.setTypeface(fontText);
                    title_smoke1.setTypeface(fontText);
                    title_price1.setTypeface(fontText);
                    title_resin1.setTypeface(fontText);
                    title_nic1.setTypeface(fontText);
                    income_month.setTypeface(fontText);
                    income_time.setTypeface(fontText);
                    income_year.setTypeface(fontText);
                    income_perdan.setTypeface(fontText);
                    income_klient1.setTypeface(fontText);
                    income_value_2.setTypeface(fontText);
                    income_value_klient2.setTypeface(fontText);
                    title_meters.setTypeface(fontText);
                    floors.setTypeface(fontText);
                    meters.setTypeface(fontText);
                    floors1.setTypeface(fontText);
                    title2.setTypeface(fontText);
                    quit_date_item.setTypeface(fontText);
                    elapsed_item.setTypeface(fontText);
                    money_item.setTypeface(fontText);
                    nosmoke_item.setTypeface(fontText);
                    tar_item.setTypeface(fontText);
                    nicotine_item.setTypeface(fontText);
                    count.setTypeface(fontText);
                    title_ves.setTypeface(fontText);
                    ves.setTypeface(fontText);
                    animals.setTypeface(fontText);
                    rat_title.setTypeface(fontText);
                    donkey_title.setTypeface(fontText);
                    horse_title.setTypeface(fontText);
                    rat1.setTypeface(fontText);
                    donkey1.setTypeface(fontText);
                    horse1.setTypeface(fontText);
                    quit_date_item.setText(dateString2);
                    elapsed_item.setText(dateString1);

                    // The currency string is appended after the formatted amount, here and for the
                    // month and year totals.
                    money_item.setText(EconomyD + currency);
                    nosmoke_item.setText(EconomyW);
                    tar_item.setText(TarEconomyW);
                    nicotine_item.setText(EconomyNic);
                    income_value_2.setText(Lethal);
                    income_month.setText(EconomyMonth + currency);
                    income_year.setText(EconomyYears + currency);

                    mWaveLoadingView.setShapeType(WaveLoadingView.ShapeType.RECTANGLE);
                    mWaveLoadingView.setAmplitudeRatio(60); // задаем амплитуду
                    mWaveLoadingView.setAnimDuration(3000); // анимация заполнения
                    // The picture and wave level depend on the number of days without smoking
                    if (days <= 30) {
                        // Bands by whole days are 0–30, 31–90, 91–150, 151–230, then 231 and up;
                        // every band through 230 sets wave level 15. Negative days from a future
                        // quit time land in this first band.
                        Log.e("test", "0 картинка");
                        leg.setImageResource(R.drawable.leg0);
                        mWaveLoadingView.setProgressValue(15);
                    } else if (days <= 90) {
                        Log.e("test", "1 картинка");
                        leg.setImageResource(R.drawable.leg1);
                        mWaveLoadingView.setProgressValue(15);

                    } else if (days <= 150) {
                        leg.setImageResource(R.drawable.leg2);
                        Log.e("test", "2 картинка");
                        mWaveLoadingView.setProgressValue(15);

                    } else if (days <= 230) {
                        leg.setImageResource(R.drawable.leg3);
                        Log.e("test", "3 картинка");
                        mWaveLoadingView.setProgressValue(15);
                    } else if (days >= 231) {
                        // Because days is a long, this test holds for every value left after the
                        // 230 band; this band lowers the wave to -10 and hides both side texts and
                        // both side images.
                        Log.e("test", "4 картинка");
                        leg.setImageResource(R.drawable.leg4);
                        mWaveLoadingView.setProgressValue(-10);
                        tv_left.setVisibility(View.GONE);
                        tv_right.setVisibility(View.GONE);
                        szg_left.setVisibility(View.GONE);
                        szg_right.setVisibility(View.GONE);
                    }
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            // Both exception types from anywhere in the block land here; the toast replaces
            // nothing already set, and the layout is still returned below.
            Toast.makeText(getContext(), getString(R.string.Information_title), Toast.LENGTH_LONG).show();
        }

        return root;
    }
}

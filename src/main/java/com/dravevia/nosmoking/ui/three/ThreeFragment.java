/*
 * Builds a screen of running totals from values stored elsewhere in the app under the
 * "widget_pref" preferences. onCreateView inflates the layout, then reads the price, pack size,
 * years, weight, nicotine, "widget_smoke_" count and currency strings, and parses them. From these
 * it derives ten figures, each built on years × 365 × the smoke count, formats each one through a
 * string resource and writes it into a TextView. It then gives every text view one asset font. If
 * a key is missing, an early return or a parse exception caught at the end returns the layout with
 * its inflated text unchanged.
 */
package com.dravevia.nosmoking.ui.three;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dravevia.nosmoking.R;

import java.util.Calendar;
import java.util.Date;

public class ThreeFragment extends Fragment {

    private ThreeViewModel threeViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        threeViewModel = ViewModelProviders.of(this).get(ThreeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_three, container, false);

        String pack_number=null;
        Date date;
        Typeface font=null;
        try{
            SharedPreferences sPref = getActivity().getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

            Calendar cal = Calendar.getInstance();
            date = new Date(sPref.getLong("widget_time_", 0));
            cal.setTime(date);

            font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Thin.ttf");

            long years, smoke,package_number; double weight,cs_price,avg, days_to_years, nicotine;

            // The pack size is read as a separate step because it is null-checked together with
            // the price and is then parsed later.
            pack_number=sPref.getString("widget_number_", null);
            // When the price or the pack size was never saved, this returns before any text or
            // font is set.
            if (sPref.getString("widget_price_", null)==null || pack_number==null) return root;

            // A missing "widget_years_", "widget_weight_", "widget_smoke_" or "widget_nicotine_"
            // hands null to the parser, which throws NumberFormatException (NullPointerException
            // for nicotine); the catch below swallows it and the view stays unfilled.
            years=Long.parseLong(sPref.getString("widget_years_", null));
            // Weight is parsed as a long, so a stored decimal such as "0.5" throws
            // NumberFormatException and the whole fill is abandoned, while price and nicotine
            // accept decimals.
            weight=Long.parseLong(sPref.getString("widget_weight_", null));
            cs_price=Double.parseDouble(sPref.getString("widget_price_", null));
            package_number=Long.parseLong(pack_number);
            smoke=Long.parseLong(sPref.getString("widget_smoke_", null));
            nicotine=Double.parseDouble(sPref.getString("widget_nicotine_", null));
            String currency = sPref.getString("widget_currency_", null);

            // The currency is checked only after all parsing, so a missing currency also returns
            // before any text is set.
            if (currency==null) return root;

            // Example: years 2 and smoke 10 give days_to_years 2.0 and avg 2 × 365.0 × 10 =
            // 7300.0.
            days_to_years=years*1.0; avg=years*365.0*smoke;

            // Each resource pattern must take one floating-point argument, because every figure
            // passed here is a double; an IllegalFormatException is not caught by the handler
            // below.
            String title3 = String.format(getString(R.string.title3), days_to_years);
            String nosmoke = String.format(getString(R.string.nosmoke), avg);
            // Because avg is a double, a pack size of 0 gives Infinity, or NaN when avg is 0,
            // rather than throwing. Example: 7300 / 20 = 365 packs, and at price 5.0 the next line
            // gives 1825.0.
            String packs = String.format(getString(R.string.packs), avg/package_number);
            String econ3 = String.format(getString(R.string.econ3), (avg/package_number)*cs_price);
            // With avg 7300 this gives 6.57, the next line gives 511.0 and the line after gives
            // about 20.28.
            String kg = String.format(getString(R.string.kg), (avg*0.9)/1000);
            String meter = String.format(getString(R.string.meter), (avg*7.0)/100);
            String time = String.format(getString(R.string.time), (avg*4.0)/1440);
            // With avg 7300, nicotine 1.0 and weight 70, this gives 7300 / 63 ≈ 115.87. A weight
            // of 0 gives Infinity, not an exception.
            String title3_2_2 = String.format(getString(R.string.title3_2_2), (avg*nicotine)/(weight*0.9));

            // smoke × years is multiplied as a long and then divided as a double, so 10 × 2 / 20.0
            // = 1.0 and is not truncated.
            String index = String.format(getString(R.string.index), (smoke*years/20.0));
            // This is the value shown by the meter line divided by 3: for avg 7300, 511 / 3 ≈
            // 170.33.
            String floor = String.format(getString(R.string.floor), (7.0*avg/100)/3);

            //Инициализируем TextView
            TextView title_3 = root.findViewById(R.id.textView0);
            TextView nosmoke_3 = root.findViewById(R.id.textView1);
            TextView packs_3 = root.findViewById(R.id.textView2);
            TextView econ3_3 = root.findViewById(R.id.textView3);
            TextView kg_3 = root.findViewById(R.id.textView4);
            TextView meter_3 = root.findViewById(R.id.textView6);
            TextView time_3 = root.findViewById(R.id.textView7);
            TextView title3_2_2_3 = root.findViewById(R.id.textView8);
            TextView index_3 = root.findViewById(R.id.textView9);
            TextView floor_3 = root.findViewById(R.id.textView19);
            // This view and the ones up to the list's end get only the font below, so their text
            // is whatever the layout defines.
            TextView hold_3 = root.findViewById(R.id.textView10);
            TextView fresh_3 = root.findViewById(R.id.textView11);
            TextView body_3 = root.findViewById(R.id.textView12);
            TextView energy_3 = root.findViewById(R.id.textView13);
            TextView soft_3 = root.findViewById(R.id.textView5);
            TextView sea_3 = root.findViewById(R.id.textView14);
            TextView face_3 = root.findViewById(R.id.textView15);
            TextView sport_3 = root.findViewById(R.id.textView16);
            TextView heart_3 = root.findViewById(R.id.textView17);
            TextView temp_3 = root.findViewById(R.id.textView18);
            TextView yellow_3 = root.findViewById(R.id.textView20);

            //Устанавливаем данные в TextView
            title_3.setText(title3);
            nosmoke_3.setText(nosmoke);
            packs_3.setText(packs);
            // The currency string is joined directly after the formatted amount with no separator,
            // for example "1825.00" + currency.
            econ3_3.setText(econ3+currency);
            kg_3.setText(kg);
            meter_3.setText(meter);
            time_3.setText(time);
            title3_2_2_3.setText(title3_2_2);
            index_3.setText(index);
            floor_3.setText(floor);

            //Устанавливаем шрифт для TextView
            nosmoke_3.setTypeface(font);
            packs_3.setTypeface(font);
            econ3_3.setTypeface(font);
            kg_3.setTypeface(font);
            meter_3.setTypeface(font);
            time_3.setTypeface(font);
            title3_2_2_3.setTypeface(font);
            index_3.setTypeface(font);
            floor_3.setTypeface(font);
            title_3.setTypeface(font);
            soft_3.setTypeface(font);
            hold_3.setTypeface(font);
            fresh_3.setTypeface(font);
            body_3.setTypeface(font);
            energy_3.setTypeface(font);
            sea_3.setTypeface(font);
            face_3.setTypeface(font);
            sport_3.setTypeface(font);
            heart_3.setTypeface(font);
            temp_3.setTypeface(font);
            yellow_3.setTypeface(font);

        }catch (NumberFormatException | NullPointerException e) {

        }

        // The same root is returned whether the fill finished, returned early or was stopped by a
        // caught exception.
        return root;
    }

}

/*
 * Shows how much time has passed since the moment stored under "widget_time_" in "widget_pref", as
 * progress on ten SeekArc dials that cannot be touched. onCreateView inflates the layout and
 * computes the elapsed milliseconds from the stored time to now. It reduces that span to whole
 * hours and whole days, sets hours on three arcs and days on seven, and blocks touch input on each
 * arc. The text views here only receive fonts; their text comes from the layout.
 */
package com.dravevia.nosmoking.ui.two;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.triggertrap.seekarc.SeekArc;
import com.dravevia.nosmoking.R;

import java.util.Calendar;
import java.util.Date;

public class Fragment_Two extends Fragment
        {
    private TwoViewModel twoViewModel;

    ProgressBar myProgressBar;
    ProgressBar myProgressBar2;
    ProgressBar myProgressBar3;
    ProgressBar myProgressBar4;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        twoViewModel = ViewModelProviders.of(this).get(TwoViewModel.class);
        View root = inflater.inflate(R.layout.fragment_two, container, false);

        Date date;
        long difference,days,hours;


        try{
            //Получаем дату отказа
            SharedPreferences sPref = getActivity().getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
            // A missing key defaults to 0, the Unix epoch, so the dials would then show the whole
            // span since the epoch.
            date = new Date(sPref.getLong("widget_time_", 0));

            //Задаем дату отказа в календарь
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            //Задаем шрифты для TextView
            Typeface font_bold_2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Light.ttf");
            Typeface font_2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Thin.ttf");

            //Получаем разницу между текущим временем и временем отказа
            Calendar calendar=Calendar.getInstance();
            // If the stored time lies in the future, the difference is negative, and the divisions
            // below truncate toward zero, so -30 hours gives days 0 and hours -30.
            difference=calendar.getTimeInMillis()-cal.getTimeInMillis();
            // The divisor 24*60*60*1000 = 86,400,000 fits in an int. Example: 50.5 hours elapsed
            // is 181,800,000 ms, which gives days 2 and, on the next line, hours 50.
            days=difference/(24*60*60*1000);
            // This is the total number of elapsed hours, not the hours left over after whole days,
            // so it is about 24 times the days value.
            hours=difference/(60*60*1000);

            //Инициализируем TextView
            TextView title_2 = root.findViewById(R.id.textView1);
            TextView circles_2 = root.findViewById(R.id.textView2);
            TextView days_2 = root.findViewById(R.id.textView3);
            TextView hours_2 = root.findViewById(R.id.textView4);
            TextView minutes_2 = root.findViewById(R.id.textView5);
            TextView seconds_2 = root.findViewById(R.id.textView6);
            TextView title_w = root.findViewById(R.id.textView7);
            TextView days_w = root.findViewById(R.id.textView8);
            TextView hours_w = root.findViewById(R.id.textView9);
            TextView minutes_w = root.findViewById(R.id.textView10);
            TextView seconds_w = root.findViewById(R.id.textView11);

            //Устанавливаем шрифты для TextView
            title_2.setTypeface(font_2);
            circles_2.setTypeface(font_bold_2);
            days_2.setTypeface(font_bold_2);
            hours_2.setTypeface(font_bold_2);
            minutes_2.setTypeface(font_bold_2);
            seconds_2.setTypeface(font_bold_2);
            title_w.setTypeface(font_bold_2);
            days_w.setTypeface(font_bold_2);
            hours_w.setTypeface(font_bold_2);
            minutes_w.setTypeface(font_bold_2);
            seconds_w.setTypeface(font_bold_2);

            //Устанавливаем значения прогресса для круглых элементов
            SeekArc seek = root.findViewById(R.id.seekArc2);
            seek.setProgress((int) hours);
            // Returning true consumes every touch event, so the arc's own touch handling never
            // runs and the user cannot drag the progress.
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // The same local variable is reused for each arc, and each arc gets its own listener
            // instance that consumes touches in the same way.
            seek = root.findViewById(R.id.seekArc3);
            seek.setProgress((int) hours);
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            seek = root.findViewById(R.id.seekArc4);
            seek.setProgress((int) hours);
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // From this arc through seekArc11, seven arcs show whole days instead of hours.
            seek = root.findViewById(R.id.seekArc5);
            seek.setProgress((int) days);
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            seek = root.findViewById(R.id.seekArc6);
            seek.setProgress((int) days);
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            seek = root.findViewById(R.id.seekArc7);
            seek.setProgress((int) days);
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            seek = root.findViewById(R.id.seekArc8);
            seek.setProgress((int) days);
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            seek = root.findViewById(R.id.seekArc9);
            seek.setProgress((int) days);
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            seek = root.findViewById(R.id.seekArc10);
            seek.setProgress((int) days);
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            seek = root.findViewById(R.id.seekArc11);
            seek.setProgress((int) days);
            seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }catch (NumberFormatException e) {

        }

        // The root is returned whether or not every arc and font was set.
        return root;
    }

}

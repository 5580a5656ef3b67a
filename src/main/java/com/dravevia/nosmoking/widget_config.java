/*
 * Holds the shared-preferences file name and the key strings for the quit-smoking values;
 * Fragment_One reads its figures with these constants. Every key except the file name ends in an
 * underscore.
 */
package com.dravevia.nosmoking;

import android.app.Activity;

public class widget_config extends Activity {

    /**
     * The file name passed to getSharedPreferences; the constants below are keys within that file.
     */
    public final static String WIDGET_PREF = "widget_pref";
    public static final String WIDGET_TEXT = "widget_text_";
    /**
     * Read with getLong as epoch milliseconds.
     */
    public static final String WIDGET_TIME = "widget_time_";
    /**
     * This key and the other numeric keys must hold strings, because Fragment_One reads them with
     * getString and parses them.
     */
    public final static String WIDGET_PRICE = "widget_price_";        //цена пачки
    public final static String WIDGET_SMOKE = "widget_smoke_";        //количество сигарет в день
    public final static String WIDGET_RESIN = "widget_resin_";  //количество смолы
    public final static String WIDGET_NICOTINE = "widget_nicotine_"; //количество никотина
    public final static String WIDGET_NUMBER = "widget_number_"; //шт в пачке
    public final static String WIDGET_CURRENCY = "widget_currency_"; //валюта
    public final static String WIDGET_WEIGHT = "widget_weight_"; //вес
    public final static String WIDGET_YEARS = "widget_years_"; //возраст
}

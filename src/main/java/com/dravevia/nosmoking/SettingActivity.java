/*
 * Edits the quit-smoking profile that the home-screen widgets read: a quit timestamp, plus price,
 * count, per-day, resin, nicotine, years, weight and currency strings kept in the "widget_pref"
 * preferences. onCreate stores the current time as the quit moment when none is saved. It fills
 * the fields only when all eight string keys exist. The button opens a date-time picker, and its
 * positive button writes the new timestamp. The save menu item and the back key both write every
 * field, call mayreset to refresh the screen and redraw four widget providers, then open
 * MainActivity and finish this screen.
 */
package com.dravevia.nosmoking;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uit.toannguyen.datetimepicker.DateTimePickerDialog;

public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

	public static final String WIDGET_PREF = "editdate";

	/**
	 * Keys in "widget_pref", used without any widget id appended. Widget3_1 reads the time, price,
	 * number, smoke and currency entries through these same constants, so changing a value here
	 * would strand data that was already saved.
	 */
	public final static String WIDGET_TIME = "widget_time_";
	public final static String WIDGET_PRICE = "widget_price_";
	public final static String WIDGET_NUMBER = "widget_number_";
	public final static String WIDGET_SMOKE = "widget_smoke_";
	public final static String WIDGET_RESIN = "widget_resin_";
	public final static String WIDGET_NICOTINE = "widget_nicotine_";
	public final static String WIDGET_YEARS = "widget_years_";
	public final static String WIDGET_WEIGHT = "widget_weight_";
	public final static String WIDGET_CURRENCY = "widget_currency_";

	/**
	 * Kept as a field because GDPR assigns it and the listener built in the same expression calls
	 * form.show() once loading completes.
	 */
	private ConsentForm form;
	TextView textView1;
	/**
	 * The save code maps editText1 through editText7 to price, number, smoke, resin, nicotine,
	 * years and weight in that order, and edit_currency to currency.
	 */
	EditText editText1, editText2, editText3, editText4, editText5, editText6, editText7, edit_currency;
	Button button2;
	/**
	 * Static and shared by every use in this class. It prints the day without a leading zero, an
	 * abbreviated month, the year and 24-hour time in the default locale.
	 */
	private static SimpleDateFormat formatter1 = new SimpleDateFormat("d MMM yyyy HH:mm");
	/**
	 * The "Setting_Format" preferences, separate from "widget_pref". They hold the "prew_ads" flag
	 * that gates the consent flow and the "cough" switch state.
	 */
	SharedPreferences sp_full;
	SwitchCompat sw;
	final String PREFS_NAME = "WIDGET_PRE_TEST";

	@Override public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		sp_full = getSharedPreferences("Setting_Format", Context.MODE_PRIVATE);
		// The consent request runs when "prew_ads" is true or has never been written, because the
		// default is true.
		if(sp_full.getBoolean("prew_ads", true)) {GDPR();}

		// Light is applied to the editable values and the date line, Thin to the labels and the
		// switch.
		Typeface typeface_rob = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Light.ttf");
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Thin.ttf");

		button2 = findViewById(R.id.button2);
		textView1 = findViewById(R.id.textView1);
		TextView textView0 = findViewById(R.id.textView0);
		TextView textView2 = findViewById(R.id.textView2);
		TextView textView3 = findViewById(R.id.textView3);
		TextView textView4 = findViewById(R.id.currency);
		TextView textView5 = findViewById(R.id.textView5);
		TextView textView7 = findViewById(R.id.textView7);
		TextView textView16 = findViewById(R.id.textView16);
		TextView textView17 = findViewById(R.id.textView17);
		TextView textView6 = findViewById(R.id.textView6);
		TextView textView18 = findViewById(R.id.textView18);
		TextView textView10 = findViewById(R.id.textView10);
		TextView textView19 = findViewById(R.id.textView19);
		TextView textView11 = findViewById(R.id.textView11);
		TextView textView20 = findViewById(R.id.textView20);
		TextView textView14 = findViewById(R.id.textView14);
		TextView textView21 = findViewById(R.id.textView21);
		TextView textView15 = findViewById(R.id.textView15);
		TextView transl = findViewById(R.id.transl);
		TextView transl1 = findViewById(R.id.transl1);
		TextView transl2 = findViewById(R.id.transl2);
		TextView transl3 = findViewById(R.id.transl3);
		TextView transl4 = findViewById(R.id.transl4);
		TextView transl5 = findViewById(R.id.transl5);
		TextView transl6 = findViewById(R.id.transl6);
		TextView transl7 = findViewById(R.id.transl7);
		TextView transl8 = findViewById(R.id.transl8);
		TextView transl9 = findViewById(R.id.transl9);
		TextView transl10 = findViewById(R.id.transl10);
		TextView trans20 = findViewById(R.id.trans20);
		TextView trans21 = findViewById(R.id.trans21);
		editText1 = findViewById(R.id.editText1);
		editText2 = findViewById(R.id.editText2);
		editText3 = findViewById(R.id.editText3);
		editText4 = findViewById(R.id.editText4);
		editText5 = findViewById(R.id.editText5);
		editText6 = findViewById(R.id.editText6);
		editText7 = findViewById(R.id.editText7);
		edit_currency = findViewById(R.id.et_currency);

		button2.setOnClickListener(onclick_obj);

		// A stored time of zero or less is treated as unset and replaced with the current moment
		// for display. For example, a missing key gives 0, so the screen shows the time of
		// opening.
		SharedPreferences sp = SettingActivity.this.getSharedPreferences("widget_pref", Activity.MODE_PRIVATE);
		long stored_time = sp.getLong(WIDGET_TIME, 0);
		long time_default = stored_time;
		if(time_default <= 0) {time_default = new Date().getTime();}
		Date date = new Date(time_default);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Only an exact 0 is written back. After that first visit the key is positive and stays
		// fixed until the picker changes it.
		if (stored_time == 0) {
			Editor e = sp.edit();
			e.putLong(WIDGET_TIME, date.getTime());
			e.apply();}
		textView1.setText(getString(R.string.no1) + formatter1.format(date));
		// All eight keys must be present before any field is filled or any typeface applied. On a
		// first run the fields stay empty and keep the layout's fonts. The save paths write all
		// eight together, so they normally appear as a set.
		String pricedef = sp.getString(WIDGET_PRICE, null);
		if(pricedef != null) {
			String numberdef = sp.getString(WIDGET_NUMBER, null);
			if(numberdef != null) {
				String smokedef = sp.getString(WIDGET_SMOKE, null);
				if(smokedef != null) {
					String resindef = sp.getString(WIDGET_RESIN, null);
					if(resindef != null) {
						String nicodef = sp.getString(WIDGET_NICOTINE, null);
						if(nicodef != null) {
							String yearsdef = sp.getString(WIDGET_YEARS, null);
							if(yearsdef != null) {
								String weightdef = sp.getString(WIDGET_WEIGHT, null);
								if(weightdef != null) {
									String currencydef = sp.getString(WIDGET_CURRENCY, null);
									if (currencydef != null) {
										editText1.setText(pricedef);
										editText2.setText(numberdef);
										editText3.setText(smokedef);
										editText4.setText(resindef);
										editText5.setText(nicodef);
										editText6.setText(yearsdef);
										editText7.setText(weightdef);
										edit_currency.setText(currencydef);

										editText1.setTypeface(typeface_rob);
										editText2.setTypeface(typeface_rob);
										editText3.setTypeface(typeface_rob);
										editText4.setTypeface(typeface_rob);
										editText5.setTypeface(typeface_rob);
										editText6.setTypeface(typeface_rob);
										editText7.setTypeface(typeface_rob);

										textView0.setTypeface(typeface);
										textView1.setTypeface(typeface_rob);
										textView2.setTypeface(typeface);
										textView3.setTypeface(typeface);
										textView4.setTypeface(typeface);
										textView5.setTypeface(typeface);
										edit_currency.setTypeface(typeface_rob);
										textView7.setTypeface(typeface);
										textView16.setTypeface(typeface);
										textView17.setTypeface(typeface);
										textView6.setTypeface(typeface);
										textView18.setTypeface(typeface);
										textView10.setTypeface(typeface);
										textView19.setTypeface(typeface);
										textView11.setTypeface(typeface);
										textView20.setTypeface(typeface);
										textView14.setTypeface(typeface);
										textView21.setTypeface(typeface);
										textView15.setTypeface(typeface);
										transl.setTypeface(typeface);
										transl1.setTypeface(typeface);
										transl2.setTypeface(typeface);
										transl3.setTypeface(typeface);
										transl4.setTypeface(typeface);
										transl5.setTypeface(typeface);
										transl6.setTypeface(typeface);
										transl7.setTypeface(typeface);
										transl8.setTypeface(typeface);
										transl9.setTypeface(typeface);
										transl10.setTypeface(typeface);
										trans20.setTypeface(typeface);
										trans21.setTypeface(typeface);
									}
								}
							}
						}
					}
				}
			}
		}

		// The switch defaults to checked when "cough" is absent. The listener is attached after
		// setChecked, so setting the initial state does not trigger a write back to preferences.
		boolean def_cough = sp_full.getBoolean ("cough", true);
		sw = findViewById(R.id.switch_cough);
		sw.setChecked(def_cough);
		sw.setTypeface (typeface);
		sw.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
		// A new editor is taken on each toggle and applied only in the branch for the cough
		// switch, so a button with any other id changes nothing.
		Editor editor_full = sp_full.edit();
			Log.e("ddd", String.valueOf(isChecked));

		switch (buttonView.getId()){
			case (R.id.switch_cough):
				editor_full.putBoolean ("cough", isChecked);
				editor_full.apply ();
				break;
		}
	}

	/**
	 * One listener handles the picker's buttons. The exact class comparison means a dialog of any
	 * other type, a subclass included, is ignored without storing anything.
	 */
	DialogInterface.OnClickListener dialog_onclick = new DialogInterface.OnClickListener() {
												 @Override
												 public void onClick (DialogInterface dialog, int which) {
													 SharedPreferences sp;

													 try {
														 if (dialog.getClass () == DateTimePickerDialog.class) {

															 // HANDLES DateTimePickerDialog

															 if (which != DialogInterface.BUTTON_POSITIVE)
																 return;
															 // The picked date goes through a Calendar and is
															 // stored as epoch milliseconds, which is the form
															 // the widgets read back with getLong.
															 Date date = ((DateTimePickerDialog) dialog).getDate ();
															 sp = SettingActivity.this.getSharedPreferences ("widget_pref", Activity.MODE_PRIVATE);
															 Editor e = sp.edit ();
															 Calendar calendar = Calendar.getInstance ();
															 calendar.setTime (date);
															 e.putLong (WIDGET_TIME, calendar.getTimeInMillis ());
															 e.apply ();
															 // Reading the value back right after apply() works
															 // because apply updates the in-memory preferences at
															 // once, while the disk write happens later.
															 textView1.setText ("" + formatter1.format (sp.getLong (WIDGET_TIME, 0)));
														 }
													 } catch (Exception e) {
														 // Any failure while reading the picker or storing
														 // the value is only logged, and the stored time
														 // stays unchanged.
														 Log.e("SettingActivity", e.getMessage());
													 }
												 }
											 };

	/**
	 * The picker opens at the current time rather than at the stored quit time. Only a positive
	 * button is added, and it is wired to dialog_onclick.
	 */
	public void showReminderPicker () {
		DateTimePickerDialog dialogTab = new DateTimePickerDialog(this);
		dialogTab.setIcon(R.drawable.ic_launcher);
		dialogTab.setDateTime(Calendar.getInstance());
		dialogTab.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.save), dialog_onclick);
		dialogTab.show();
	}

	View.OnClickListener onclick_obj = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			showReminderPicker();
		}
	};

	
	/**
	 * Called after the fields have been saved. It re-reads "widget_pref", redraws the date line
	 * and reloads the fields. Inside the branch where all eight keys are present, it builds each
	 * widget provider directly and calls its onUpdate with the ids of that provider's placed
	 * widgets. For example, Widget3_1 then redraws every instance it has.
	 */
	public void mayreset() {
		SharedPreferences sp = SettingActivity.this.getSharedPreferences("widget_pref", Activity.MODE_PRIVATE);
		Date date = new Date (sp.getLong (WIDGET_TIME, 0));
		Calendar calendar = Calendar.getInstance ();
		calendar.setTime (date);
		textView1.setText (SettingActivity.this.getString (R.string.no1) + formatter1.format (date));
		String pricedef = sp.getString (WIDGET_PRICE, null);
		if (pricedef != null) {
			String numberdef = sp.getString (WIDGET_NUMBER, null);
			if (numberdef != null) {
				String smokedef = sp.getString (WIDGET_SMOKE, null);
				if (smokedef != null) {
					String resindef = sp.getString (WIDGET_RESIN, null);
					if (resindef != null) {
						String nicodef = sp.getString (WIDGET_NICOTINE, null);
						if (nicodef != null) {
							String yearsdef = sp.getString (WIDGET_YEARS, null);
							if (yearsdef != null) {
								String weightdef = sp.getString (WIDGET_WEIGHT, null);
								if (weightdef != null) {
									String currencydef = sp.getString(WIDGET_CURRENCY, null);
									if (currencydef != null) {

										editText1.setText (pricedef);
										editText2.setText (numberdef);
										editText3.setText (smokedef);
										editText4.setText (resindef);
										editText5.setText (nicodef);
										editText6.setText (yearsdef);
										editText7.setText (weightdef);
										edit_currency.setText(currencydef);

										//обновляем виджеты используя id виджетов, находим через AppWidgetManager
										new Widget4_1().onUpdate (this, AppWidgetManager.getInstance (this), AppWidgetManager.getInstance (this.getApplication ()).getAppWidgetIds (new ComponentName (this.getApplication (), Widget4_1.class)));
										new Widget3_1().onUpdate (this, AppWidgetManager.getInstance (this), AppWidgetManager.getInstance (this.getApplication ()).getAppWidgetIds (new ComponentName (this.getApplication (), Widget3_1.class)));
										new Widget_Time4_2 ().onUpdate (this, AppWidgetManager.getInstance (this), AppWidgetManager.getInstance (this.getApplication ()).getAppWidgetIds (new ComponentName (this.getApplication (), Widget_Time4_2.class)));
										new Widget_Time4_2_Black ().onUpdate (this, AppWidgetManager.getInstance (this), AppWidgetManager.getInstance (this.getApplication ()).getAppWidgetIds (new ComponentName (this.getApplication (), Widget_Time4_2_Black.class)));
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Inflates the settings action bar, which holds the translation, licenses and save items.
	 */
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater ();
		inflater.inflate (R.menu.activity_bar_setting, menu);
		return super.onCreateOptionsMenu (menu);
	}

	/**
	 * Handled items return true. Any other id is passed to the superclass.
	 */
	public boolean onOptionsItemSelected (MenuItem menuItem) {
		int itemId = menuItem.getItemId ();
		switch (itemId) {
			case R.id.action_translation:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder (this);
				// The positive button opens the translations page in a viewer. The negative button
				// composes an email instead.
				builder.setPositiveButton (R.string.download, new DialogInterface.OnClickListener () {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://nosmoking.example/translations")));}});
				builder.setNegativeButton (R.string.send, new DialogInterface.OnClickListener () {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intenttranslation = new Intent(Intent.ACTION_SEND);
						// The "message/rfc822" type steers the chooser toward mail apps. The
						// subject is the translation action's own string resource.
						intenttranslation.setType("message/rfc822");
						intenttranslation.putExtra(Intent.EXTRA_SUBJECT, SettingActivity.this.getResources().getString(R.string.action_translation));
						intenttranslation.putExtra(Intent.EXTRA_EMAIL, new String[] { "translations@nosmoking.example" });
						SettingActivity.this.startActivity(Intent.createChooser(intenttranslation, "Send mail in"));
					}});
				AlertDialog alertDialog = builder.create ();
				alertDialog.setTitle (SettingActivity.this.getString(R.string.action_translation));
				alertDialog.setMessage (SettingActivity.this.getString(R.string.title_translation));
				alertDialog.show ();
				break;
			}
			case R.id.action_licenses:
			{
				AlertDialog.Builder alert_licenses = new AlertDialog.Builder (this);
				alert_licenses.setTitle (SettingActivity.this.getString(R.string.app_name));
				android.webkit.WebView wv_licenses = new android.webkit.WebView (this);
				// Shows the licenses page bundled in the app assets.
				wv_licenses.loadUrl ("file:///android_asset/licenses.html");
				wv_licenses.setWebViewClient (new android.webkit.WebViewClient () {
					@Override
					public boolean shouldOverrideUrlLoading (android.webkit.WebView view, String url) {
						// Every link is loaded inside the same WebView, and returning true stops
						// the system from handing the link to an outside browser.
						view.loadUrl (url);
						return true;
					}
				});

				alert_licenses.setView (wv_licenses);
				alert_licenses.setNegativeButton ("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				// Because the dialog cannot be cancelled, the Close button is the only way to
				// dismiss it.
				alert_licenses.setCancelable (false);
				alert_licenses.show ();
				break;
			}
			case R.id.action_save:
			{
				SharedPreferences sp = SettingActivity.this.getSharedPreferences ("widget_pref", Activity.MODE_PRIVATE);
				Editor e = sp.edit ();
				// Field text is stored exactly as typed, with no checks. Empty or non-numeric
				// price, number or smoke values make Widget3_1's parsing throw, and that widget is
				// then left as it was.
				e.putString (WIDGET_PRICE, editText1.getText ().toString ());
				e.putString (WIDGET_NUMBER, editText2.getText ().toString ());
				e.putString (WIDGET_SMOKE, editText3.getText ().toString ());
				e.putString (WIDGET_RESIN, editText4.getText ().toString ());
				e.putString (WIDGET_NICOTINE, editText5.getText ().toString ());
				e.putString (WIDGET_YEARS, editText6.getText ().toString ());
				e.putString (WIDGET_WEIGHT, editText7.getText ().toString ());
				e.putString(WIDGET_CURRENCY, edit_currency.getText().toString());
				e.apply ();
				// Must run after apply(), so that mayreset and the widget refresh see the new
				// in-memory values.
				mayreset();
				// MainActivity is started before finish(), so leaving this screen always lands on
				// the main screen instead of whatever came before it.
				startActivity (new Intent (this, MainActivity.class));
				Toast.makeText (getApplicationContext (), SettingActivity.this.getString (R.string.tost), Toast.LENGTH_LONG).show ();
				finish();
				break;
			}
			default:
				return super.onOptionsItemSelected (menuItem);
		}
		return true;
	}

	/**
	 * The back key repeats the save path of action_save, without the toast. A key added to one of
	 * these paths has to be added to the other as well. Every other key goes to the superclass.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				SharedPreferences sp = SettingActivity.this.getSharedPreferences ("widget_pref", Activity.MODE_PRIVATE);
				Editor e = sp.edit ();
				e.putString (WIDGET_PRICE, editText1.getText ().toString ());
				e.putString (WIDGET_NUMBER, editText2.getText ().toString ());
				e.putString (WIDGET_SMOKE, editText3.getText ().toString ());
				e.putString (WIDGET_RESIN, editText4.getText ().toString ());
				e.putString (WIDGET_NICOTINE, editText5.getText ().toString ());
				e.putString (WIDGET_YEARS, editText6.getText ().toString ());
				e.putString (WIDGET_WEIGHT, editText7.getText ().toString ());
				e.putString(WIDGET_CURRENCY, edit_currency.getText().toString());
				e.apply ();
				mayreset();
				startActivity (new Intent (this, MainActivity.class));
				finish ();
				return true;
		}
		return super.onKeyDown (keyCode, event);
	}

	/**
	 * Asks the consent SDK for the user's status. A form is built only when the request location
	 * is in the EEA or unknown and the status is not PERSONALIZED. A NON_PERSONALIZED status only
	 * creates a local "npa" bundle.
	 */
	public void GDPR() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());

		String[] publisherIds = {"pub-0000000000000000"};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// User's consent status successfully updated.
				if (ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown()
						&& consentStatus != ConsentStatus.PERSONALIZED) {

					if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
						Bundle extras = new Bundle();
						extras.putString("npa", "1");
					} else {
						URL privacyUrl = null;
						try {
							privacyUrl = new URL("https://nosmoking.example/privacy");
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						// The form offers both personalized and non-personalized choices and shows
						// itself from onConsentFormLoaded once loading finishes.
						form = new ConsentForm.Builder(SettingActivity.this, privacyUrl)
												 .withListener(new ConsentFormListener() {
													 @Override
													 public void onConsentFormLoaded() {
														 // Consent form loaded successfully.
														 form.show();
													 }

													 @Override
													 public void onConsentFormOpened() {
														 // Consent form was displayed.
													 }

													 @Override
													 public void onConsentFormClosed(
															 ConsentStatus consentStatus, Boolean userPrefersAdFree) {
														 // Consent form was closed.
														 if(consentStatus == ConsentStatus.NON_PERSONALIZED){
															 Bundle extras = new Bundle();
															 extras.putString("npa", "1");
														 }
													 }

													 @Override
													 public void onConsentFormError(String errorDescription) {
														 // Consent form error.
													 }
												 })
												 .withPersonalizedAdsOption()
												 .withNonPersonalizedAdsOption()
												 .build();

						// Loading is asynchronous, so show() cannot be called here. Load failures
						// and update failures both end in empty callbacks, so the settings screen
						// keeps working without consent.
						form.load();
					}
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
			}
		});
	}
}

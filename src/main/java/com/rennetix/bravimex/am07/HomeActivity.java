/*
 * Builds the start screen from a country and language catalogue read as JSON from external
 * storage, and lets the user pick a country and then one of its languages. onCreate reads the
 * catalogue into json. addItemsOnSpinner sorts it into sortedCountry and wires two chained
 * spinners: picking a country refills the language spinner, and picking a language loads that
 * pair's translation file into the static ChangingTranslations fields and relabels the screen. The
 * chosen locales are saved to default SharedPreferences and restored the next time the spinners
 * are built. onResume starts a background version check when the network is up; when it finishes,
 * the files are reread and the spinners and button listener are rebuilt. The button opens a
 * disclaimer dialog rendered in a WebView, from which IncomeSimulatorActivity can be started.
 */
package com.rennetix.bravimex.am07;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.MessageHelper;
import com.rennetix.bravimex.am07.helpers.SettingsHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;
import com.rennetix.bravimex.am07.model.CountryFile;
import com.rennetix.bravimex.am07.model.LanguageFile;
import com.rennetix.bravimex.am07.widgets.HelpButton;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity-level onItemSelected and onNothingSelected are empty; both spinners get anonymous
 * listeners in addItemsOnSpinner instead.
 */
public class HomeActivity extends Activity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Keys into the catalogue: the top-level "Country" array holds countries, and each country
	 * holds its own "Language" array; TAG_NAME and TAG_LANG_NAME both read the display "name".
	 */
	private static final String TAG_NAME = "name";
	private static final String TAG_SUPPORTED_COUNTRIES = "Country";
	private static final String TAG_SUPPORTED_LANGUAGES = "Language";
	private static final String TAG_LANG_NAME = "name";
	/**
	 * Language locale restored from preferences at the end of addItemsOnSpinner; the country
	 * listener compares each language's locale against it to choose which language to show.
	 */
	String langSelected;
	TextView incomeSimulatorLabel;
	TextView countryLabel;
	TextView languageLabel;
	HelpButton imprint;
	/**
	 * Set to this in onCreate so the nested listeners and the async task can reach preferences,
	 * dialogs and intents without qualifying the outer class.
	 */
	Context mContext;

	/**
	 * Country display names in the same order as sortedCountry, so spinner position i names
	 * sortedCountry entry i; the adapter wraps this list directly.
	 */
	List<String> listCountry = new ArrayList<String>();

	/**
	 * Language names of the currently chosen country, cleared and refilled on every country
	 * selection.
	 */
	List<String> listLanguage = new ArrayList<String>();

	/**
	 * Country array exactly as read from the file, before sorting.
	 */
	JSONArray supportedCountry;
	/**
	 * Whole catalogue; null when readFileFromSdCard failed, which makes addItemsOnSpinner fail at
	 * its first access and fall into its catch.
	 */
	JSONObject json;
	Spinner spinnerSelectCountry;
	Spinner spinnerSelectLang;
	/**
	 * Combined with langLocale into the translation file name, and compared case-insensitively
	 * with "gb" to decide the imprint text.
	 */
	String countryLocale;
	String countryName;
	/**
	 * Language array of the chosen country in name order; the language listener indexes it by
	 * spinner position, so its order must match listLanguage.
	 */
	JSONArray language;
	/**
	 * Starts empty so the restore loop at the end of addItemsOnSpinner runs zero times if the
	 * catalogue never parsed.
	 */
	JSONArray sortedCountry = new JSONArray();
	Locale myLocale;
	String langLocale;
	String languageName;
	/**
	 * Enabled or disabled by the language listener depending on whether the translation file
	 * loaded.
	 */
	Button btnFindIncome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		btnFindIncome = (Button) findViewById(R.id.btn_find_income);
		incomeSimulatorLabel = (TextView) findViewById(R.id.txt_income_simulator_home);
		countryLabel = (TextView) findViewById(R.id.txt_country);
		languageLabel = (TextView) findViewById(R.id.txt_language);
		imprint = (HelpButton) findViewById(R.id.imprint);
		mContext = this;
		// Must be read before addItemsOnSpinner, which takes the country array from json.
		json = readFileFromSdCard("country-language.txt");

		// The spinners are wired before the button listener, whose dialog reads the
		// ChangingTranslations fields filled by a language selection.
		addItemsOnSpinner();

		addListenerOnButton();
	}

	/*
	 * This method reads from SDcard
	 */
	private JSONObject readFileFromSdCard(String fileName) {

		// Stays null on any failure (missing file, unreadable storage, invalid JSON); the alert is
		// shown and callers test the result for null.
		JSONObject jsonObject = null;
		FileInputStream inputStream = null;

		try {
			// Root of the shared external storage; the file is looked up in a fixed folder below
			// it.
			File sdcard = Environment.getExternalStorageDirectory();
			// Files live under an "Bravimex" folder at the root of external storage, e.g.
			// "country-language.txt" or "translation-en-gb.txt".
			File file = new File(sdcard.getAbsolutePath(), "/Bravimex/"
					+ fileName);

			// A missing file throws here and goes straight to the outer catch.
			inputStream = new FileInputStream(file);

			try {
				FileChannel fc = inputStream.getChannel();
				// Maps the whole file read-only into memory, from offset 0 for the channel's full
				// size, so the content is decoded in one pass.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
						fc.size());

				// Bytes are decoded with the platform default charset.
				String jString = Charset.defaultCharset().decode(bb).toString();

				// The content must be one JSON object; a top-level array or any other text throws
				// JSONException.
				jsonObject = new JSONObject(jString);

			} finally {
				// The stream is closed even when mapping or parsing throws; the exception still
				// reaches the outer catch and the alert.
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showAlert("Exception while reading from Sdcard");
		}
		return jsonObject;
	}

	/**
	 * Shows a cancelable message with a single OK button that only dismisses it.
	 */
	private void showAlert(String alertString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(alertString);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	// add items into spinner dynamically
	private void addItemsOnSpinner() {

		// A failure anywhere in this try skips the rest of the parsing, but the adapter, listeners
		// and restore code below still run with whatever listCountry and sortedCountry hold at
		// that moment.
		try {
			spinnerSelectCountry = (Spinner) findViewById(R.id.spinner_select_country);
			spinnerSelectLang = (Spinner) findViewById(R.id.spinner_select_lang);

			// Throws NullPointerException when json is null; it is caught below along with JSON
			// errors.
			supportedCountry = json.getJSONArray(TAG_SUPPORTED_COUNTRIES);

			ArrayList<CountryFile> arrCountry = new ArrayList<CountryFile>();

			// Each country needs name, defaultSelection, locale and a Language array, and each
			// language needs name, defaultSelection and locale; one missing key throws and ends
			// the whole parse.
			for (int j = 0; j < supportedCountry.length(); j++) {

				JSONObject objParam = supportedCountry.getJSONObject(j);

				CountryFile objCountry = new CountryFile();

				objCountry.setName(objParam.getString("name"));

				objCountry.setDefaultSelection(objParam
						.getBoolean("defaultSelection"));

				objCountry.setLocale(objParam.getString("locale"));

				ArrayList<LanguageFile> arrLanguage = new ArrayList<LanguageFile>();

				JSONArray languageArray = objParam
						.getJSONArray(TAG_SUPPORTED_LANGUAGES);

				for (int k = 0; k < languageArray.length(); k++) {
					JSONObject l = languageArray.getJSONObject(k);

					LanguageFile objLanguage = new LanguageFile();

					objLanguage.setName(l.getString("name"));
					objLanguage.setDefaultSelection(l
							.getBoolean("defaultSelection"));

					objLanguage.setLocale(l.getString("locale"));
					arrLanguage.add(objLanguage);
				}

				// Sorts languages by String.compareTo, which is case-sensitive: "Zulu" sorts
				// before "english" because uppercase letters come first.
				Collections.sort(arrLanguage, new Comparator<LanguageFile>() {
					@Override
					public int compare(LanguageFile lhs, LanguageFile rhs) {
						return lhs.getName().compareTo(rhs.getName());
					}
				});

				objCountry.setLanguage(arrLanguage);
				arrCountry.add(objCountry);
			}

			// Countries are sorted the same way, so the spinner shows them alphabetically rather
			// than in file order; defaults are found later by their defaultSelection flag, not by
			// index.
			Collections.sort(arrCountry, new Comparator<CountryFile>() {
				@Override
				public int compare(CountryFile lhs, CountryFile rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
			});

			// Rebuilds the sorted countries as JSON so the listeners can read an entry by spinner
			// position; languages are written in their sorted order too.
			sortedCountry = new JSONArray();

			for (CountryFile object : arrCountry) {
				JSONObject jobj = new JSONObject();
				jobj.put("name", object.getName());
				jobj.put("defaultSelection", object.getDefaultSelection());
				jobj.put("locale", object.getLocale());

				JSONArray langJArray = new JSONArray();

				for (LanguageFile lang : object.getLanguage()) {
					JSONObject templang = new JSONObject();
					templang.put("name", lang.getName());
					templang.put("locale", lang.getLocale());
					templang.put("defaultSelection", lang.isDefaultSelection());
					langJArray.put(templang);
				}
				jobj.put("Language", langJArray);
				sortedCountry.put(jobj);
			}

			// Cleared so a second run from onPostExecute does not append the countries again.
			listCountry.clear();

			for (int i = 0; i < sortedCountry.length(); i++) {

				JSONObject c = sortedCountry.getJSONObject(i);
				// Storing each json item in variable
				String name = c.getString(TAG_NAME);
				listCountry.add(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A missing file was already reported by readFileFromSdCard
			if (json != null) {
				showAlert("Exception while reading the country list");
			}
		}
		// Attached even when parsing failed, so the spinner may be empty.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listCountry);
		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spinnerSelectCountry.setAdapter(dataAdapter);

		// On each country choice: read that country's locale and languages, attach a fresh adapter
		// and listener to the language spinner, then choose a language.
		spinnerSelectCountry
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						try {
							// pos indexes sortedCountry, which lines up with listCountry because
							// both were filled in the same loop order.
							JSONObject c = sortedCountry.getJSONObject(pos);
							// Storing each json item in variable
							countryLocale = c.getString("locale");
							countryName = c.getString("name");
							language = c.getJSONArray("Language");

							// Cleared before refilling so the previous country's languages are not
							// kept.
							listLanguage.clear();
							for (int i = 0; i < language.length(); i++) {

								String langName = language.getJSONObject(i)
										.getString(TAG_LANG_NAME);

								listLanguage.add(langName);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// A new adapter for every country selection, bound to the shared
						// listLanguage list.
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
								parent.getContext(),
								android.R.layout.simple_spinner_item,
								listLanguage);

						dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						// The listener is replaced on each country change; it reads the language
						// field when it fires, so it always uses the current country's array.
						spinnerSelectLang.setAdapter(dataAdapter);
						spinnerSelectLang
								.setOnItemSelectedListener(new OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int pos, long id) {

										try {
											// pos indexes the current language array, which has
											// the same order as listLanguage.
											JSONObject l = language
													.getJSONObject(pos);
											// Storing each json item in variable
											langLocale = l.getString("locale");

											languageName = l
													.getString(TAG_LANG_NAME);

											// The name joins both locales, e.g. langLocale "en"
											// and countryLocale "gb" give "translation-en-gb.txt";
											// a missing file shows the alert and yields null.
											JSONObject transJson = readFileFromSdCard("translation-"
													+ langLocale
													+ "-"
													+ countryLocale + ".txt");

											// The locales are saved before transJson is checked,
											// so the choice is remembered even when its
											// translation file is missing.
											SharedPreferences preferences = PreferenceManager
													.getDefaultSharedPreferences(mContext);
											SharedPreferences.Editor editor = preferences
													.edit();

											editor.putString(
													"LanguageLocale",
													langLocale);
											editor.putString(
													"CountryLocale",
													countryLocale);

											// commit writes synchronously, so the values are on
											// disk before the screen is relabelled.
											editor.commit();

											if (transJson != null) {

												// Each numbered key is copied into a static field of
												// ChangingTranslations; the labels below and the
												// disclaimer dialog read these fields.
												ChangingTranslations.App_001 = SettingsHelper.getStringFromSettings(
														transJson, "001");

												ChangingTranslations.App_002 = SettingsHelper.getStringFromSettings(
														transJson, "002");
												ChangingTranslations.App_003 = SettingsHelper.getStringFromSettings(
														transJson, "003");

												ChangingTranslations.App_004 = SettingsHelper.getStringFromSettings(
														transJson, "004");
												ChangingTranslations.App_005 = SettingsHelper.getStringFromSettings(
														transJson, "005");

												ChangingTranslations.App_006 = SettingsHelper.getStringFromSettings(
														transJson, "006");
												ChangingTranslations.App_007 = SettingsHelper.getStringFromSettings(
														transJson, "007");
												ChangingTranslations.App_008 = SettingsHelper.getStringFromSettings(
														transJson, "008");
												ChangingTranslations.App_009 = SettingsHelper.getStringFromSettings(
														transJson, "009");

												ChangingTranslations.App_010 = SettingsHelper.getStringFromSettings(
														transJson, "010");
												ChangingTranslations.App_011 = SettingsHelper.getStringFromSettings(
														transJson, "011");
												ChangingTranslations.App_012 = SettingsHelper.getStringFromSettings(
														transJson, "012");
												ChangingTranslations.App_013 = SettingsHelper.getStringFromSettings(
														transJson, "013");

												SettingsHelper.getStringFromSettings(
														transJson, "014");

												ChangingTranslations.App_015 = SettingsHelper.getStringFromSettings(
														transJson, "015");

												ChangingTranslations.App_016 = SettingsHelper.getStringFromSettings(
														transJson, "016");

												ChangingTranslations.App_017 = SettingsHelper.getStringFromSettings(
														transJson, "017");

												ChangingTranslations.App_018 = SettingsHelper.getStringFromSettings(
														transJson, "018");

												ChangingTranslations.App_019 = SettingsHelper.getStringFromSettings(
														transJson, "019");

												ChangingTranslations.App_020 = SettingsHelper.getStringFromSettings(
														transJson, "020");

												ChangingTranslations.App_021 = SettingsHelper.getStringFromSettings(
														transJson, "021");

												ChangingTranslations.App_022 = SettingsHelper.getStringFromSettings(
														transJson, "022");

												ChangingTranslations.App_023 = SettingsHelper.getStringFromSettings(
														transJson, "023");

												ChangingTranslations.App_024 = SettingsHelper.getStringFromSettings(
														transJson, "024");

												ChangingTranslations.App_025 = SettingsHelper.getStringFromSettings(
														transJson, "025");

												ChangingTranslations.App_026 = SettingsHelper.getStringFromSettings(
														transJson, "026");

												ChangingTranslations.App_027 = SettingsHelper.getStringFromSettings(
														transJson, "027");

												ChangingTranslations.App_028 = SettingsHelper.getStringFromSettings(
														transJson, "028");

												ChangingTranslations.App_029 = SettingsHelper.getStringFromSettings(
														transJson, "029");

												ChangingTranslations.App_030 = SettingsHelper.getStringFromSettings(
														transJson, "030");

												ChangingTranslations.App_031 = SettingsHelper.getStringFromSettings(
														transJson, "031");

												ChangingTranslations.App_032 = SettingsHelper.getStringFromSettings(
														transJson, "032");

												ChangingTranslations.App_033 = SettingsHelper.getStringFromSettings(
														transJson, "033");

												ChangingTranslations.App_034 = SettingsHelper.getStringFromSettings(
														transJson, "034");

												ChangingTranslations.App_035 = SettingsHelper.getStringFromSettings(
														transJson, "035");

												ChangingTranslations.App_036 = SettingsHelper.getStringFromSettings(
														transJson, "036");

												ChangingTranslations.App_037 = SettingsHelper.getStringFromSettings(
														transJson, "037");

												ChangingTranslations.App_038 = SettingsHelper.getStringFromSettings(
														transJson, "038");

												ChangingTranslations.App_039 = SettingsHelper.getStringFromSettings(
														transJson, "039");

												ChangingTranslations.App_040 = SettingsHelper.getStringFromSettings(
														transJson, "040");

												ChangingTranslations.App_041 = SettingsHelper.getStringFromSettings(
														transJson, "041");

												ChangingTranslations.App_042 = SettingsHelper.getStringFromSettings(
														transJson, "042");

												ChangingTranslations.App_043 = SettingsHelper.getStringFromSettings(
														transJson, "043");

												ChangingTranslations.App_044 = SettingsHelper.getStringFromSettings(
														transJson, "044");

												ChangingTranslations.App_045 = SettingsHelper.getStringFromSettings(
														transJson, "045");

												ChangingTranslations.App_046 = SettingsHelper.getStringFromSettings(
														transJson, "046");

												ChangingTranslations.App_047 = SettingsHelper.getStringFromSettings(
														transJson, "047");

												ChangingTranslations.App_048 = SettingsHelper.getStringFromSettings(
														transJson, "048");
												ChangingTranslations.App_049 = SettingsHelper.getStringFromSettings(
														transJson, "049");
												ChangingTranslations.App_050 = SettingsHelper.getStringFromSettings(
														transJson, "050");
												ChangingTranslations.App_051 = SettingsHelper.getStringFromSettings(
														transJson, "051");
												ChangingTranslations.App_052 = SettingsHelper.getStringFromSettings(
														transJson, "052");
												ChangingTranslations.App_053 = SettingsHelper.getStringFromSettings(
														transJson, "053");
												ChangingTranslations.App_054 = SettingsHelper.getStringFromSettings(
														transJson, "054");
												ChangingTranslations.App_055 = SettingsHelper.getStringFromSettings(
														transJson, "055");
												ChangingTranslations.App_056 = SettingsHelper.getStringFromSettings(
														transJson, "056");

												ChangingTranslations.App_057 = SettingsHelper.getStringFromSettings(
														transJson, "057");

												ChangingTranslations.App_058 = SettingsHelper.getStringFromSettings(
														transJson, "058");

												// Key "059" is read through getArrayFromSettings,
												// unlike the string keys around it.
												ChangingTranslations.App_059 = SettingsHelper.getArrayFromSettings(
														transJson, "059");

												ChangingTranslations.App_060 = SettingsHelper.getStringFromSettings(
														transJson, "060");

												ChangingTranslations.App_061 = SettingsHelper.getStringFromSettings(
														transJson, "061");
												ChangingTranslations.App_062 = SettingsHelper.getStringFromSettings(
														transJson, "062");
												ChangingTranslations.App_063 = SettingsHelper.getStringFromSettings(
														transJson, "063");
												ChangingTranslations.App_064 = SettingsHelper.getStringFromSettings(
														transJson, "064");
												ChangingTranslations.App_065 = SettingsHelper.getStringFromSettings(
														transJson, "065");
												ChangingTranslations.App_066 = SettingsHelper.getStringFromSettings(
														transJson, "066");
												ChangingTranslations.App_067 = SettingsHelper.getStringFromSettings(
														transJson, "067");
												ChangingTranslations.App_068 = SettingsHelper.getStringFromSettings(
														transJson, "068");
												ChangingTranslations.App_069 = SettingsHelper.getStringFromSettings(
														transJson, "069");
												ChangingTranslations.App_070 = SettingsHelper.getStringFromSettings(
														transJson, "070");

												ChangingTranslations.App_071 = SettingsHelper.getStringFromSettings(
														transJson, "071");

												ChangingTranslations.App_072 = SettingsHelper.getStringFromSettings(
														transJson, "072");

												ChangingTranslations.App_073 = SettingsHelper.getStringFromSettings(
														transJson, "073");
												ChangingTranslations.App_074 = SettingsHelper.getStringFromSettings(
														transJson, "074");

												ChangingTranslations.App_075 = SettingsHelper.getStringFromSettings(
														transJson, "075");

												// Re-enables the button and imprint, which the
												// failure branch below disables, then relabels the
												// screen from the loaded translation.
												btnFindIncome.setEnabled(true);
												imprint.setEnabled(true);
												btnFindIncome
														.setText(ChangingTranslations.App_045);
												countryLabel
														.setText(ChangingTranslations.App_071);
												languageLabel
														.setText(ChangingTranslations.App_072);
												incomeSimulatorLabel
														.setText(ChangingTranslations.App_044);

												String text;

												// For country "gb" (any case) the imprint text gets
												// App_074 after a blank line; every other country
												// gets only App_060 to App_070, one per line.
												if (countryLocale
														.equalsIgnoreCase("gb")) {

													text = ChangingTranslations.App_060
															+ "<br/>"
															+ ChangingTranslations.App_061
															+ "<br/>"
															+ ChangingTranslations.App_062
															+ "<br/>"
															+ ChangingTranslations.App_063
															+ "<br/>"
															+ ChangingTranslations.App_064
															+ "<br/>"
															+ ChangingTranslations.App_065
															+ "<br/>"
															+ ChangingTranslations.App_066
															+ "<br/>"
															+ ChangingTranslations.App_067
															+ "<br/>"
															+ ChangingTranslations.App_068
															+ "<br/>"
															+ ChangingTranslations.App_069
															+ "<br/>"
															+ ChangingTranslations.App_070
															+ "<br/><br/>"
															+ ChangingTranslations.App_074;
												} else {

													text = ChangingTranslations.App_060
															+ "<br/>"
															+ ChangingTranslations.App_061
															+ "<br/>"
															+ ChangingTranslations.App_062
															+ "<br/>"
															+ ChangingTranslations.App_063
															+ "<br/>"
															+ ChangingTranslations.App_064
															+ "<br/>"
															+ ChangingTranslations.App_065
															+ "<br/>"
															+ ChangingTranslations.App_066
															+ "<br/>"
															+ ChangingTranslations.App_067
															+ "<br/>"
															+ ChangingTranslations.App_068
															+ "<br/>"
															+ ChangingTranslations.App_069
															+ "<br/>"
															+ ChangingTranslations.App_070;
												}

												// Lines are joined with HTML line breaks, so the
												// imprint must render the text as HTML for them to
												// show as separate lines.
												imprint.setAltText(text);
											} else {
												// Without a translation file the screen falls back
												// to fixed English text, and the simulator cannot be
												// started.
												btnFindIncome.setEnabled(false);
												countryLabel.setText("Country");
												languageLabel
														.setText("Language");
												btnFindIncome
														.setText("Unable to load from source");
												incomeSimulatorLabel
														.setText("Unable to load from source");
												imprint.setEnabled(false);

											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> adapterView) {
										return;
									}
								});

						// Picks the language to show. In the first branch each language flagged
						// defaultSelection is selected in turn, so the last flagged one stays
						// selected. In the second branch the language whose locale matches
						// langSelected is selected, and the last flagged default is kept in
						// langPos as a fallback.
						int langPos = 0;
						boolean isDefaultLangSelected = false;

						for (int i = 0; i < language.length(); i++) {
							try {
								// Example: saved language "fr", country offers "de" and "en" with
								// "en" flagged: nothing matches, langPos becomes 1 and the block
								// after the loop selects "en".
								if (langSelected == "") {
									if (language.getJSONObject(i).getBoolean(
											"defaultSelection")) {
										spinnerSelectLang.setSelection(i, true);
										isDefaultLangSelected = true;
									}
								} else {
									if (language.getJSONObject(i)
											.getString("locale")
											.equalsIgnoreCase(langSelected)) {
										spinnerSelectLang.setSelection(i, true);
										isDefaultLangSelected = true;
									}
									if (language.getJSONObject(i).getBoolean(
											"defaultSelection")) {
										langPos = i;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// If nothing was selected and no language is flagged, langPos is still 0
						// and the first language by name is shown.
						if (!isDefaultLangSelected) {
							spinnerSelectLang.setSelection(langPos, true);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// do nothing
					}
				});

		// Runs after both listeners are attached, so restoring the country selection also drives
		// the language choice.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// "" is returned when no country has been saved yet.
		String countrySelected = preferences.getString("CountryLocale", "");

		// Kept in a field because the country listener, not this method, uses it to choose the
		// language.
		langSelected = preferences.getString("LanguageLocale", "");

		int pos = 0;
		boolean isDefaultSelected = false;

		// Same pattern as the language choice: a saved locale wins, otherwise the last country
		// flagged defaultSelection.
		for (int i = 0; i < sortedCountry.length(); i++) {
			try {
				if (countrySelected == "") {
					if (sortedCountry.getJSONObject(i).getBoolean(
							"defaultSelection")) {
						spinnerSelectCountry.setSelection(i, true);
						isDefaultSelected = true;
					}
				} else {
					if (sortedCountry.getJSONObject(i).getString("locale")
							.equalsIgnoreCase(countrySelected)) {
						spinnerSelectCountry.setSelection(i, true);
						isDefaultSelected = true;
					}
					if (sortedCountry.getJSONObject(i).getBoolean(
							"defaultSelection")) {
						pos = i;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Falls back to the last flagged default, or to position 0 (the first country by name)
		// when none is flagged.
		if (!isDefaultSelected) {
			spinnerSelectCountry.setSelection(pos, true);
		}

	}

	/**
	 * The button opens a disclaimer dialog built from translated text. Its positive button
	 * (App_047) only closes the dialog; its negative button (App_046) starts the simulator.
	 */
	private void addListenerOnButton() {

		btnFindIncome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						mContext);

				// Entries appear in the order added: the first is bold and centred, the rest are
				// regular paragraphs.
				MessageHelper.HTMLMessage msg = new MessageHelper.HTMLMessage()
						.add(ChangingTranslations.App_049,
								MessageHelper.HTMLStyle.BoldCenter)
						.add(ChangingTranslations.App_050,
								MessageHelper.HTMLStyle.Regular)
						.add(ChangingTranslations.App_051,
								MessageHelper.HTMLStyle.Regular)
						.add(ChangingTranslations.App_052,
								MessageHelper.HTMLStyle.Regular)
						.add(ChangingTranslations.App_053,
								MessageHelper.HTMLStyle.Regular)
						.add(ChangingTranslations.App_054,
								MessageHelper.HTMLStyle.Regular)
						.add(ChangingTranslations.App_055,
								MessageHelper.HTMLStyle.Regular);

				// method to set input disclaimer title
				alertDialogBuilder
						.setTitle(ChangingTranslations.App_056);

				// Turns the styled entries into one HTML string, using the app resources for any
				// resource-based entries.
				String text = MessageHelper.buildMessageForWebView(
						getResources(), msg);

				// Created fresh for each click and used as the dialog body.
				WebView wv = new WebView(getBaseContext());

				// With a null base URL, relative links in the HTML have no base to resolve
				// against.
				wv.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

				wv.getSettings().setDefaultTextEncodingName("utf-8");

				// Every link tap comes here; only the exact URL "updateFirstDisclaimer" has an
				// effect, replacing the page with a message built from string and array resources.
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Compares the whole URL string exactly, so any prefix or extra characters
						// will not match.
						if (url.equals("updateFirstDisclaimer")) {
							// disclaimer message

							MessageHelper.HTMLMessage msg = new MessageHelper.HTMLMessage()
									.add(R.string.sim_1001,
											MessageHelper.HTMLStyle.Bold)
									.add(R.string.sim_7001,
											MessageHelper.HTMLStyle.Regular)
									.add(R.string.sim_071,
											MessageHelper.HTMLStyle.Regular)
									.add(R.string.sim_072,
											MessageHelper.HTMLStyle.Regular)
									.add(R.array.sim_9001,
											MessageHelper.HTMLStyle.Regular);

							String text = MessageHelper
									.buildMessageForWebView(getResources(),
											msg);

							// overriding with new text
							view.loadDataWithBaseURL(null, text, "text/html",
									"utf-8", null);
						}
						// Returning true for every URL means the WebView never navigates by
						// itself; unmatched links do nothing.
						return true;
					}
				});

				// The WebView fills the dialog's content area under the translated title.
				alertDialogBuilder.setView(wv);
				// Not cancelable, so back or an outside tap cannot close it; only the two buttons
				// can.
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton(
								ChangingTranslations.App_047,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setNegativeButton(
								ChangingTranslations.App_046,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Starts the simulator with the boolean extra
										// "StartedFromCredibility" set to true; the dialog closes
										// when the button is pressed.
										Intent simIntent = new Intent(
												mContext,
												IncomeSimulatorActivity.class);
										simIntent.putExtra(
												"StartedFromCredibility", true);
										startActivity(simIntent);
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}
		});
	}

	/**
	 * Empty handlers for the activity's own listener interface.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first right after onCreate, so with network access
		// the screen is built once in onCreate and again when the task finishes.
		versionCheck();
		super.onResume();
	}

	private void versionCheck() {
		Log.w("inside FirstRunStatus", "False");
		// Without network the check is skipped and the screen keeps what onCreate built.
		if (Utility.isNetworkAvailable(mContext)) {
			// The string argument is ignored by doInBackground.
			new CheckVersionUpdate().execute("");
		}
	}

	/**
	 * Shows a blocking progress dialog, runs the version work off the main thread, then rebuilds
	 * the screen on the main thread.
	 */
	private class CheckVersionUpdate extends
			AsyncTask<String, Void, String> {

		/**
		 * Created once per task instance in onPreExecute; since each check starts a new instance,
		 * it is always set by onPostExecute.
		 */
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			// Reads the latest version data, reads the stored version file and passes both to
			// Utility.checkToDownload; nothing is returned to onPostExecute.
			JSONObject latestVersionObj = Utility.fetchLatestVersionFile(
					mContext);
			JSONObject oldVersionObj = Utility.readVersionFileFromSdCard(
					mContext);
			Utility.checkToDownload(latestVersionObj, oldVersionObj,
					mContext);
			return null;
		}

		/**
		 * Runs on the main thread after the background work: dismisses the progress dialog, finds
		 * the views again and rebuilds everything from the current files on storage.
		 */
		@Override
		protected void onPostExecute(String result) {

			// dismissing progress dialog
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			btnFindIncome = (Button) findViewById(R.id.btn_find_income);

			incomeSimulatorLabel = (TextView) findViewById(R.id.txt_income_simulator_home);

			countryLabel = (TextView) findViewById(R.id.txt_country);
			languageLabel = (TextView) findViewById(R.id.txt_language);

			imprint = (HelpButton) findViewById(R.id.imprint);

			// Reread so the spinners reflect the catalogue file as it is after the background
			// work; a failure shows the same alert as in onCreate.
			json = readFileFromSdCard("country-language.txt");

			addItemsOnSpinner();

			// setOnClickListener replaces the earlier listener, so the button still opens one
			// dialog per click.
			addListenerOnButton();

		}

		/**
		 * Runs on the main thread before doInBackground, so the dialog is on screen throughout the
		 * background work.
		 */
		@Override
		protected void onPreExecute() {

			// checking if progress dialog is created
			if (progressDialog == null) {
				// not created, so creating
				progressDialog = new ProgressDialog(
						HomeActivity.this);
				// adding message to progress dialog
				progressDialog.setMessage("Synchronizing, please wait...");
				// displaying progress bar
				progressDialog.show();
				// prevent closing the progress dialog by touching outside
				progressDialog.setCanceledOnTouchOutside(false);
				// prevent closing the progress dialog by pressing back button
				progressDialog.setCancelable(false);
			}
		}
	}

}

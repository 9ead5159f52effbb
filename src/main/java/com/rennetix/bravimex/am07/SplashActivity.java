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
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.Spinner;

import com.bravimex.eia.incomesimulator.R;

import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	// Dialog management constants
	public static final int DIALOG_INCOME_SIMULATOR_NOTICE = 3;

	static Handler showHomescreen;

	// Delegates to the platform's default hostname verification
	final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};

	Button btnFindIncome;

	String response;

	Spinner spinnerSelectLang;

	HttpEntity entity = null;

	InputStream is = null;

	Context mContext;

	String versionJson;
	JSONObject latestVersionObj;
	JSONObject oldVersionObj;

	SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mContext = SplashActivity.this;

		prefs = getSharedPreferences("BravimexIncome Simulator", MODE_PRIVATE);

		// "firstrun" defaults to true, so a fresh install downloads everything. It is only set
		// false after that download task finishes, so an aborted first sync runs again on the next
		// launch.
		if (prefs.getBoolean("firstrun", true)) {

			if (Utility.isNetworkAvailable(mContext)) {
				Log.w("Network available", "*****True*****");

				new NetworkOperationForFirstRun().execute("");
			} else {
				Log.w("Network available", "*****False*****");
				showAlert();
			}
		} else {

			versionCheck();
		}
	}

	/**
	 * This method performs a version check during application launch.
	 */

	public void versionCheck() {

		if (Utility.isNetworkAvailable(mContext)) {
			new NetworkOperationForUpdate().execute("");
		} else {

			// Without a network the update check is skipped, and the app opens with the files
			// already stored.
			showHomeScreen();
		}

	}

	/**
	 * This method shows a pop-up if the network is not available during the
	 * first launch.
	 */

	private void showAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage("Network not available");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						finish();
					}
				});
		builder.create();
		builder.show();

	}

	/**
	 * Starts the home screen activity and closes this one.
	 */
	protected void showHomeScreen() {
		Intent homeScreen = new Intent(SplashActivity.this, HomeActivity.class);
		startActivity(homeScreen);
		finish();

	}

	/**
	 * This method fetches the files listed in the version file and stores
	 * them locally. It returns false when the version data is missing or
	 * malformed, or when a file could not be fetched.
	 */

	private boolean saveApplicationFiles() {

		// This requires versionJson to have been filled by the version download first
		if (versionJson == null) {
			return false;
		}
		boolean saved = true;

		try {

			JSONObject object = new JSONObject(versionJson);
			JSONObject fileSetting = object.getJSONObject("fileSetting");

			// Home-screen json
			saved &= Utility.saveJson("countriesList", "country-language", mContext) != null;

			// Parameter json
			JSONArray parameterFiles = fileSetting
					.getJSONArray("parameterFiles");

			for (int i = 0; i < parameterFiles.length(); i++) {

				JSONObject fileObj = parameterFiles.getJSONObject(i);
				String countryLocale = fileObj.getString("countryLocale");
				// Each country's parameter file is saved under "parameter-" plus its country code.
				// The translation files below are saved as "translation-<language>-<country>", the
				// same pair of codes that builds each request.
				saved &= Utility.saveJson(
						"countryParametersList?cid=" + countryLocale,
						"parameter-" + countryLocale, mContext) != null;
			}

			// Translation json
			JSONArray translationFiles = fileSetting
					.getJSONArray("translationFiles");

			for (int j = 0; j < translationFiles.length(); j++) {

				JSONObject langObj = translationFiles.getJSONObject(j);
				String countryLocale = langObj.getString("countryLocale");
				String languageLocale = langObj.getString("languageLocale");
				saved &= Utility.saveJson("CountryTranslationList?cid="
						+ countryLocale + "&lid=" + languageLocale,
						"translation-" + languageLocale + "-" + countryLocale,
						mContext) != null;
			}

		} catch (JSONException e) {

			e.printStackTrace();
			return false;
		}
		return saved;
	}

	/***********************************************************************
	 * AsyncTask to get a response for the first time run from the network.
	 ***********************************************************************/

	private class NetworkOperationForFirstRun extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		boolean filesSaved;

		@Override
		protected String doInBackground(String... params) {

			// Only for first time install. (i.e add version)
			versionJson = Utility.saveJson("version", "version", mContext);

			// Fetch and store the application files
			filesSaved = saveApplicationFiles();

			return null;
		}

		// This function is called after the doInBackground function ends
		@Override
		protected void onPostExecute(String result) {
			// The dialog was created in onPreExecute, which always runs before this. It can no
			// longer be showing if the activity was torn down, which is why it is checked.
			if (progressDialog.isShowing()) {

				progressDialog.dismiss();
			}

			// commit() writes synchronously, so the flag is persisted before the home screen
			// opens. It stays set when a file is missing, so that the next launch syncs again.
			if (filesSaved) {
				prefs.edit().putBoolean("firstrun", false).commit();
			}

			showHomeScreen();
		}

		// This function is called before the doInBackground function starts
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(SplashActivity.this);
				progressDialog.setMessage("Synchronizing, please wait...");
				progressDialog.show();
				// Cancellation is disabled so the user cannot leave before the download finishes
				// and firstrun is updated.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
			}
		}
	}

	/***********************************************************************
	 * AsyncTask to get a response for the synchronization from the network.
	 ***********************************************************************/

	private class NetworkOperationForUpdate extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {

			// Fetch latest version file
			latestVersionObj = Utility.fetchLatestVersionFile(mContext);

			// Fetch Old version from SD Card
			oldVersionObj = Utility.readVersionFileFromSdCard(mContext);

			// Check which json that needs to be update
			Utility.checkToDownload(latestVersionObj, oldVersionObj,
					mContext);

			return null;
		}

		// This function is called after the doInBackground function ends
		@Override
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing()) {

				progressDialog.dismiss();
			}

			showHomeScreen();
		}

		// This function is called before the doInBackground function starts
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(SplashActivity.this);
				progressDialog.setMessage("Synchronizing, please wait...");
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
			}
		}
	}

}

package com.rennetix.bravimex.am07;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.model.ParameterFile;
import com.rennetix.bravimex.am07.model.TranslationFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	/**
	 * Returns null after showing an alert on any network or parse failure. The alert needs a
	 * Context that can host a dialog.
	 */
	public static JSONObject fetchLatestVersionFile(Context mContext){
		JSONObject versionObj = null;
		try {

			DefaultHttpClient client = new DefaultHttpClient();

			HttpGet request = new HttpGet(mContext.getResources().getString(R.string.webService)+"version");

			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");

			BasicScheme scheme = new BasicScheme();

            Header authorizationHeader = scheme.authenticate(credentials, request);
			request.addHeader(authorizationHeader);

			HttpResponse response = client.execute(request);

			String jsonStr = getStringFromInputStream(response.getEntity().getContent());
			
			versionObj= new JSONObject(jsonStr);

		} catch (Exception e) {
			e.printStackTrace();
			showAlert("Error file fetching the latest version file from the server", mContext);
		}
		return versionObj;
	}

	/**
	 * The dialog is built from the given Context, so a non-activity Context may fail to show it.
	 * The callers run on a worker thread, so the dialog is posted to the main thread.
	 */
	private static void showAlert(final String message, final Context mContext) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}
	/**
	 * Reads the stream to its end and closes it. On an IOException the text read so far is
	 * returned.
	 */
	public static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			// readLine drops line terminators, so lines are joined with no separator. JSON still
			// parses, but multi-line text loses its breaks.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}
	
	/**
	 * Returns null and shows an alert when the file is missing or is not valid JSON.
	 */
	public static JSONObject readVersionFileFromSdCard(Context mContext) {
		JSONObject json = null;
		try {
			File sdcard = Environment.getExternalStorageDirectory();

			// Get the text file
			File file = new File(sdcard.getAbsolutePath() , "/Bravimex/version.txt");
			FileInputStream fin = new FileInputStream(file);
			try {
				FileChannel fc = fin.getChannel();
				// The whole file is mapped and decoded with the platform default charset. The file
				// must therefore hold one complete JSON object in that encoding.
				MappedByteBuffer bb = fc.map(
						FileChannel.MapMode.READ_ONLY, 0, fc.size());
				String jString = Charset.defaultCharset().decode(bb)
						.toString();
				json = new JSONObject(jString);
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showAlert( "Exception while reading the version file from the SDcard", mContext);
		}
		return json;

	}
	
	/**
	 * Compares the server's version JSON with the local one. It downloads each translation,
	 * parameter and country list file whose version differs or that has no local entry. Any
	 * missing key in either object aborts the whole check with an alert. When either version could
	 * not be read, its reader has shown the alert and nothing is checked.
	 */
	public static void checkToDownload(JSONObject newJsonObj,
			JSONObject oldVersionJson, Context mContext) {
		if (newJsonObj == null || oldVersionJson == null) {
			return;
		}
		try {
			JSONObject newFileSetting = newJsonObj.getJSONObject("fileSetting");

			JSONObject newCountryLanguageSelectionFile = newFileSetting
					.getJSONObject("countryLanguageSelectionFile");
			String newCountryVersion = newCountryLanguageSelectionFile
					.getString("version");

			JSONArray newJsonArrParameter = newFileSetting
					.getJSONArray("parameterFiles");
			JSONArray newJsonArrTranslation = newFileSetting
					.getJSONArray("translationFiles");

			ArrayList<TranslationFile> arrLatestTranslation = new ArrayList<TranslationFile>();

			for (int i = 0; i < newJsonArrTranslation.length(); i++) {
				JSONObject objParam = newJsonArrTranslation.getJSONObject(i);
				TranslationFile objLatest = new TranslationFile();
				objLatest.setCountryLocale(objParam.getString("countryLocale"));
				objLatest.setLanguageLocale(objParam
						.getString("languageLocale"));
				objLatest.setVersion(objParam.getString("version"));
				arrLatestTranslation.add(objLatest);
			}

			ArrayList<ParameterFile> arrLatestParameter = new ArrayList<ParameterFile>();

			for (int i = 0; i < newJsonArrParameter.length(); i++) {
				JSONObject objParam = newJsonArrParameter.getJSONObject(i);
				ParameterFile objLatest = new ParameterFile();
				objLatest.setCountryLocale(objParam.getString("countryLocale"));
				objLatest.setVersion(objParam.getString("version"));
				arrLatestParameter.add(objLatest);
			}

			JSONObject oldVerJsonObj = oldVersionJson.getJSONObject("fileSetting");

			JSONObject oldCountryLanguageSelectionFile = oldVerJsonObj
					.getJSONObject("countryLanguageSelectionFile");
			String oldCountryVersion = oldCountryLanguageSelectionFile
					.getString("version");

			JSONArray oldJsonArrParameter = oldVerJsonObj
					.getJSONArray("parameterFiles");
			JSONArray oldJsonArrTranslation = oldVerJsonObj
					.getJSONArray("translationFiles");

			ArrayList<TranslationFile> arrOldTranslation = new ArrayList<TranslationFile>();

			for (int i = 0; i < oldJsonArrTranslation.length(); i++) {
				JSONObject objParam = oldJsonArrTranslation.getJSONObject(i);
				TranslationFile objOld = new TranslationFile();
				objOld.setCountryLocale(objParam.getString("countryLocale"));
				objOld.setLanguageLocale(objParam.getString("languageLocale"));
				objOld.setVersion(objParam.getString("version"));
				arrOldTranslation.add(objOld);
			}

			ArrayList<ParameterFile> arrOldParameter = new ArrayList<ParameterFile>();

			for (int i = 0; i < oldJsonArrParameter.length(); i++) {
				JSONObject objParam = oldJsonArrParameter.getJSONObject(i);
				ParameterFile objOld = new ParameterFile();
				objOld.setCountryLocale(objParam.getString("countryLocale"));
				objOld.setVersion(objParam.getString("version"));
				arrOldParameter.add(objOld);
			}

			// Set false by any download that fails, so that the version file is then kept as it is
			boolean saved = true;

			// Download translations whose version changed or that have no local counterpart
			for (TranslationFile fileNew : arrLatestTranslation) {
				boolean found = false;
				for (int j = 0; j < arrOldTranslation.size(); j++) {
					TranslationFile fileOld = arrOldTranslation.get(j);
					// A translation is identified by the pair of country and language locale. The
					// same country with another language is a different file.
					if (fileNew.getCountryLocale().equals(
							fileOld.getCountryLocale())
							&& fileNew.getLanguageLocale().equals(
									fileOld.getLanguageLocale())) {
						found = true;
						// Versions are compared as plain strings, so any difference triggers a
						// download, whether newer or older.
						if (!fileNew.getVersion()
								.equals(fileOld.getVersion())) {
							// A change for country "US" and language "en" fetches
							// "CountryTranslationList?cid=US&lid=en" and saves it as
							// "translation-en-US.txt".
							saved &= saveJson(
									"CountryTranslationList?cid="
											+ fileNew.getCountryLocale()
											+ "&lid="
											+ fileNew.getLanguageLocale(),
									"translation-"
											+ fileNew.getLanguageLocale() + "-"
											+ fileNew.getCountryLocale(), mContext) != null;
						}
						break;
					}
				}
				// No old entry matched, which includes an empty old list
				if (!found) {
					saved &= saveJson(
							"CountryTranslationList?cid="
									+ fileNew.getCountryLocale() + "&lid="
									+ fileNew.getLanguageLocale(),
							"translation-" + fileNew.getLanguageLocale()
									+ "-" + fileNew.getCountryLocale(), mContext) != null;
				}
			}

			// Same for parameter files, matched by country only
			for (ParameterFile fileNew : arrLatestParameter) {
				boolean found = false;
				for (int j = 0; j < arrOldParameter.size(); j++) {
					ParameterFile fileOld = arrOldParameter.get(j);
					if (fileNew.getCountryLocale().equals(
							fileOld.getCountryLocale())) {
						found = true;
						if (!fileNew.getVersion()
								.equals(fileOld.getVersion())) {
							saved &= saveJson("countryParametersList?cid="
									+ fileNew.getCountryLocale(), "parameter-"
									+ fileNew.getCountryLocale(), mContext) != null;
						}
						break;
					}
				}
				// No old entry matched by country, which includes an empty old list
				if (!found) {
					saved &= saveJson("countryParametersList?cid="
							+ fileNew.getCountryLocale(), "parameter-"
							+ fileNew.getCountryLocale(), mContext) != null;
				}
			}
			// Any inequality counts as a change; the sign of compareTo is not used. The file is
			// saved under the old entry's "name" value.
			int compareCountryVersion = oldCountryVersion
					.compareTo(newCountryVersion);

			if (compareCountryVersion != 0) {

				saved &= saveJson("countriesList", oldCountryLanguageSelectionFile
						.getString("name"), mContext) != null;
			}

			// The version file is fetched last, and only when every changed file came, so that a
			// failed one is tried again at the next check.
			if (saved) {
				saveJson("version", "version", mContext);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			showAlert("Error while checking to download the changed files", mContext);
		}
	}
	/**
	 * Fetches webService + filepath and writes the body to <external
	 * storage>/Bravimex/<fileName>.txt. When the fetch fails or the server answers with an error
	 * status, nothing is written and null is returned; else the fetched text is returned.
	 */
	public static String saveJson(String filepath, String fileName,
			Context mContext) {
		String result = null;
		try {
			DefaultHttpClient client = new DefaultHttpClient();

			String url = mContext.getResources().getString(R.string.webService) + filepath;

			HttpGet request = new HttpGet(url);

			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
					"USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");

			BasicScheme scheme = new BasicScheme();

			Header authorizationHeader = scheme
					.authenticate(credentials, request);
			request.addHeader(authorizationHeader);

			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("Status " + response.getStatusLine().getStatusCode()
						+ " from " + url);
			}

			 result = getStringFromInputStream(response
					.getEntity().getContent());
		} catch (Exception e) {
			e.printStackTrace();
			showAlert("Error while  getting response from "+mContext.getResources().getString(R.string.webService),	mContext);
		}
		// The stored file keeps its content when nothing was fetched
		if (result == null) {
			return null;
		}
		try {

			File sdcard = Environment.getExternalStorageDirectory();

			File dir = new File(sdcard.getAbsolutePath() + "/Bravimex/");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(dir, fileName + ".txt");
			// The canonical path must sit inside the Bravimex directory. A name like "../x" resolves
			// outside it and is rejected before anything is written.
			if (!file.getCanonicalPath().startsWith(
					dir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid file name: " + fileName);
			}

			FileOutputStream fOut = new FileOutputStream(file);

			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			try {
				osw.write(result);

				osw.flush();
			} finally {
				osw.close();
			}

		} catch (Exception e) {
			Log.e("log_tag", "Error saving string " + e.toString());
			showAlert("Error saving Json to SDcard", mContext);
		}

		return result;
	}
	public static boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A null result means there is no active network; being connected is checked separately.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}

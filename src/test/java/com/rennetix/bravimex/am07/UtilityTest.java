/*
 * Exercises Utility.checkToDownload and Utility.saveJson. checkToDownload compares a served
 * version description with the stored one and fetches only what differs; saveJson is given a file
 * name that climbs out of its folder. Each test runs against the data server started in @Before,
 * with a bare Robolectric activity as context. Failures surface as alert dialogs, which are read
 * back after the main looper idles.
 */
package com.rennetix.bravimex.am07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check's comparison and the file-name check of the downloads. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	private HttpServer server;
	private Activity context;
	private JSONObject served;

	@Before
	public void serve() throws Exception {
		server = AppHost.startWebService(AppHost.DATA);
		context = Robolectric.buildActivity(Activity.class).setup().get();
		// The served version.txt is the new description, and each test builds its old one either
		// from a copy of it or by hand.
		served = new JSONObject(new String(Files.readAllBytes(new File(AppHost.DATA, "version.txt").toPath())));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void checkToDownloadFetchesChangedAndNewEntriesOnlyThenTheVersion() throws Exception {
		JSONObject old = new JSONObject(served.toString());
		JSONObject fileSetting = old.getJSONObject("fileSetting");
		// Lowering the second translation's version marks it as changed, and dropping the second
		// parameter entry makes it new. As a result only translation-es-us and parameter-gb are
		// fetched, and then the version file.
		fileSetting.getJSONArray("translationFiles").getJSONObject(1).put("version", "0");
		fileSetting.getJSONArray("parameterFiles").remove(1);

		Utility.checkToDownload(served, old, context);

		assertTrue(AppHost.stored("translation-es-us").exists());
		assertTrue(AppHost.stored("parameter-gb").exists());
		assertFalse(AppHost.stored("translation-en-us").exists());
		assertFalse(AppHost.stored("translation-en-gb").exists());
		assertFalse(AppHost.stored("parameter-us").exists());
		assertFalse(AppHost.stored("country-language").exists());
		assertTrue(AppHost.stored("version").exists());

		fileSetting.getJSONObject("countryLanguageSelectionFile").put("version", "0");
		// In the second round the selection file counts as changed. With no old translations
		// listed, the served translations count as new, so en-gb arrives too.
		fileSetting.put("translationFiles", new JSONArray());
		Utility.checkToDownload(served, old, context);
		assertTrue(AppHost.stored("country-language").exists());
		assertTrue(AppHost.stored("translation-en-gb").exists());
	}

	@Test
	public void aMissingKeyAbortsTheCheckWithAnAlert() throws Exception {
		// The old description lacks the file lists, so the check stops with an alert and leaves
		// the version file unwritten.
		JSONObject old = new JSONObject("{\"fileSetting\": {\"countryLanguageSelectionFile\": {\"name\": \"country-language\", \"version\": \"1\"}}}");

		Utility.checkToDownload(served, old, context);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Error while checking to download the changed files",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(AppHost.stored("version").exists());
	}

	@Test
	public void saveJsonWritesNothingOutsideItsFolder() {
		// The fetched text still comes back, but nothing lands outside the folder, and an alert
		// reports the refused save.
		String text = Utility.saveJson("version", "../outside", context);

		assertTrue(text.contains("fileSetting"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "outside.txt").exists());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error saving Json to SDcard", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}

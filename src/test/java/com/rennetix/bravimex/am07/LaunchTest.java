/*
 * Checks how SplashActivity syncs its data files with the web service. Each test copies
 * AppHost.DATA into a temporary folder and serves that copy, so it can publish new versions,
 * delete or corrupt served files between launches. After each launch it compares served files with
 * those stored under external storage, and checks the firstrun flag and which activity starts
 * next.
 */
package com.rennetix.bravimex.am07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import com.bravimex.eia.incomesimulator.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first launch and the update check. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File data;
	private HttpServer server;

	@Before
	public void serve() throws IOException {
		data = temp.newFolder("data");
		for (File file : AppHost.DATA.listFiles()) {
			Files.copy(file.toPath(), new File(data, file.getName()).toPath());
		}
		server = AppHost.startWebService(data);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Builds a new SplashActivity on each call and runs the main looper until it is finishing, so
	 * the downloads it started are done when this returns.
	 */
	private SplashActivity launchSplash() {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppHost.idleUntil(() -> splash.isFinishing());
		return splash;
	}

	/**
	 * Both sides go through JSONObject and back to a string, so served and stored contents compare
	 * as JSON rather than byte for byte.
	 */
	private String served(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(data, name + ".txt").toPath()))).toString();
	}

	private String stored(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(AppHost.stored(name).toPath()))).toString();
	}

	private JSONObject read(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(data, name + ".txt").toPath())));
	}

	private void write(String name, JSONObject content) throws IOException {
		Files.write(new File(data, name + ".txt").toPath(), content.toString().getBytes());
	}

	/** Publishes a new version of a file listed in the version file. */
	private void publishVersion(String list, int entry) throws Exception {
		// Raises one entry's version to "2": an entry below zero means fileSetting holds a single
		// object under that name, otherwise it indexes the array, e.g. ("parameterFiles", 0) bumps
		// the first parameter file.
		JSONObject version = read("version");
		JSONObject fileSetting = version.getJSONObject("fileSetting");
		(entry < 0 ? fileSetting.getJSONObject(list) : fileSetting.getJSONArray(list).getJSONObject(entry))
				.put("version", "2");
		write("version", version);
	}

	/**
	 * Each served file is stored under the app's own name, e.g. countryParametersList-us as
	 * parameter-us and CountryTranslationList-us-en as translation-en-us, with country and
	 * language swapped; then firstrun is cleared and Home started.
	 */
	@Test
	public void firstLaunchDownloadsEveryListedFileThenOpensHome() throws Exception {
		launchSplash();

		assertEquals(served("version"), stored("version"));
		assertEquals(served("countriesList"), stored("country-language"));
		assertEquals(served("countryParametersList-us"), stored("parameter-us"));
		assertEquals(served("countryParametersList-gb"), stored("parameter-gb"));
		assertEquals(served("CountryTranslationList-us-en"), stored("translation-en-us"));
		assertEquals(served("CountryTranslationList-us-es"), stored("translation-es-us"));
		assertEquals(served("CountryTranslationList-gb-en"), stored("translation-en-gb"));
		assertFalse(RuntimeEnvironment.getApplication()
				.getSharedPreferences("BravimexIncome Simulator", Context.MODE_PRIVATE).getBoolean("firstrun", true));
		assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstLaunchWithoutNetworkSaysSoAndOkClosesTheApp() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network removes the connection; the first launch then shows the alert at
		// once, without idling, and OK finishes Splash with nothing stored.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertEquals("Network not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> splash.isFinishing());
		assertFalse(AppHost.stored("version").exists());
	}

	@Test
	public void laterLaunchDownloadsOnlyChangedFilesThenTheVersion() throws Exception {
		launchSplash();
		// Clears the first launch's start of Home, so the final check sees the second launch's.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		JSONObject parameters = read("countryParametersList-us");
		parameters.getJSONObject("simulatorSettings").put("currency", "US$");
		write("countryParametersList-us", parameters);
		// Only the parameter file gets a new version; the changed translation is served without
		// one, so the next launch must skip it.
		publishVersion("parameterFiles", 0);
		write("CountryTranslationList-us-en", read("CountryTranslationList-us-en").put("001", "Changed"));

		launchSplash();

		assertEquals(served("countryParametersList-us"), stored("parameter-us"));
		assertFalse(stored("translation-en-us").contains("Changed"));
		assertEquals(served("version"), stored("version"));
		assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFirstLaunchWithAMalformedVersionFileSyncsAgainAtTheNextLaunch() throws Exception {
		// A truncated version file makes the first sync fail and leaves firstrun set; once the
		// good file is back, the next launch runs the full first download again, which the gb
		// English translation shows.
		byte[] version = Files.readAllBytes(new File(data, "version.txt").toPath());
		Files.write(new File(data, "version.txt").toPath(), "{\"fileSetting\": ".getBytes());
		launchSplash();
		assertTrue(RuntimeEnvironment.getApplication()
				.getSharedPreferences("BravimexIncome Simulator", Context.MODE_PRIVATE).getBoolean("firstrun", true));

		Files.write(new File(data, "version.txt").toPath(), version);
		launchSplash();

		assertEquals(served("CountryTranslationList-gb-en"), stored("translation-en-gb"));
	}

	@Test
	public void aFailedDownloadKeepsTheStoredFileAndIsTriedAgainAtTheNextLaunch() throws Exception {
		launchSplash();
		String before = stored("parameter-us");
		// The changed parameters stay in memory and the served file is deleted, so the new version
		// is announced but its file cannot be fetched.
		JSONObject parameters = read("countryParametersList-us");
		parameters.getJSONObject("simulatorSettings").put("currency", "US$");
		publishVersion("parameterFiles", 0);
		new File(data, "countryParametersList-us.txt").delete();

		launchSplash();

		// The old stored file is kept and the new version file is not stored, so the next launch
		// still sees the bump.
		assertEquals(before, stored("parameter-us"));
		assertFalse(served("version").equals(stored("version")));

		// Serving the file again lets the third launch store both it and the version.
		write("countryParametersList-us", parameters);
		launchSplash();
		assertEquals(served("countryParametersList-us"), stored("parameter-us"));
		assertEquals(served("version"), stored("version"));
	}

	@Test
	public void laterLaunchWithoutNetworkGoesStraightToHome() {
		launchSplash();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With files already stored, no network means no alert: Splash finishes inside setup and
		// starts Home without the looper being run.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(splash.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterLaunchWithTheServerDownGoesToHome() {
		launchSplash();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// An unreachable server on a later launch still ends at Home.
		server.stop(0);

		launchSplash();

		assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returnToHomeDownloadsANewCountryListAndRebuildsTheLists() throws Exception {
		launchSplash();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		final Spinner countries = (Spinner) home.get().findViewById(R.id.spinner_select_country);
		// Waits for the two served countries before the list changes, so a later count of three
		// can only come from the resume.
		AppHost.idleUntil(() -> countries.getCount() == 2);
		JSONObject list = read("countriesList");
		// Canada has an empty Language array and is published through the single-object
		// countryLanguageSelectionFile entry.
		list.getJSONArray("Country").put(new JSONObject()
				.put("name", "Canada").put("defaultSelection", false).put("locale", "ca").put("Language", new JSONArray()));
		write("countriesList", list);
		publishVersion("countryLanguageSelectionFile", -1);

		// Pausing and resuming Home triggers the update check; the new list sorts Canada first and
		// the version file is stored as served.
		home.pause().resume();

		AppHost.idleUntil(() -> countries.getCount() == 3);
		assertEquals("Canada", countries.getItemAtPosition(0));
		assertEquals(served("version"), stored("version"));
	}
}

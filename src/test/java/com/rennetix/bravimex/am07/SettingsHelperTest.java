/*
 * Checks SettingsHelper against parameter files put in place by AppHost.store: loadSettings yields
 * an empty JSON object when the country's file is missing or cannot be parsed, and
 * findArrayInSettings walks a key path down to an array.
 */
package com.rennetix.bravimex.am07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.rennetix.bravimex.am07.helpers.SettingsHelper;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading the stored parameter files. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aMissingOrBrokenParameterFileGivesEmptySettings() throws Exception {
		assertEquals(0, SettingsHelper.loadSettings(context, "us").length());

		// Stores the us parameter list under the name parameter-us, and the lookup by upper-case
		// "US" below still finds it.
		AppHost.store(AppHost.DATA, "countryParametersList-us", "parameter-us");
		assertEquals("$", SettingsHelper.loadSettings(context, "US").getJSONObject("simulatorSettings")
				.getString("currency"));

		// Truncates the stored file so that parsing fails; the result must be empty settings
		// rather than an exception.
		Files.write(AppHost.stored("parameter-us").toPath(), "{\"simulatorSettings\": ".getBytes());
		assertEquals(0, SettingsHelper.loadSettings(context, "us").length());
	}

	@Test
	public void findArrayInSettingsFollowsItsPath() throws Exception {
		AppHost.store(AppHost.DATA, "countryParametersList-us", "parameter-us");
		JSONObject settings = SettingsHelper.loadSettings(context, "us");

		assertEquals(5, SettingsHelper.findArrayInSettings(settings, new String[] { "simulatorSettings",
				"businessBuilding", "incomeDisclosureStatementTableRows" }).length());
		// A missing last key yields an empty array, while an empty path, a missing middle key or a
		// path ending on a non-array value yields null.
		assertEquals(0, SettingsHelper.findArrayInSettings(settings, new String[] { "missing" }).length());
		assertNull(SettingsHelper.findArrayInSettings(settings, new String[] {}));
		assertNull(SettingsHelper.findArrayInSettings(settings, new String[] { "simulatorSettings", "missing", "rows" }));
		assertNull(SettingsHelper.findArrayInSettings(settings, new String[] { "simulatorSettings", "currency" }));
	}
}

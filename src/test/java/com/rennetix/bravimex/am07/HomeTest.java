/*
 * Drives Home against the local web service: each test starts the server on AppHost.DATA and goes
 * from SplashActivity to Home, then picks spinner items, clicks buttons and reads labels, shared
 * preferences, dialog HTML and the next started activity. Two tests delete a stored file first, to
 * see how Home copes when it cannot read it.
 */
package com.rennetix.bravimex.am07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;

import com.bravimex.eia.incomesimulator.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The country and language, the imprint help and the disclaimer on Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Started before and stopped after each test, so every test's server can take the same
	 * AppHost.PORT.
	 */
	private HttpServer server;
	private HomeActivity home;

	@Before
	public void launch() throws Exception {
		server = AppHost.startWebService(AppHost.DATA);
		// The launch runs the first download through SplashActivity, so the stored files that
		// tests below delete or rely on exist, and Home's texts are loaded.
		home = AppHost.launchToHome();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private Spinner spinner(int id) {
		return (Spinner) home.findViewById(id);
	}

	@Test
	public void countriesAndLanguagesAreSortedAndTheChosenPairLoadsItsTextsAndIsSaved() {
		// Countries are sorted by name, yet the default selection is the second one, United
		// States; its language list starts with English and defaults to it.
		Spinner countries = spinner(R.id.spinner_select_country);
		Spinner languages = spinner(R.id.spinner_select_lang);
		assertEquals("United Kingdom", countries.getItemAtPosition(0));
		assertEquals("United States", countries.getSelectedItem());
		assertEquals("English", languages.getItemAtPosition(0));
		assertEquals("English", languages.getSelectedItem());

		// choose idles the main looper after each selection, so Home has reloaded its texts before
		// the labels are read.
		AppHost.choose(home, "United States", "Espa\u00f1ol");

		assertEquals("Calcular mi ingreso", AppHost.text(home.getWindow().getDecorView(), R.id.btn_find_income));
		assertEquals("Pa\u00eds", AppHost.text(home.getWindow().getDecorView(), R.id.txt_country));
		assertEquals("Idioma", AppHost.text(home.getWindow().getDecorView(), R.id.txt_language));
		assertEquals("Simulador de ingresos", AppHost.text(home.getWindow().getDecorView(), R.id.txt_income_simulator_home));
		// The pair is saved as locales, not names: "us" and "es".
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		assertEquals("us", prefs.getString("CountryLocale", ""));
		assertEquals("es", prefs.getString("LanguageLocale", ""));

		// A fresh Home reads the saved language back; idling lets its loading finish before the
		// spinner is checked.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Espa\u00f1ol", ((Spinner) again.findViewById(R.id.spinner_select_lang)).getSelectedItem());
	}

	@Test
	public void aMissingTranslationDisablesTheButton() {
		// With the UK English translation gone, that pair cannot load its texts: the button
		// becomes an error label and the imprint help is disabled too.
		AppHost.stored("translation-en-gb").delete();

		AppHost.choose(home, "United Kingdom", "English");

		Button button = (Button) home.findViewById(R.id.btn_find_income);
		assertFalse(button.isEnabled());
		assertEquals("Unable to load from source", button.getText().toString());
		assertFalse(home.findViewById(R.id.imprint).isEnabled());
	}

	@Test
	public void aMissingCountryListLeavesTheListEmpty() {
		// A Home built after the deletion must come up with an empty country spinner rather than
		// fail.
		AppHost.stored("country-language").delete();

		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();

		assertEquals(0, ((Spinner) again.findViewById(R.id.spinner_select_country)).getCount());
	}

	@Test
	public void imprintHelpShowsTheImprintWithOneMoreLineForGb() {
		// The default United States imprint ends at the rights line; choosing the UK adds one more
		// line after a blank line.
		home.findViewById(R.id.imprint).performClick();
		String text = AppHost.dialogText();
		assertTrue(text.startsWith("Imprint<br/>Publisher: the distributor of this simulator<br/>"));
		assertTrue(text.endsWith("All rights reserved."));

		AppHost.choose(home, "United Kingdom", "English");
		home.findViewById(R.id.imprint).performClick();
		assertTrue(AppHost.dialogText().endsWith("All rights reserved.<br/><br/>Registered in England and Wales."));
	}

	@Test
	public void findIncomeShowsTheDisclaimerWhoseLinkSwapsInTheSecondAndAcceptOpensTheSimulator() {
		// The first disclaimer sits in a web view whose link is the URL "updateFirstDisclaimer";
		// the view's client handles it itself (returns true) and loads the second disclaimer into
		// the same view.
		home.findViewById(R.id.btn_find_income).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Information", shadowOf(dialog).getTitle().toString());
		assertTrue(AppHost.dialogText().contains("<p><b><center>Before you start</center></b></p>"));

		WebView view = (WebView) shadowOf(dialog).getView();
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "updateFirstDisclaimer"));
		String second = AppHost.dialogText();
		assertTrue(second.contains("<b>" + home.getString(R.string.sim_1001)));
		assertTrue(second.contains("<ul><li>Incomes shown are not typical.</li><li>No income is guaranteed.</li></ul>"));

		// The positive button only closes the dialog: no activity is started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		home.findViewById(R.id.btn_find_income).performClick();
		// The negative button is the one that accepts: it starts the simulator with
		// StartedFromCredibility set.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IncomeSimulatorActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("StartedFromCredibility", false));
	}
}

package com.rennetix.bravimex.am07;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.widgets.CurrencyLabel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.WebService;

/**
 * The host's part for the tests and the launcher: the web service stand-in on the port that the
 * string resource webService names, the main looper run while the app's tasks work, and each
 * activity the app asks for started as Android would.
 */
public class AppHost {
	public static final int PORT = 8765;
	public static final File DATA = new File("stubs/webservice/data");

	public static HttpServer startWebService(File data) throws IOException {
		return WebService.start(PORT, data);
	}

	/** A file the app stored under <external storage>/Bravimex/. */
	public static File stored(String name) {
		// The .txt extension is added here, so callers pass bare names.
		return new File(Environment.getExternalStorageDirectory(), "Bravimex/" + name + ".txt");
	}

	/** Stores a data file as the app names it once downloaded. */
	public static void store(File data, String served, String name) throws IOException {
		// Creates the folder so the copy works on empty storage. REPLACE_EXISTING overwrites a
		// file that an earlier launch stored.
		stored(name).getParentFile().mkdirs();
		Files.copy(new File(data, served + ".txt").toPath(), stored(name).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Opens the simulator for a country whose parameter file is stored as the app stores it, as
	 * Home leaves it; the translations stay as they are.
	 */
	public static IncomeSimulatorActivity simulator(File data, String country) throws IOException {
		// The served name and the stored name differ: countryParametersList-us is stored as
		// parameter-us.
		store(data, "countryParametersList-" + country, "parameter-" + country);
		// commit writes the preference before the activity reads it during setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("CountryLocale", country).commit();
		return Robolectric.buildActivity(IncomeSimulatorActivity.class).setup().get();
	}

	/** The HTML shown by the web view of the latest dialog. */
	public static String dialogText() {
		WebView view = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** Drags a slider to a value, as a user does. */
	public static void slide(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// Tracking starts and stops around the change, so listeners that act when the drag ends
		// see the new value.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
	}

	/** The text of a label in a view. */
	public static String text(View parent, int id) {
		View view = parent.findViewById(id);
		// A CurrencyLabel is read through its own getText, not as a TextView.
		return (view instanceof CurrencyLabel ? ((CurrencyLabel) view).getText() : ((TextView) view).getText()).toString();
	}

	/** Launches the app from SplashActivity and waits for Home to load its texts. */
	public static HomeActivity launchToHome() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeActivity home = startNext(HomeActivity.class);
		final Button button = (Button) home.findViewById(R.id.btn_find_income);
		// Home's texts count as loaded once the button is enabled and has text.
		idleUntil(() -> button.isEnabled() && button.getText().length() > 0);
		return home;
	}

	/** Chooses a country and a language on Home, by name. */
	public static void choose(HomeActivity home, String country, String language) {
		select((Spinner) home.findViewById(R.id.spinner_select_country), country);
		select((Spinner) home.findViewById(R.id.spinner_select_lang), language);
	}

	private static void select(Spinner spinner, String name) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Items are matched by equals on the shown name. An absent name fails the test.
			if (spinner.getItemAtPosition(i).equals(name)) {
				spinner.setSelection(i);
				// Idles so the listener of the selection has run before the caller goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("No item " + name);
	}

	/** Opens the simulator from Home as a user does: find income, then Accept. */
	public static ActivityController<IncomeSimulatorActivity> openSimulator(HomeActivity home) {
		home.findViewById(R.id.btn_find_income).performClick();
		// Accept is the negative button; the positive one only closes the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return startNextController(IncomeSimulatorActivity.class);
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		// The condition is checked after each idle. The 20 ms sleep gives the app's background
		// work time to progress.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("The app did not get there in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity the app starts and starts it. */
	public static <T extends Activity> T startNext(Class<T> expected) {
		return startNextController(expected).get();
	}

	public static <T extends Activity> ActivityController<T> startNextController(Class<T> expected) {
		final Intent[] next = new Intent[1];
		// The array carries the intent out of the lambda. getNextStartedActivity hands each intent
		// out once, so it is kept as soon as it is not null.
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (!next[0].getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("Started " + next[0].getComponent().getClassName());
		}
		// Building with the started intent passes its extras to the activity.
		return Robolectric.buildActivity(expected, next[0]).setup();
	}
}

/*
 * Drives IncomeSimulatorActivity through its three panels as a user would, once the data server is
 * up and Home is reached, and checks the figures, popups, dialogs, shared email and locale that
 * result. Sliders are moved through AppHost.slide and texts are read through AppHost.text. The
 * panels share plan state, so a slider on one tab changes labels on another. Each test opens the
 * simulator itself, which lets a test pick a country on Home first.
 */
package com.rennetix.bravimex.am07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.model.PlanPerformanceBonus;
import com.sun.net.httpserver.HttpServer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The simulator's three tabs and its buttons, reached from Home. */
@RunWith(RobolectricTestRunner.class)
public class SimulatorTest {
	/**
	 * Started before each test and stopped after it, so every test fetches from a newly started
	 * server.
	 */
	private HttpServer server;
	private HomeActivity home;
	/**
	 * Kept so that a test can drive the activity's lifecycle, as the locale test does with pause
	 * and resume.
	 */
	private ActivityController<IncomeSimulatorActivity> controller;
	private IncomeSimulatorActivity sim;

	@Before
	public void launch() throws Exception {
		server = AppHost.startWebService(AppHost.DATA);
		home = AppHost.launchToHome();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void open() {
		controller = AppHost.openSimulator(home);
		sim = controller.get();
	}

	private View panel(int id) {
		return sim.findViewById(id);
	}

	private void slide(View panel, int sliderId, int value) {
		AppHost.slide((SeekBar) panel.findViewById(sliderId), value);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void desiredIncomeDrivesTheImmediateIncomeTab() {
		open();
		View panel = panel(R.id.panel01);

		// With 2,000 desired, 80 clients at 100 each give the 8,000 of retail sales, and the
		// yearly figure is 12 × 2,000 = 24,000.
		slide(panel, R.id.slider_income_desired_monthly, 2000);

		assertEquals("2,000", AppHost.text(panel, R.id.desired_income_amount));
		assertEquals("80", AppHost.text(panel, R.id.client_count_amount));
		assertEquals("100", AppHost.text(panel, R.id.client_sales_amount));
		assertEquals("134", AppHost.text(panel, R.id.table_row_product_quantity));
		assertEquals("8,000", AppHost.text(panel, R.id.total_retail_sales));
		assertEquals("2,000", AppHost.text(panel, R.id.retail_profit));
		assertEquals("33", AppHost.text(panel, R.id.retail_margin));
		assertEquals("2,000", AppHost.text(panel, R.id.graph_monthly_income_label));
		assertEquals("2,000", AppHost.text(panel, R.id.monthly_income_final));
		assertEquals("24,000", AppHost.text(panel, R.id.yearly_income_final));

		// The retail profit slice sweeps 2000 / 5000 of the half circle from the left.
		View chart = panel.findViewById(R.id.pie_chart);
		panel.findViewById(R.id.graph_pane).draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		Bitmap pie = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(pie));
		// The half circle's centre sits 5 pixels above the chart's bottom edge, and its radius is
		// the height less 10. Each probe lies half a radius out, at an angle measured with y
		// pointing down.
		int radius = chart.getHeight() - 10;
		int centerX = chart.getWidth() / 2;
		int centerY = chart.getHeight() - 5;
		// 2000 / 5000 of 180° is 72°, so the blue slice runs from 180° to 252°. 200° falls inside
		// it, and 300° falls past it, where the pixel is still transparent (0).
		assertEquals(sim.getResources().getColor(R.color.blue_retail), pie.getPixel(
				centerX + (int) (radius / 2 * Math.cos(Math.toRadians(200))), centerY + (int) (radius / 2 * Math.sin(Math.toRadians(200)))));
		assertEquals(0, pie.getPixel(
				centerX + (int) (radius / 2 * Math.cos(Math.toRadians(300))), centerY + (int) (radius / 2 * Math.sin(Math.toRadians(300)))));
	}

	@Test
	public void performanceBonusSlidersDriveTheirTabAndCarryOverToTheBusinessPlan() {
		open();
		View panel = panel(R.id.panel02);

		slide(panel, R.id.slider_personal_orders, 100);
		slide(panel, R.id.slider_clients, 20);
		slide(panel, R.id.slider_sales, 100);

		// 2,100 is the 20 × 100 of client sales plus the 100 of personal orders. The monthly 588
		// is the retail profit of 525 plus the personal performance bonus of 63, and twelve times
		// 588 is 7,056.
		assertEquals("2,100", AppHost.text(panel, R.id.total_retail_sales));
		assertEquals("525", AppHost.text(panel, R.id.retail_profit));
		assertEquals("33", AppHost.text(panel, R.id.retail_margin));
		assertEquals("16 PV", AppHost.text(panel, R.id.personal_orders_pv));
		assertEquals("16 PV", AppHost.text(panel, R.id.client_sales_pv));
		assertEquals("Personal performance bonus (6%)", AppHost.text(panel, R.id.bonus_personal_performance_label));
		assertEquals("63", AppHost.text(panel, R.id.bonus_personal_performance));
		assertEquals("50", AppHost.text(panel, R.id.bonus_fast_track));
		assertEquals("350 PV", AppHost.text(panel, R.id.pv_total_personal));
		assertEquals("588", AppHost.text(panel, R.id.monthly_income_final));
		assertEquals("7,056", AppHost.text(panel, R.id.yearly_income_final));

		// The business building panel's inputs mirror the sliders just moved on panel02.
		View business = panel(R.id.panel03);
		assertEquals("100", AppHost.text(business, R.id.personal_orders_amount));
		assertEquals("20", AppHost.text(business, R.id.client_count_amount));
		assertEquals("100", AppHost.text(business, R.id.client_sales_amount));
	}

	@Test
	public void businessBuildingLegsDriveTheirTabAndInputsCarryOverForGb() {
		// Choosing the country on Home before opening makes the simulator load the gb parameters,
		// and these show the disclaimer.
		AppHost.choose(home, "United Kingdom", "English");
		open();
		View panel = panel(R.id.panel03);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.disclaimer_text).getVisibility());
		assertEquals("Figures are examples only and are not typical.", AppHost.text(panel, R.id.disclaimer_text_label1));

		slide(panel, R.id.slider_personal_orders, 1000);
		AppHost.slide((SeekBar) panel.findViewById(R.id.leg01).findViewById(R.id.leg_slider), 900);

		View leg = panel.findViewById(R.id.leg01);
		assertEquals("900 PV", AppHost.text(leg, R.id.leg_pv));
		assertEquals("9", AppHost.text(leg, R.id.leg_percent));
		assertEquals("4,860", AppHost.text(leg, R.id.leg_sales));
		assertEquals("222 PV", AppHost.text(panel, R.id.personal_orders_pv));
		assertEquals("Personal performance bonus (12%)", AppHost.text(panel, R.id.bonus_personal_performance_label));
		assertEquals("80", AppHost.text(panel, R.id.bonus_personal_performance));
		assertEquals("81", AppHost.text(panel, R.id.bonus_differential));
		// 161 is the performance bonus of 80 plus the differential bonus of 81.
		assertEquals("161", AppHost.text(panel, R.id.monthly_income_final));
		// Personal orders set on the business tab flow back into panel02's plan; the delta of 0
		// asks for an exact double match.
		assertEquals(1000, ((PlanPerformanceBonus) ((com.rennetix.bravimex.am07.panels.Panel) panel(R.id.panel02))
				.getIncomePlan()).getPersonalOrders(), 0);
	}

	@Test
	public void aTabClickSetsTheTitleFlipsThePanelAndSetsTheNextStageCallout() {
		open();

		sim.findViewById(R.id.tabbar_business_building).performClick();

		assertEquals("Business building", AppHost.text(sim.findViewById(R.id.header), R.id.header_title));
		// Child 2 of the flipper is the third panel, and the same index picks the callout string
		// set as the next-stage button's tag.
		assertEquals(2, ((ViewFlipper) sim.findViewById(R.id.content_flipper)).getDisplayedChild());
		assertEquals(sim.getResources().getStringArray(R.array.callout_next_stage)[2],
				panel(R.id.panel03).findViewById(R.id.home_button_next_stage).getTag());
	}

	@Test
	public void theCategoryButtonListsTheCategoriesAndTheTableShowsEachPanelsQuantities() {
		open();
		View personal = panel(R.id.panel01);
		personal.findViewById(R.id.category_selector).performClick();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView();
		// The us data offer a single category, and clicking it must both close the popup and label
		// the selector.
		assertEquals(1, items.getChildCount());
		assertEquals("Health", ((TextView) items.getChildAt(0)).getText().toString());
		items.getChildAt(0).performClick();
		assertFalse(popup.isShowing());
		assertEquals("Health", AppHost.text(personal, R.id.category_selector));

		slide(personal, R.id.slider_income_desired_monthly, 2000);
		View retail = panel(R.id.panel02);
		slide(retail, R.id.slider_clients, 20);
		slide(retail, R.id.slider_sales, 100);
		assertEquals("Nutrition pack", AppHost.text(personal, R.id.table_row_product_name));
		assertEquals("134", AppHost.text(personal, R.id.table_row_product_quantity));
		// Each panel's table counts the product from its own sales: 134 on panel01 from the
		// desired income, and 34 on panel02 from 20 clients at 100.
		assertEquals("34", AppHost.text(retail, R.id.table_row_product_quantity));
	}

	@Test
	public void helpButtonsShowTheirTexts() {
		open();
		panel(R.id.panel02).findViewById(R.id.bonus_personal_performance_help).performClick();
		// The help text is HTML, so percent signs arrive escaped as &#37; and numbers carry
		// grouping commas.
		String text = AppHost.dialogText();
		assertTrue(text.startsWith("<p>The performance bonus rate grows with your monthly PV:</p><table"));
		assertTrue(text.contains("<b>PV</b></td>"));
		assertTrue(text.contains(">6,000</td>"));
		assertTrue(text.contains(">25&#37;</td>"));

		panel(R.id.panel03).findViewById(R.id.disclaimer_active_ibos_help).performClick();
		text = AppHost.dialogText();
		// The disclaimer help opens with the app's own string resource, followed by its table of
		// active owners.
		assertTrue(text.startsWith("<p>" + sim.getString(R.string.disclaimer_business_high_earnings_079)));
		assertTrue(text.contains("Share of active owners"));
		assertTrue(text.contains(">62&#37;</td>"));

		panel(R.id.panel01).findViewById(R.id.yearly_income_help).performClick();
		assertEquals("Twelve times the monthly income.", AppHost.dialogText());
	}

	@Test
	public void theHomeButtonLeavesTheSimulator() {
		open();

		panel(R.id.panel01).findViewById(R.id.home_button_home).performClick();

		assertTrue(sim.isFinishing());
	}

	@Test
	public void shareBuildsAnEmailFromThePanelsTemplateWithFormattedNumbers() {
		open();
		View panel = panel(R.id.panel01);
		// performClick runs the listener even on a GONE view, so the share handler is reached even
		// though the button is hidden.
		assertEquals(View.GONE, panel.findViewById(R.id.home_button_share).getVisibility());
		slide(panel, R.id.slider_income_desired_monthly, 2000);

		panel.findViewById(R.id.home_button_share).performClick();

		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email is the ACTION_SEND intent, wrapped inside the chooser under EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("Clients: 80, sales per client: 100"));
		assertTrue(text.contains("Nutrition pack: 134"));
		assertTrue(text.contains("Yearly income: 24,000"));
	}

	@Test
	public void theSavedLocaleIsAppliedOnResumeAndAfterAConfigurationChange() {
		open();
		assertEquals("en", sim.getResources().getConfiguration().locale.getLanguage());
		assertEquals("en", PreferenceManager.getDefaultSharedPreferences(sim).getString("locale", ""));

		// commit writes synchronously, so the saved locale is in place before the resume that
		// reads it.
		PreferenceManager.getDefaultSharedPreferences(sim).edit().putString("locale", "es").commit();
		controller.pause().resume();
		assertEquals("es", sim.getResources().getConfiguration().locale.getLanguage());

		Locale before = Locale.getDefault();
		try {
			Configuration changed = new Configuration(sim.getResources().getConfiguration());
			changed.locale = Locale.FRENCH;
			// A configuration naming French is handed in directly, and the activity must put the
			// saved es back both on its base context and as the JVM default.
			sim.onConfigurationChanged(changed);
			// Runs the work the activity posted to the main looper before the locale is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("es", sim.getBaseContext().getResources().getConfiguration().locale.getLanguage());
			assertEquals("es", Locale.getDefault().getLanguage());
		} finally {
			// Locale.setDefault is process-wide, so the earlier default is restored for the tests
			// that follow.
			Locale.setDefault(before);
		}
	}
}

/*
 * Checks the rounding each slider applies before its value reaches the plan, the percent suffix
 * and congratulation on the bonus panes, and the country's thousands separator. Panels come from a
 * simulator that AppHost.simulator builds straight from a data folder and a country, made on first
 * use. A test that wants other data sets sim itself before asking for a panel.
 */
package com.rennetix.bravimex.am07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.panels.Panel;
import com.rennetix.bravimex.am07.model.PlanBusiness;
import com.rennetix.bravimex.am07.model.PlanPerformanceBonus;
import com.rennetix.bravimex.am07.model.PlanPersonalIncome;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the simulator's widgets snap their sliders and label their figures. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	/**
	 * Holds the edited copy of the parameter file for the separator test, and is removed after
	 * each test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private IncomeSimulatorActivity sim;

	private View panel(int id) throws IOException {
		if (sim == null) {
			sim = AppHost.simulator(AppHost.DATA, "us");
		}
		return sim.findViewById(id);
	}

	private SeekBar slider(View panel, int id) {
		return (SeekBar) panel.findViewById(id);
	}

	@Test
	public void clientSalesSnapToTheirStepsAndAnUnchangedValueResetsTheSlider() throws IOException {
		View panel = panel(R.id.panel02);
		PlanPerformanceBonus plan = (PlanPerformanceBonus) ((Panel) panel).getIncomePlan();

		// 47 snaps to 45. Moving to 46, which snaps to the same 45, sets the slider back to 45.
		// The client count takes 7 unchanged.
		AppHost.slide(slider(panel, R.id.slider_sales), 47);
		assertEquals(45, plan.getSalesPerClient(), 0);
		AppHost.slide(slider(panel, R.id.slider_sales), 46);
		assertEquals(45, slider(panel, R.id.slider_sales).getProgress());
		AppHost.slide(slider(panel, R.id.slider_clients), 7);
		assertEquals(7, plan.getNumberOfClients(), 0);
	}

	@Test
	public void personalOrdersSnapHalfUpToTheirStep() throws IOException {
		View panel = panel(R.id.panel02);
		PlanPerformanceBonus plan = (PlanPerformanceBonus) ((Panel) panel).getIncomePlan();

		// Rounding is half up, so 135 goes to 140 and 124 goes to 120.
		AppHost.slide(slider(panel, R.id.slider_personal_orders), 135);
		assertEquals(140, plan.getPersonalOrders(), 0);
		AppHost.slide(slider(panel, R.id.slider_personal_orders), 124);
		assertEquals(120, plan.getPersonalOrders(), 0);
	}

	@Test
	public void desiredIncomeSnapsDownToItsStep() throws IOException {
		View panel = panel(R.id.panel01);
		PlanPersonalIncome plan = (PlanPersonalIncome) ((Panel) panel).getIncomePlan();

		// Values only drop to the step below, so 2049 becomes 2000 while 2051 becomes 2050.
		AppHost.slide(slider(panel, R.id.slider_income_desired_monthly), 2049);
		assertEquals(2000, plan.getDesiredIncome(), 0);
		AppHost.slide(slider(panel, R.id.slider_income_desired_monthly), 2051);
		assertEquals(2050, plan.getDesiredIncome(), 0);
	}

	@Test
	public void legSlidersRoundToTheirStep() throws IOException {
		View panel = panel(R.id.panel03);
		PlanBusiness plan = (PlanBusiness) ((Panel) panel).getIncomePlan();
		// leg02's slider drives getLeg(1), since the legs are indexed from 0. setProgress alone
		// triggers the update, without AppHost.slide.
		SeekBar leg = slider(panel.findViewById(R.id.leg02), R.id.leg_slider);

		// Rounding is half up to the hundred, so 1049 becomes 1000 and 1050 becomes 1100.
		leg.setProgress(1049);
		assertEquals(1000, plan.getLeg(1).getPV(), 0);
		leg.setProgress(1050);
		assertEquals(1100, plan.getLeg(1).getPV(), 0);
	}

	/** The label ends with the one percent suffix, after its translated text. */
	private void assertSuffix(String suffix, String label) {
		// The suffix holds a '(' itself, so equal first and last '(' positions mean the label has
		// exactly that one.
		assertTrue(label, label.endsWith(" " + suffix));
		assertEquals(label, label.indexOf('('), label.lastIndexOf('('));
	}

	@Test
	public void bonusPanesShowThePercentOnceAndCongratulateFromTheirThresholds() throws IOException {
		View retail = panel(R.id.panel02);
		View business = panel(R.id.panel03);
		PlanPerformanceBonus plan = (PlanPerformanceBonus) ((Panel) retail).getIncomePlan();
		// Setting values on the plan directly, not through sliders, still relabels both panes, and
		// panel03 shows the rate computed on panel02's plan.
		plan.setSalesPerClient(500);

		plan.setNumberOfClients(40);
		assertSuffix("(18%)", AppHost.text(retail, R.id.bonus_personal_performance_label));
		assertSuffix("(18%)", AppHost.text(business, R.id.bonus_personal_performance_label));
		assertEquals(View.INVISIBLE, business.findViewById(R.id.bonus_personal_performance_label_congratulations).getVisibility());

		// At 21% the congratulation shows on the business pane but not on the retail one, so the
		// two panes use different thresholds.
		plan.setNumberOfClients(50);
		assertSuffix("(21%)", AppHost.text(retail, R.id.bonus_personal_performance_label));
		assertEquals(View.INVISIBLE, retail.findViewById(R.id.bonus_personal_performance_label_congratulations).getVisibility());
		assertEquals(View.VISIBLE, business.findViewById(R.id.bonus_personal_performance_label_congratulations).getVisibility());
	}

	@Test
	public void currencyLabelsGroupWithTheCountrysSeparator() throws Exception {
		File data = temp.newFolder();
		JSONObject parameters = new JSONObject(new String(Files.readAllBytes(
				new File(AppHost.DATA, "countryParametersList-us.txt").toPath())));
		// Only the separator changes in the copied us parameters, and the simulator built from
		// that folder must group 2,000 as 2.000.
		parameters.getJSONObject("simulatorSettings").put("separator", ".");
		Files.write(new File(data, "countryParametersList-us.txt").toPath(), parameters.toString().getBytes());
		sim = AppHost.simulator(data, "us");
		View panel = panel(R.id.panel01);

		AppHost.slide(slider(panel, R.id.slider_income_desired_monthly), 2000);

		assertEquals("2.000", AppHost.text(panel, R.id.desired_income_amount));
		assertEquals("24.000", AppHost.text(panel, R.id.yearly_income_final));
	}
}

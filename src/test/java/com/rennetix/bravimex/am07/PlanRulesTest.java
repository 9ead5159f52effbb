/*
 * Each test opens the simulator for one country, sets inputs on the plans behind the three panels
 * and compares results within D. Inputs set on one plan show in another, e.g. own orders set on
 * the retailing plan give the business plan its total PV.
 */
package com.rennetix.bravimex.am07;

import static org.junit.Assert.assertEquals;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.model.PlanBusiness;
import com.rennetix.bravimex.am07.model.PlanPerformanceBonus;
import com.rennetix.bravimex.am07.model.PlanPersonalIncome;
import com.rennetix.bravimex.am07.panels.BusinessIncomePanel;
import com.rennetix.bravimex.am07.panels.PersonalIncomePanel;
import com.rennetix.bravimex.am07.panels.RetailingIncomePanel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the plan models, read off the plans that the simulator's panels build from the
 * stored parameter files ("us": prices at sr, markup shown; "gb": prices at dc, margin shown).
 * The product has sr 60, dc 45, pv 10 and bv 30. The panels snap the plans' inputs to their
 * sliders, so the inputs here sit on the sliders' steps.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {
	private static final double D = 1e-6;
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private IncomeSimulatorActivity sim;

	/**
	 * Each call builds a new activity, and the helpers read through sim each time, so they reach
	 * the plans of the latest opening.
	 */
	private void open(String country) throws IOException {
		sim = AppHost.simulator(AppHost.DATA, country);
	}

	private PlanPersonalIncome personal() {
		return ((PersonalIncomePanel) sim.findViewById(R.id.panel01)).getIncomePlan();
	}

	private PlanPerformanceBonus retail() {
		return ((RetailingIncomePanel) sim.findViewById(R.id.panel02)).getIncomePlan();
	}

	private PlanBusiness business() {
		return ((BusinessIncomePanel) sim.findViewById(R.id.panel03)).getIncomePlan();
	}

	private void legs(double pv1, double pv2, double pv3) {
		business().setLegPV(0, pv1);
		business().setLegPV(1, pv2);
		business().setLegPV(2, pv3);
	}

	@Test
	public void performanceScheduleAtAndBetweenBoundariesAndPastTheTop() throws Exception {
		open("us");
		retail().setPersonalOrders(590);
		// 590 of orders at sr 60 is 98.3 PV and earns nothing; 600 is exactly 100 PV and earns 3%.
		assertEquals("98 PV", 0, retail().getPersonalPerformanceBonusPct(), D);
		retail().setPersonalOrders(600);
		assertEquals("100 PV", 3, retail().getPersonalPerformanceBonusPct(), D);
		// Rows pair a leg PV with its expected percent, from zero through values on and between
		// the schedule's rows to 10000 past the top, which keeps 25%.
		double[][] legPvAndPercent = { { 0, 0 }, { 200, 3 }, { 600, 9 }, { 5900, 21 }, { 6000, 25 }, { 10000, 25 } };
		for (double[] row : legPvAndPercent) {
			business().setLegPV(0, row[0]);
			assertEquals("leg PV " + row[0], row[1], business().getLeg(0).getPerformancePercent(), D);
		}

		File data = temp.newFolder();
		JSONObject parameters = new JSONObject(new String(Files.readAllBytes(
				new File(AppHost.DATA, "countryParametersList-us.txt").toPath())));
		// With the first perfSchedules row removed, from a folder holding only this file, a leg at
		// 0 PV lies below the lowest minimum and earns 0.
		parameters.getJSONObject("simulatorSettings").getJSONArray("perfSchedules").remove(0);
		Files.write(new File(data, "countryParametersList-us.txt").toPath(), parameters.toString().getBytes());
		sim = AppHost.simulator(data, "us");
		assertEquals("below the first minimum", 0, business().getLeg(0).getPerformancePercent(), D);
	}

	@Test
	public void ownOrdersArePricedAtSrInARetailMarketAndAtDcElsewhere() throws IOException {
		open("us");
		// At sr 60, 600 is 10 units: 100 PV in both plans, 600 of retail sales and 150 profit, 10
		// × (60 − 45).
		retail().setPersonalOrders(600);
		assertEquals(100, retail().getTotalPV(), D);
		assertEquals(100, business().getTotalPV(), D);
		assertEquals(600, retail().getTotalRetailSales(), D);
		assertEquals(150, retail().getTotalRetailProfit(), D);

		open("gb");
		// At dc 45 the same 600 is 13.33 units, 133.33 PV, and none of it counts as retail.
		retail().setPersonalOrders(600);
		assertEquals(133.333333, retail().getTotalPV(), 1e-5);
		assertEquals(0, retail().getTotalRetailSales(), D);
		assertEquals(0, retail().getTotalRetailProfit(), D);
		business().setPersonalOrders(600);
		business().setLegPV(0, 1000);
		// Leg PV 1000 is 100 units at dc 45, so 4500; the expected 5400 means pctTax is 0.2 here.
		assertEquals(4500 * 1.2, business().getLeg(0).getDistCost() * (1 + business().getPctTax()), D);
	}

	@Test
	public void marginIsShownAsMarkupOnlyWhenDisplayMarkupIsSet() throws IOException {
		open("us");
		personal().setDesiredIncome(2000);
		// us shows markup, (60 − 45) / 45 = 33.3, as 33; gb shows margin, (60 − 45) / 60 = 25; all
		// three plans agree.
		assertEquals(33, personal().getRetailMargin(), D);
		retail().setNumberOfClients(10);
		retail().setSalesPerClient(100);
		assertEquals(33, retail().getRetailMargin(), D);
		assertEquals(33, business().getRetailMargin(), D);

		open("gb");
		personal().setDesiredIncome(2000);
		assertEquals(25, personal().getRetailMargin(), D);
		retail().setNumberOfClients(10);
		retail().setSalesPerClient(100);
		assertEquals(25, retail().getRetailMargin(), D);
		assertEquals(25, business().getRetailMargin(), D);
	}

	@Test
	public void fastTrackTiers() throws IOException {
		open("us");
		// One client buying 360 is 6 units, 60 retailed PV; own orders of 480 and 540 add 80 and
		// 90 PV, for totals of 140 and 150.
		retail().setNumberOfClients(1);
		retail().setSalesPerClient(360);
		retail().setPersonalOrders(480);
		assertEquals("60 retailed PV of 140", 0, retail().getFastTrackIncentive(), D);
		retail().setPersonalOrders(540);
		assertEquals("60 retailed PV of 150", 50, retail().getFastTrackIncentive(), D);

		legs(200, 200, 0);
		assertEquals(150, business().getFastTrackIncentives(), D);
		legs(200, 200, 200);
		assertEquals(350, business().getFastTrackIncentives(), D);
		// Sales of 240 retail only 40 PV, so no tier is paid even with three legs of 200.
		retail().setSalesPerClient(240);
		assertEquals("40 retailed PV: no tier", 0, business().getFastTrackIncentives(), D);
	}

	@Test
	public void theFirstRubyTierReachedCountsHighestFirst() throws IOException {
		open("us");
		// BV is three times PV here (bv 30, pv 10), so legs of 5900 give 53100 BV, and 1% of it is
		// 531.
		legs(3000, 3000, 3000);
		assertEquals(0, business().getRubyBonus(), D);
		legs(5900, 5900, 5900);
		assertEquals(17700 * 3 * 0.01, business().getRubyBonus(), D);
		business().setNumberOfClients(50);
		business().setSalesPerClient(500);
		// 25000 of sales at 60 carries 6250 of profit at 15 a unit; (25000 − 6250) / 1.5 = 12500,
		// so the 2% rate gives (12500 + 53100) × 0.02 = 1312.
		double retailBV = (25000 - 25000.0 / 60 * 15) / 1.5;
		assertEquals((retailBV + 17700 * 3) * 0.02, business().getRubyBonus(), D);
	}

	@Test
	public void leadershipOptions() throws IOException {
		open("us");
		legs(6000, 0, 0);
		// One leg at 6000 earns nothing; two give 1440 − 500 = 940; a third of 3000 cuts the
		// deduction by 4% of 9000 to 140, giving 1300; 600 own orders and a third leg of 5900 earn
		// the full 1440.
		assertEquals("one qualified leg", 0, business().getLeadershipBonus(), D);
		legs(6000, 6000, 0);
		assertEquals("option 3", 1440 - 500, business().getLeadershipBonus(), D);
		legs(6000, 6000, 3000);
		assertEquals("option 2", 1440 - (500 - 9000 * 0.04), business().getLeadershipBonus(), D);
		business().setPersonalOrders(600);
		legs(6000, 6000, 5900);
		assertEquals("option 1", 1440, business().getLeadershipBonus(), D);
	}

	@Test
	public void legPvIsCappedAndLegsFrom7500PvLeaveTheGroup() throws IOException {
		open("us");
		// A 12000 leg reads back as 10000 and drops out of group PV, as does one of 7500, leaving
		// 7000; at 7400 it stays in, 7400 + 7000 = 14400.
		legs(12000, 7000, 0);
		assertEquals(10000, business().getLeg(0).getPV(), D);
		assertEquals(7000, business().getTotalGroupPV(), D);
		legs(7400, 7000, 0);
		assertEquals(14400, business().getTotalGroupPV(), D);
		legs(7500, 7000, 0);
		assertEquals(7000, business().getTotalGroupPV(), D);
	}

	@Test
	public void annualIncomeIsTwelveTimesTheRoundedMonthlyIncome() throws IOException {
		open("us");
		business().setPersonalOrders(10);
		// Own orders of 10 give 2.5 a month; the annual 36 is 12 × 3, so the monthly value is
		// rounded to 3 before multiplying.
		assertEquals(2.5, business().getMonthlyIncome(), D);
		assertEquals(36, business().getAnnualIncome(), D);
	}
}

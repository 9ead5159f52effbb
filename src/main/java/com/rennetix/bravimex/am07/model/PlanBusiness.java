/*
 * Models a business-building income plan: customer and personal sales plus three downline legs are
 * turned into volume totals, bonuses and income figures. Each setter stores one input and calls
 * update(), which recomputes every derived field from the shared products, legs and schedule
 * lookups, then notifies observers. Per-leg values come from BusinessLeg objects and are combined
 * here with personal volume to pick the performance percentage. That percentage then drives the
 * pass-up, ruby and leadership calculations.
 */
package com.rennetix.bravimex.am07.model;

import android.content.Context;

import com.rennetix.bravimex.am07.helpers.SettingsHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlanBusiness extends Plan {
	private static final String LOG_TAG = "Business Plan";
	private static final String SETTINGS_GROUP = "businessBuilding";

	private double totalLegsPV, totalGroupPV, rubyBonus, fastTrack50, fastTrack200_300, leadershipBonus, differentialPerformanceBonus, totalLeadershipBonuses;

	private double personalOrdersPV = 0, personalOrders = 0, numberOfClients = 0, salesPerClientPV = 0, salesPerClient = 0;
	private double totalRetailProfit = 0, totalRetailSales = 0, retailMargin = 0;
	private double performanceBonusPercent = 0, performanceBonusAmount = 0;

	private double totalPV = 0;
	private double totalBV = 0;

	private double annualIncome = 0, monthlyIncome = 0;

	/**
	 * Field initializers run only after the super constructor returns, so these reads depend on
	 * planSettings already being filled by Plan's constructor.
	 */
	private double maxPersonalOrders = SettingsHelper.getDoubleFromSettings(planSettings, "maxPersonalOrders");
	private double maxSalesPerClient = SettingsHelper.getDoubleFromSettings(planSettings, "maxSalesPerClient");
	private double maxNumberOfClients = SettingsHelper.getDoubleFromSettings(planSettings, "maxNumberOfClients");
	private double personalOrdersSliderStep = SettingsHelper.getDoubleFromSettings(planSettings, "personalOrdersSliderStep");
	private double numberOfClientsSliderStep = SettingsHelper.getDoubleFromSettings(planSettings, "numberOfClientsSliderStep");
	private double salesPerClientSliderStep = SettingsHelper.getDoubleFromSettings(planSettings, "salesPerClientSliderStep");
	private double legSliderStep = SettingsHelper.getDoubleFromSettings(planSettings, "legSliderStep");
	private double maxPVPerLeg = SettingsHelper.getDoubleFromSettings(planSettings, "maxPVPerLeg");
	private double personalPerformanceCongratulationsMinimumPercent = SettingsHelper.getDoubleFromSettings(planSettings, "personalPerformanceCongratulationsMinimumPercent");


	/**
	 * Read from the general settings rather than the plan group; pctTax is applied only when total
	 * retail sales are read out.
	 */
	private double pctTax = SettingsHelper.getDoubleFromSettings(settings, "pctTax");
	private double displayMarkup = SettingsHelper.getDoubleFromSettings(settings, "displayMarkup");
	private double bvpv;
	private double dcbv;
	private double srdc;
	private double maxBonus;

	ArrayList<BusinessLeg> legs;

	public PlanBusiness(Context context, String listingIdentifier) {
		super(context, listingIdentifier, SETTINGS_GROUP);

		// Find the necessary ratios and define them as attributes of the object
		JSONObject ratios = SettingsHelper.getJSONObjectFromSettings(planSettings, "ratios");
		bvpv = SettingsHelper.getDoubleFromSettings(ratios, "bvpv");
		dcbv = SettingsHelper.getDoubleFromSettings(ratios, "dcbv");
		srdc = SettingsHelper.getDoubleFromSettings(ratios, "srdc");
		maxBonus = SettingsHelper.getDoubleFromSettings(ratios,"maxBonus");

		// The plan always holds exactly three legs, numbered 1 to 3 and stored at indices 0 to 2;
		// getLeg and setLegPV index into this list directly.
		legs = new ArrayList<BusinessLeg>(3);

		for (int i = 0; i < 3; i++) {
			BusinessLeg leg = new BusinessLeg(context, i + 1, 0, 0, listingIdentifier, listing);

			legs.add(i, leg);
		}

		// Runs last, once the ratios and legs are set.
		setCategory(listing.getDefaultCategory());
	}

	/**
	 * Rebuilds every output from scratch, so the running totals are zeroed first; without that,
	 * repeated calls from the setters would keep adding onto the previous results.
	 */
	@Override
	public void update() {
		personalOrdersPV = 0;

		totalRetailProfit = 0;
		totalRetailSales = 0;

		totalGroupPV = 0;
		totalBV = 0;
		totalPV = 0;

		double totalLegBV = 0;
		double totalLegPV = 0;
		double totalLegPerfBonus = 0;
		double totalShipPerfBonusPV = 0;
		double totalShipPerfBonusBV = 0;
		double totalPerfBonusFromDownline = 0;
		double totalPersonalPerfBonus = 0;
		double totalLegsAtFastTrack50 = 0;
		double totalRubyPV = 0;
		double totalRubyBV = 0;
		double totalShipPVToShipUpline = 0;
		double totalShipBVToShipUpline = 0;
		double totalLeadershipPVFromDownline = 0;
		double totalLeadershipBVFromDownline = 0;
		double totalLeadershipBonusFromDownline = 0;
		double totalMarkupFromProductCount = 0;

		double retailPV = 0;

		double productTotalSr = 0;
		double productTotalDc = 0;
		double productTotalBv = 0;
		double productTotalPv = 0;

		for (Product product : products) {
			// Each product takes its weighting's share of customer sales and personal orders.
			double weightedRetailSales = salesPerClient * numberOfClients * product.getWeighting();
			double weightedPersonalOrders = personalOrders * product.getWeighting();
			double retailProductCount = weightedRetailSales / product.getSr();
			// isRetailMarket acts as a 0/1 switch choosing the unit price: with it at 0, personal
			// orders of 100 with weighting 0.5 and a dc of 25 buy 2 units.
			double personalProductCount = weightedPersonalOrders / (isRetailMarket * product.getSr() + (1-isRetailMarket) * product.getDc());

			double totalProductCount = retailProductCount + personalProductCount;
			// Personal units count as retail sales only in a retail market; otherwise only
			// customer units add retail sales and markup.
			double retailSalesFromProductCount = (product.getSr() * retailProductCount) + (isRetailMarket * product.getSr() * personalProductCount);
			double markupFromProductCount = (product.markup() * retailProductCount) + (isRetailMarket * personalProductCount * product.markup());

			product.setRetailingTotalProductCount(retailProductCount);

			retailPV += product.getPv() * retailProductCount;
			personalOrdersPV += product.getPv() * personalProductCount;

			productTotalSr += product.getSr();
			productTotalDc += product.getDc();
			productTotalBv += product.getBv();
			productTotalPv += product.getPv();


			totalRetailProfit += markupFromProductCount;
			totalRetailSales += retailSalesFromProductCount;

			totalPV += product.getPv() * totalProductCount;
			totalBV += product.getBv() * totalProductCount;

			totalMarkupFromProductCount += markupFromProductCount;
		}

		// This local ratio comes from summed product prices, not the configured field; with no
		// products it is 0/0, which in Java gives NaN.
		double dcbv = productTotalDc / productTotalBv;

		// The last entry of the performance schedule is taken as the highest percentage.
		double maxPerfBonusPct = getPerformanceScheduleAtIndex(performanceSchedules.length()-1);

		double personalOrdersBV = (personalOrders/dcbv);
		// Retail sales minus markup leaves the distributor cost of the retail units, which the
		// dc/bv ratio converts to BV.
		double retailDistCost = totalRetailSales - totalMarkupFromProductCount;
		double retailBV = retailDistCost/dcbv;
		double averageSalesPerClientPV;

		// Guards the per-client average so zero clients gives 0 instead of a division by zero.
		if (numberOfClients == 0) {
			averageSalesPerClientPV = 0;
		} else {
			averageSalesPerClientPV = retailPV/numberOfClients;
		}

		salesPerClientPV = averageSalesPerClientPV;

		// Ship perf bonus
		double personalBV = personalOrdersBV + retailBV;
		double personalPV = personalOrdersPV + retailPV;

		totalShipPerfBonusBV += personalBV;
		totalShipPerfBonusPV += personalPV;

		double personalAndRetailCost = personalOrders + retailDistCost;

		// Uses the configured ratio, not the product-derived one above
		double dcpv = bvpv*this.dcbv;

		double maxLegPerfBnsPct = 0;

		// Every leg gets the configured DC/PV ratio before its values are read, so its PV, BV and
		// bonus reflect the current settings.
		for (int i = 0; i<legs.size(); i++) {
			BusinessLeg leg = legs.get(i);

			leg.setDCPV(dcpv);

			if (leg.getPerfPct() > maxLegPerfBnsPct) {
				maxLegPerfBnsPct = leg.getPerfPct();
			}

			// A leg with 7500 PV or more is left out of group PV, though it still counts toward
			// leg totals.
			if (leg.getPV() < 7500) totalGroupPV += leg.getPV();
			totalShipPerfBonusPV += leg.getShipPerfBnsGrpPV();
			totalShipPerfBonusBV += leg.getShipPerfBnsGrpBV();
			totalLegBV += leg.getBV();
			totalLegPV += leg.getPV();
			totalLegsAtFastTrack50 += (leg.getAtFastTrack50()?1:0);
			totalLegPerfBonus += leg.getPerfBonus();
		}

		double shipPerfBnsPct;

		// If any leg already sits at the top schedule percentage, this plan gets the top
		// percentage too; otherwise the percentage is looked up from the combined personal and leg
		// volume.
		if (maxLegPerfBnsPct == maxPerfBonusPct) {
			shipPerfBnsPct = maxPerfBonusPct;
		} else {
			shipPerfBnsPct = getPerformanceBonus(totalShipPerfBonusPV);
		}

		// Build personal perf. bns.
		double personalPerfBonus = totalBV * shipPerfBnsPct;
		totalPersonalPerfBonus += personalPerfBonus;

		// Build ruby
		totalRubyBV += personalBV;
		totalRubyPV += personalPV;

		totalGroupPV += personalPV;
		// Total PV is the personal PV, which the product loop has already summed
		totalPV = personalPV;

		// Build upline perf. bns.
		double personalShipPVToShipUpline;

		// Personal volume passes upline only when the chosen percentage equals the first
		// leadership entry.
		if (shipPerfBnsPct == getLeadershipAtIndex(0)) {
			personalShipPVToShipUpline = personalPV;
		} else {
			personalShipPVToShipUpline = 0;
		}

		totalShipPVToShipUpline += personalShipPVToShipUpline;

		double personalShipBVToShipUpline;

		if (personalShipPVToShipUpline > 0) {
			personalShipBVToShipUpline = personalBV;
		} else {
			personalShipBVToShipUpline = 0;
		}

		totalShipBVToShipUpline += personalShipBVToShipUpline;

		double legLeadershipBonusAdjustment = 0;
		double legLeadershipBonusAdjustmentCount = 0;

		for (BusinessLeg leg : legs) {
			// The downline bonus is the gap between this plan's percentage and each leg's own
			// percentage, applied to that leg's group BV.
			double perfBonusFromDownline = (shipPerfBnsPct - leg.getPerfPct())*leg.getShipPerfBnsGrpBV();
			totalPerfBonusFromDownline += perfBonusFromDownline;

			double rubyPV;
			// Only legs below the top percentage add their volume toward ruby.
			if (leg.getPerfPct() < maxPerfBonusPct) {
				rubyPV = leg.getPV();
			} else {
				rubyPV = 0;
			}

			totalRubyPV += rubyPV;

			double rubyBV;

			if (rubyPV > 0) {
				rubyBV = leg.getBV();
			} else {
				rubyBV = 0;
			}

			totalRubyBV += rubyBV;

			double shipPVToShipUpline;

			// Build upline perf. bns.
			if (leg.getPerfPct() < getLeadershipAtIndex(0)) {
				shipPVToShipUpline = leg.getPV();
			} else {
				shipPVToShipUpline = 0;
			}

			totalShipPVToShipUpline += shipPVToShipUpline;

			double shipBVToShipUpline;

			if (shipPVToShipUpline > 0) {
				shipBVToShipUpline = leg.getBV();
			} else {
				shipBVToShipUpline = 0;
			}

			totalShipBVToShipUpline += shipBVToShipUpline;

			double leadershipPVFromDownline;

			if (leg.getPerfPct() == getLeadershipAtIndex(0)) {
				leadershipPVFromDownline = leg.getPV();
			} else {
				leadershipPVFromDownline = 0;
			}

			totalLeadershipPVFromDownline += leadershipPVFromDownline;

			double leadershipBVFromDownline;

			if (leadershipPVFromDownline > 0) {
				leadershipBVFromDownline = leg.getBV();
			} else {
				leadershipBVFromDownline = 0;
			}

			totalLeadershipBVFromDownline += leadershipBVFromDownline;

			double leadershipBonusFromDownline = leadershipBVFromDownline*getLeadershipAtIndex(2);
			totalLeadershipBonusFromDownline += leadershipBonusFromDownline;

			double leadershipBonusAdjustment;

			if (leadershipBonusFromDownline > 0) {
				// Each leg's adjustment is capped at leadership entry 1; the count of legs with a
				// nonzero adjustment gates option 3 below.
				leadershipBonusAdjustment = Math.min(leadershipBonusFromDownline, getLeadershipAtIndex(1));
			} else {
				leadershipBonusAdjustment = 0;
			}

			legLeadershipBonusAdjustment += leadershipBonusAdjustment;
			legLeadershipBonusAdjustmentCount += (leadershipBonusAdjustment > 0?1:0);
		}

		double rubyBonus = 0;

		// The first tier in list order whose PV threshold totalRubyPV meets sets the bonus, and
		// the break stops later tiers from being checked.
		for (int i = 0; i < ruby.length(); i++) {
			if (totalRubyPV >= getRubyValueAtIndex(i)) {
				rubyBonus = totalRubyBV * getRubyBonusAtIndex(i);
				break;
			}
		}

		double leadershipBonusUpline;

		if (shipPerfBnsPct == getLeadershipAtIndex(0)) {
			leadershipBonusUpline = totalShipBVToShipUpline * getLeadershipAtIndex(2);
		} else {
			leadershipBonusUpline = 0;
		}

		double[] leadershipBonusOptions = new double[3];

		// leadership option 1
		double nonZeroBonusOptionValue = totalLeadershipBonusFromDownline
				- (getLeadershipAtIndex(1) - leadershipBonusUpline);
		// Option 1 applies at or above leadership entry 3, option 2 at or above entry 4 but below
		// entry 3, and option 3 below entry 4 only when more than one leg produced an adjustment.
		leadershipBonusOptions[0] = (
						(totalShipPVToShipUpline >= getLeadershipAtIndex(3))
								? totalLeadershipBonusFromDownline
								: 0);

		// leadership option 2
		if (totalShipPVToShipUpline >= getLeadershipAtIndex(4)) {
			leadershipBonusOptions[1] = (
								(totalShipPVToShipUpline < getLeadershipAtIndex(3))
										? nonZeroBonusOptionValue
										: 0);
		} else {
			leadershipBonusOptions[1] = 0;
		}

		// leadership option 3
		if (totalShipPVToShipUpline < getLeadershipAtIndex(4)) {
			leadershipBonusOptions[2] = ((legLeadershipBonusAdjustmentCount > 1)
								? nonZeroBonusOptionValue
								: 0);
		} else {
			leadershipBonusOptions[2] = 0;
		}

		double totalLeadershipOptions = 0;

		// The three options are summed, and a negative sum is floored to zero when leadershipBonus
		// is set.
		for (int i = 0; i<leadershipBonusOptions.length; i++) {
			totalLeadershipOptions += leadershipBonusOptions[i];
		}

		double markup;

		// isDisplayMarkup returns only 0 or 1: at 0 the figure is profit over sales, so 250 on
		// 1000 gives 25; at 1 it is profit over cost, 0.25/0.75 giving 33.
		if (isDisplayMarkup()==0) {
			markup = ((totalRetailSales == 0)?0:Math.round((totalRetailProfit/totalRetailSales)*100));
		} else {
			double retailProfitRatio = (totalRetailSales == 0 ? 0 : totalRetailProfit / totalRetailSales);
			markup = 0;

			// A ratio of 1 or more leaves markup at 0, which also avoids dividing by zero.
			if (retailProfitRatio < 1) {
				markup = (retailProfitRatio/(1-retailProfitRatio));
			}

			markup = Math.round(100*markup);
		}

		retailMargin = markup;
		performanceBonusPercent = shipPerfBnsPct;
		performanceBonusAmount = totalPersonalPerfBonus;
		differentialPerformanceBonus = totalPerfBonusFromDownline;
		leadershipBonus = (totalLeadershipOptions > 0 ? totalLeadershipOptions : 0);
		// The 50 incentive needs at least 150 personal PV with at least 50 of it from retail; with
		// it earned, two fast-track legs give 100 and three give 300.
		fastTrack50 = ((personalPV >= 150 && retailPV >= 50)?50:0);

		if (fastTrack50 >= 1) {
			if (totalLegsAtFastTrack50 >= 3) {
				fastTrack200_300 = 300;
			} else if (totalLegsAtFastTrack50 >= 2) {
				fastTrack200_300 = 100;
			} else {
				fastTrack200_300 = 0;
			}
		} else {
			fastTrack200_300 = 0;
		}

		this.rubyBonus = rubyBonus;
		totalLegsPV = totalLegPV;

		totalLeadershipBonuses = leadershipBonus;

		monthlyIncome = totalRetailProfit + performanceBonusAmount + differentialPerformanceBonus + leadershipBonus + this.rubyBonus;
		// The monthly sum is rounded before multiplying, so 1234.56 a month becomes 1235 and then
		// 14820 a year.
		annualIncome = Math.round(totalRetailProfit + performanceBonusAmount + differentialPerformanceBonus + leadershipBonus + this.rubyBonus) * 12;

		// Observers are notified only after every output field has been assigned, so a listener
		// never sees a partial result.
		setChanged();
		notifyObservers();
	}

	/**
	 * Stores the leg's PV and recomputes the whole plan at once.
	 */
	public void setLegPV (int index, double pv) {
		legs.get(index).setPV(pv);

		update();
	}

	/**
	 * Changes the leg without calling update(), so outputs stay stale until another setter or
	 * update() runs; this allows several legs to be set before one recomputation.
	 */
	public void setLegPointValue(int legIndex, double pv) {
		legs.get(legIndex).setPV(pv);
	}

	public void setPersonalOrders (double personalOrders) {
		this.personalOrders = personalOrders;

		update();
	}

	public void setNumberOfClients (double numberOfClients) {
		this.numberOfClients = numberOfClients;

		update();
	}

	public void setSalesPerClient (double salesPerClient) {
		this.salesPerClient = salesPerClient;

		update();
	}

	public double getPersonalOrders () {
		return this.personalOrders;
	}

	public double getPersonalOrdersPV() {
		return personalOrdersPV;
	}

	public double getNumberOfClients () {
		return this.numberOfClients;
	}

	public double getSalesPerClient () {
		return this.salesPerClient;
	}

	public double getSalesPerClientPV () {
		return this.salesPerClientPV;
	}

	public double getTotalRetailSales () {
		// Sales are kept before tax internally; tax is added only here, so 1000 with pctTax 0.07
		// reads as 1070.
		return totalRetailSales * (1 + pctTax);
	}

	public double getTotalRetailProfit() {
		return totalRetailProfit;
	}

	public double getRetailMargin() {
		return this.retailMargin;
	}

	public double getFastTrackIncentives() {
		return fastTrack200_300+fastTrack50;
	}

	public double getPersonalPerformanceBonus() {
		return performanceBonusAmount;
	}

	public double getPersonalPerformanceBonusPercent() {
		// The stored fraction is scaled to a percentage, so 0.09 reads as 9.
		return performanceBonusPercent*100.0;
	}

	public double getPassupPerformanceBonus() {
		return differentialPerformanceBonus;
	}

	public double getLeadershipBonus() {
		// Returns the same value as getTotalLeadershipBonuses, since update() copies
		// leadershipBonus into that field.
		return totalLeadershipBonuses;
	}

	public double getRubyBonus() {
		return this.rubyBonus;
	}

	public double getTotalLeadershipBonuses() {
		return this.totalLeadershipBonuses;
	}

	public double getTotalBV() {
		return totalBV;
	}

	public double getTotalPV() {
		return totalPV;
	}

	public double getTotalGroupPV() {
		return totalGroupPV;
	}

	public double getTotalLegsPV() {
		return totalLegsPV;
	}

	public double getMonthlyIncome() {
		return monthlyIncome;
	}

	public double getAnnualIncome() {
		return annualIncome;
	}

	public double getMaxPVPerLeg() {
		return maxPVPerLeg;
	}

	public double getMaxPersonalOrders() {
		return maxPersonalOrders;
	}

	public double getMaxSalesPerClient() {
		return maxSalesPerClient;
	}

	public double getMaxNumberOfClients() {
		return maxNumberOfClients;
	}

	public double getPersonalOrdersSliderStep() {
		return personalOrdersSliderStep;
	}

	public double getNumberOfClientsSliderStep() {
		return numberOfClientsSliderStep;
	}

	public double getSalesPerClientSliderStep() {
		return salesPerClientSliderStep;
	}

	public double getLegSliderStep() {
		return legSliderStep;
	}

	public double getPersonalPerformanceCongratulationsMinimumPercent() { return personalPerformanceCongratulationsMinimumPercent; }

	public BusinessLeg getLeg (int index) {
		return legs.get(index);
	}

	public ArrayList<BusinessLeg> getLegs () {
		// Returns the live list, so changes made through it affect this plan without triggering
		// update().
		return legs;
	}

	public double getPctTax() {
		return pctTax;
	}

	public double isDisplayMarkup() {
		// Any nonzero setting becomes 1 and zero stays 0, so callers can compare against 0 alone.
		return displayMarkup != 0  ? 1 : displayMarkup;
	}
}

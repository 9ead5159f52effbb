package com.rennetix.bravimex.am07.model;

import android.content.Context;

import com.rennetix.bravimex.am07.helpers.SettingsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One business leg. Its PV is capped at maxPVPerLeg, and its distributor cost is PV times DCPV.
 */
public class BusinessLeg extends Plan {

	private int legIdx;
	double pv;
	double dcpv;
	double maxPv;
	double distCost;
	double dcbv;
	double srdc; // shipped retail dc ratio
	private static final String SETTINGS_GROUP = "businessBuilding";

	public BusinessLeg(Context context,int legIdx, double pv,double dcpv,String locale,ProductCategoryListing listing) {
		super(context, locale, SETTINGS_GROUP);
		this.legIdx = legIdx;
		
		// Set the maximum allowed PV based on settings.
		this.maxPv = SettingsHelper.getDoubleFromSettings(this.planSettings,
				"maxPVPerLeg");
		
		JSONObject ratios = SettingsHelper.getJSONObjectFromSettings(this.planSettings,
				"ratios");
		
		// The ratios must be set before the PV setters, since getBV and getSales read them.
		// Missing ratios become 0.
		this.setRatios(ratios);
		this.setPV(pv);
		this.setDCPV(dcpv);
	}

	public void setPV(double pv) {

		// If maxPVPerLeg is missing, maxPv is 0, so any positive PV is cut down to 0.
		this.pv = (pv > maxPv ? this.maxPv : pv);
		// Distributor cost is recomputed on every setter so it stays consistent with PV and DCPV.
		setDistCost();
	}

	public double getPV() {

		return this.pv;
	}

	public void setDCPV(double dcpv) {

		this.dcpv = dcpv;
		setDistCost();
	}

	public double getDCPV() {

		return this.dcpv;
	}
	private void setRatios(JSONObject ratios) {

		try {

			this.dcbv = ratios.getDouble("dcbv");
		} catch (JSONException e) {

			this.dcbv = 0.0;
		}

		try {

			this.srdc = ratios.getDouble("srdc");
		} catch (JSONException e) {

			this.srdc = 0.0;
		}
	}

	private void setDistCost() {

		// Example: PV 100 and DCPV 2.5 give a distributor cost of 250.
		distCost = this.getPV() * this.getDCPV();
	}

	public double getDistCost() {

		return distCost;
	}

	/**
	 * Get the BV for the leg.
	 * 
	 * @return BV for the leg.
	 */
	public double getBV() {

		// A missing or zero dcbv ratio makes this Infinity or NaN, not an exception.
		return this.getDistCost() / dcbv;
	}

	/**
	 * Sales retail value for the leg.
	 * 
	 * @return SRV for the leg.
	 */
	public double getSales() {

		return this.getDistCost() * srdc;
	}

	/**
	 * The performance bonus percent.
	 * 
	 * @return The percent bonus.
	 */
	public double getPerfPct() {

		// The rate is looked up from the capped PV.
		return this.getPerformanceBonus(this.getPV());
	}

	/**
	 * Performance bonus value.
	 * 
	 * @return Bonus value.
	 */
	public double getPerfBonus() {

		return this.getBV() * this.getPerfPct();
	}

	/**
	 * Value for shipping performance bonus fast group.
	 * 
	 * @return Value for shipping performance bonus fast group.
	 */
	public double getShipPerfBnsGrpPV() {

		// Only if the highest bonus rate has not been achieved.
		return this.getPerfPct() < this.maxPerfBonusPct() ? this.getPV() : 0.0;
	}

	/**
	 * Value for shipping performance bonus slow group.
	 * 
	 * @return Value for shipping performance bonus slow group.
	 */
	public double getShipPerfBnsGrpBV() {

		// Only if the leg has any PV.
		return this.getPV() > 0.0 ? this.getBV() : 0.0;
	}

	/**
	 * Determines if the leg is at the fast track bonus.
	 * 
	 * @return True, if at the fast track bonus.
	 */
	public boolean getAtFastTrack50() {

		// The fixed threshold of 150 PV does not come from settings, and it reads the raw field.
		return this.pv >= 150.0;
	}

	/**
	 * Get the performance percent.
	 * 
	 * @return Performance percent.
	 */
	public double getPerformancePercent() {

		return this.getPerfPct() * 100.0;
	}

	@Override
	public void update() {

	}

	/*
	 * Private methods.
	 */
	/**
	 * Returns the bonus rate percent of the highest performance schedule.
	 * 
	 * @return The maximum bonus rate percent.
	 */
	private double maxPerfBonusPct() {

		double retVal = 0.0;

		try {

			// The last entry of the last schedule row. Empty schedules leave this at 0, so the
			// fast-group check passes only for negative rates.
			JSONArray maxPerformance = this.performanceSchedules
					.getJSONArray(this.performanceSchedules.length() - 1);
			retVal = maxPerformance.getDouble(maxPerformance.length() - 1);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return retVal;
	}

}

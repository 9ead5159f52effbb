/*
 * Base for income-plan models: the constructor loads the "simulatorSettings" group and picks out
 * performance schedules, ruby and leadership tables, a plan-specific group and a retail flag.
 * Subclasses compute from these through the protected lookup methods, each returning 0 on bad
 * data. setCategory stores products and calls the subclass update when the category changes. The
 * plan also serves as a Mustache lambda that formats rendered template text.
 */
package com.rennetix.bravimex.am07.model;

import android.content.Context;

import com.rennetix.bravimex.am07.IncomeSimulatorActivity;
import com.rennetix.bravimex.am07.helpers.MustacheLambdaHelper;
import com.rennetix.bravimex.am07.helpers.SettingsHelper;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Plan extends Observable implements Mustache.Lambda {

	protected ProductCategoryListing listing;
	protected Category category;
	protected List<Product> products;
	protected JSONObject settings;
	private static final String PERFORMANCE_SCHEDULES = "perfSchedules";
	protected JSONArray performanceSchedules;
	protected JSONObject planSettings;
	protected JSONArray ruby;
	protected JSONArray leadership;
	protected double isRetailMarket;
	
	public Plan(Context context,String locale, String settingsGroup) {

		// The context must be an IncomeSimulatorActivity; any other Context fails here with
		// ClassCastException.
		IncomeSimulatorActivity simulator = (IncomeSimulatorActivity) context;
		this.listing = simulator.getListing();
		
		// Load settings for the country/plan.
		this.settings = SettingsHelper.getJSONObjectFromSettings(SettingsHelper.loadSettings(context,
				locale), "simulatorSettings");
		// Each construction re-reads the storage file through loadSettings; missing keys below
		// give empty arrays, an empty object or 0.
		this.performanceSchedules = SettingsHelper.getArrayFromSettings(
				this.settings, PERFORMANCE_SCHEDULES);
		this.planSettings = SettingsHelper.getJSONObjectFromSettings(this.settings,
				settingsGroup);
		this.ruby = SettingsHelper.getArrayFromSettings(this.settings, "ruby");
		this.leadership = SettingsHelper.getArrayFromSettings(this.settings,
				"leadership");
		this.isRetailMarket = SettingsHelper.getDoubleFromSettings(this.settings,
				"isRetailMarket");
		
	}

	public abstract void update();

	public Category getCategory() {

		return category;
	}

	public void setCategory(Category category) {

		// update runs only for a different instance; passing the same category again does nothing,
		// and null throws at getProducts.
		if (this.category != category) {

			this.category = category;
			products = this.category.getProducts();

			this.update();
		}
	}

	/**
	 * Rows are [minimum, rate]; with [[0,0.03],[100,0.06],[300,0.09]], 150 matches row 1 (100 ≤
	 * 150 < 300) giving 0.06, and 500 reaches the last row giving 0.09.
	 */
	protected double getPerformanceBonus(double pointValue) {

		double retVal = 0.0;

		try {

			// Rows must be sorted by ascending minimum, since each row is checked only against the
			// next row's minimum; an empty schedule returns 0.
			int n = this.performanceSchedules.length();

			for (int i = 0; i < n; i++) {

				if ((i + 1) >= n) {

					// At the highest (or above) PV range. Use its bonus rate; below the first
					// minimum no row matched, and that gives 0.
					if (pointValue >= this.performanceSchedules.getJSONArray(n - 1)
							.getDouble(0)) {
						retVal = this.performanceSchedules.getJSONArray(n - 1)
								.getDouble(1);
					}
					break;
				} else {

					JSONArray perf = this.performanceSchedules.getJSONArray(i);
					JSONArray nextPerf = this.performanceSchedules
							.getJSONArray(i + 1);
					if (pointValue >= perf.getDouble(0)
							&& pointValue < nextPerf.getDouble(0)) {

						retVal = perf.getDouble(1);
						break;
					}
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return retVal;
	}

	protected double getLeadershipAtIndex(int index) {

		double d;
		try {

			d = this.leadership.getDouble(index);
		} catch (JSONException e) {

			e.printStackTrace();
			d = 0;
		}

		return d;
	}

	protected double getPerformanceScheduleAtIndex(int index) {

		double d;
		try {

			JSONArray perfSched = this.performanceSchedules
					.getJSONArray(index);
			// Reads the row's last element, which for a two-element [minimum, rate] row is the
			// rate.
			d = perfSched.getDouble(perfSched.length() - 1);
		} catch (JSONException e) {

			e.printStackTrace();
			d = 0;
		}

		return d;
	}

	protected double getRubyValueAtIndex(int index) {

		double d;
		try {

			// Ruby rows are read as [value, bonus] pairs; a bad index or type yields 0.
			d = this.ruby.getJSONArray(index).getDouble(0);
		} catch (JSONException e) {

			e.printStackTrace();
			d = 0;
		}

		return d;
	}

	protected double getRubyBonusAtIndex(int index) {

		double d;
		try {

			d = this.ruby.getJSONArray(index).getDouble(1);
		} catch (JSONException e) {

			e.printStackTrace();
			d = 0;
		}

		return d;
	}

	public double isRetailMarket() {

		// Positive values collapse to 1.0; zero or negative values are returned unchanged.
		return this.isRetailMarket > 0.0 ? 1.0 : this.isRetailMarket;
	}

	@Override
	public void execute(Template.Fragment frag, Writer out) throws IOException {

		out.write(apply(frag.decompile(), frag.execute()));
	}

	public String apply(String unrendered, String rendered) {

		return MustacheLambdaHelper.format(unrendered, rendered);
	}

	/**
	 * Returns the plan itself, so a template using this lambda is routed through execute.
	 */
	public Mustache.Lambda getNumberFormat() {

		return this;
	}

	public List<Product> getProducts() {
		
		return this.products;
	}
}

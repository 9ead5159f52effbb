/*
 * Works the retail plan backwards from a desired monthly income. setDesiredIncome stores the
 * target and reruns update(), which splits it across the inherited products by weighting. For each
 * product it derives how many units must sell for their markup to earn that share, then sums
 * profit and sales. Client count and sales per client are then estimated from the configured
 * average sale per client, and income and margin are set before observers are notified.
 */
package com.rennetix.bravimex.am07.model;

import android.content.Context;

import com.rennetix.bravimex.am07.helpers.SettingsHelper;

import java.util.List;

public class PlanPersonalIncome extends Plan {
	private static final String LOG_TAG = "PlanPersonalIncome";
	private static final String SETTINGS_GROUP = "myGoals"; 
	
	/**
	 * Not assigned in the constructor, so it holds Java's default 0 until setDesiredIncome is
	 * called.
	 */
	private double desiredIncome;
	private double numberOfClients;
	private double salesPerClient;
	private double retailDiscountPercent;
	private double retailMargin;
	private double totalRetailProfit;
	private double totalRetailSales;
	private double annualIncome;
	private double monthlyIncome;
	private double minMonthlyIncome;
	private double maxMonthlyIncome;
	/**
	 * Divisor used by update() to estimate how many clients the required sales need.
	 */
	private double averageSalesPerClient;
	private double monthlyIncomeSliderStep;
	private double pctTax;
	private double displayMarkup;
	
	public PlanPersonalIncome(Context context, String country) {
		super(context, country, SETTINGS_GROUP);
		this.numberOfClients = 0.0;
		this.salesPerClient = 0.0;
		this.retailDiscountPercent = 0.0;
		this.retailMargin = 0;
		this.totalRetailProfit = 0.0;
		this.totalRetailSales = 0.0;
		this.annualIncome = 0.0;
		this.monthlyIncome = 0.0;
		this.minMonthlyIncome = SettingsHelper.getDoubleFromSettings(planSettings, "minMonthlyIncome");
		this.maxMonthlyIncome = SettingsHelper.getDoubleFromSettings(planSettings, "maxMonthlyIncome");
		this.averageSalesPerClient = SettingsHelper.getDoubleFromSettings(planSettings, "averageSalesPerClient");
		this.monthlyIncomeSliderStep = SettingsHelper.getDoubleFromSettings(planSettings, "monthlyIncomeSliderStep");
		this.pctTax = SettingsHelper.getDoubleFromSettings(settings, "pctTax");
		this.displayMarkup = SettingsHelper.getDoubleFromSettings(settings, "displayMarkup");

		this.setCategory(listing.getDefaultCategory());
	}
	
	public double isDisplayMarkup() {
		return this.displayMarkup != 0 ? 1 : this.displayMarkup;
	}
	
	public double getPctTax() {
		return this.pctTax;		
	}

	public List<Product> getProducts() {
		// Returns the same list that update() iterates, so changes made through it affect later
		// updates.
		return products;
	}

	public double getDesiredIncome() {
		return this.desiredIncome;
	}
	
	public double getNumberOfClients() {
		return this.numberOfClients;
	}

	public double getSalesPerClient() {
		return this.salesPerClient;
	}

	public double getTotalRetailSales() {
		// Tax is added on read only; the stored total and the margin stay pre-tax.
		return this.totalRetailSales * (1 + this.pctTax);
	}

	public double getTotalRetailProfit() {
		return this.totalRetailProfit;
	}
	
	public double getRetailDiscountPercent() {
		return this.retailDiscountPercent;
	}

	public double getRetailMargin() {
		return this.retailMargin;
	}
	
	public double getMonthlyIncome() {
		return this.monthlyIncome;
	}
	
	public double getAnnualIncome() {
		return this.annualIncome;
	}
	
	public double getMinMonthlyIncome() {
		return this.minMonthlyIncome;
	}
	
	public double getMaxMonthlyIncome() {
		return this.maxMonthlyIncome;
	}

	public double getAverageSalesPerClient() {
		return this.averageSalesPerClient;
	}
	
	public double getMonthlyIncomeSliderStep() {
		return this.monthlyIncomeSliderStep;
	}
	
	/*
	 * workhorse functions
	 */
	public void setDesiredIncome(double income) {
		this.desiredIncome = income;
		
		this.update();
	}
	
	public void update() {
		// Reset because the loop accumulates with +=.
		this.totalRetailSales = 0.0;
		this.totalRetailProfit = 0.0;
	
		//split the desired income across products by their weighting
		for (Product prod : products) {

			double retailIncome = prod.getWeighting() * this.desiredIncome;
			// Count is the product's income share over its markup, e.g. weighting 0.5 of 1000 with
			// markup 5 needs 100 units; the value stays fractional.
			prod.setGoalsTotalProductCount(retailIncome / prod.markup());
			
			// Markup times that count gives back the share, so total profit equals the desired
			// income times the sum of weightings.
			this.totalRetailProfit += prod.markup() * prod.getGoalsTotalProductCount();
			this.totalRetailSales += prod.getSr() * prod.getGoalsTotalProductCount();
			
			// Recomputed on the running total each pass, so only the last pass survives, and it
			// uses the full total; e.g. 2000 sales over an average of 150 rounds to 13 clients at
			// about 153.85 each.
			this.numberOfClients = Math.round(this.totalRetailSales / this.averageSalesPerClient);
			this.salesPerClient = this.numberOfClients > 0 ? this.totalRetailSales / this.numberOfClients : 0.0;
		}
		
		// Income here is retail profit alone, with no performance bonus added.
		this.monthlyIncome = this.totalRetailProfit;
		this.annualIncome = this.monthlyIncome * 12;
		if(this.isDisplayMarkup() == 0.0) {
			this.retailMargin = this.totalRetailSales == 0.0 ? 0L : Math.round((this.totalRetailProfit / this.totalRetailSales) * 100); //get the % of profit per sales
		} else {
			// Same markup conversion as the margin branch above, returning 0 when the margin is 1
			// or more to avoid dividing by zero.
			double retailMarginForDisplayMarkup = this.totalRetailSales == 0.0 ? 0.0 : this.totalRetailProfit / this.totalRetailSales;
			this.retailMargin = retailMarginForDisplayMarkup >= 1.0 ? 0.0 : retailMarginForDisplayMarkup / (1 - retailMarginForDisplayMarkup);
			this.retailMargin = Math.round(this.retailMargin * 100); //get the markup as a %
		}
		
		//inform observers
		this.setChanged();
		this.notifyObservers();
	}
}

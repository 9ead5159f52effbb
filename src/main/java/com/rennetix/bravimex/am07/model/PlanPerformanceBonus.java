/*
 * Models the retailing plan from three inputs: personal orders, number of clients and sales per
 * client. Each input has a setter that stores the value and reruns update(). update() walks the
 * inherited product list and turns each product's weighted share of those amounts into product
 * counts. It sums retail sales, retail profit, PV and BV, then derives the bonus, fast-track
 * incentive, incomes and margin before notifying observers. Slider limits and steps are read once
 * from the plan settings and are only handed back to callers.
 */
package com.rennetix.bravimex.am07.model;

import android.content.Context;

import com.rennetix.bravimex.am07.helpers.SettingsHelper;

public class PlanPerformanceBonus extends Plan {
	/**
	 * Passed to Plan's constructor; the max and slider-step values below are read from
	 * planSettings, while pctTax and displayMarkup are read from settings.
	 */
	private final static String SETTINGS_GROUP = "retailing"; 
	
	private double personalOrdersPV;
	/**
	 * The three inputs, personalOrders, numberOfClients and salesPerClient, change only through
	 * their setters, so every derived field below always matches them after a set.
	 */
	private double personalOrders;
	private double numberOfClients;
	private double salesPerClientPV;
	private double salesPerClient;
	private double totalRetailProfit;
	private double totalRetailSales;
	private double retailMargin;
	private double retailDiscountPercent;
	private double fastTrackIncentive;
	private double performanceBonusPercent;
	private double performanceBonusAmount;
	private double totalPV;
	private double totalBV;
	private double annualIncome;
	private double monthlyIncome;
	/**
	 * These limits are only returned by getters; update() never clamps the inputs to them.
	 */
	private double maxPersonalOrders;
	private double maxSalesPerClient;
	private double maxNumberOfClients;
	private double personalOrdersSliderStep;
	private double numberOfClientsSliderStep;
	private double salesPerClientSliderStep;
	/**
	 * Applied only when getTotalRetailSales is read; every stored total and the margin stay
	 * pre-tax.
	 */
	private double pctTax;
	private double displayMarkup;
	
	public PlanPerformanceBonus(Context context, String country) {
		super(context, country, SETTINGS_GROUP);
		this.personalOrdersPV = 0.0;
		this.personalOrders = 0.0;
		this.numberOfClients = 0.0;
		this.salesPerClientPV = 0.0;
		this.salesPerClient = 0.0;
		this.totalRetailProfit = 0.0;
		this.totalRetailSales = 0.0;
		this.retailMargin = 0.0;
		this.retailDiscountPercent = 0.0;
		this.fastTrackIncentive = 0.0;
		this.performanceBonusPercent = 0.0;
		this.performanceBonusAmount = 0.0;
		this.totalPV = 0.0;
		this.totalBV = 0.0;
		this.annualIncome = 0.0;
		this.monthlyIncome = 0.0;
		this.maxPersonalOrders = SettingsHelper.getDoubleFromSettings(planSettings, "maxPersonalOrders");
		this.maxSalesPerClient = SettingsHelper.getDoubleFromSettings(planSettings, "maxSalesPerClient");
		this.maxNumberOfClients = SettingsHelper.getDoubleFromSettings(planSettings, "maxNumberOfClients");
		this.personalOrdersSliderStep = SettingsHelper.getDoubleFromSettings(planSettings, "personalOrdersSliderStep");
		this.numberOfClientsSliderStep = SettingsHelper.getDoubleFromSettings(planSettings, "numberOfClientsSliderStep");
		this.salesPerClientSliderStep = SettingsHelper.getDoubleFromSettings(planSettings, "salesPerClientSliderStep");
		this.pctTax = SettingsHelper.getDoubleFromSettings(settings, "pctTax");
		this.displayMarkup = SettingsHelper.getDoubleFromSettings(settings, "displayMarkup");
		
		// Picks the listing's default category during construction, so the plan starts with a
		// category selected.
		this.setCategory(listing.getDefaultCategory());
	}

	/*
	 * compute profit
	 */
	public void update() {
		// The loop adds into these totals with +=, so without this reset each update would stack
		// on the previous run's totals.
		this.totalRetailProfit = 0.0;
		this.totalRetailSales = 0.0;
		this.totalBV = 0.0;
		this.totalPV = 0.0;

		double retailedPV = 0;
		double personalPV = 0;
		double clientPV = 0;
		
		//sum all products sold by the business
		for (Product prod : products) {
			
			//sales amount to clients for this product
			double clientOrders = this.salesPerClient * this.numberOfClients * prod.getWeighting();
			//accounts for % of personal orders that are supplied to myself
			double myOrders = this.personalOrders * prod.getWeighting();
			//convert client and personal order amounts into product counts
			double productCountClients = clientOrders / prod.getSr();
			// isRetailMarket acts as a 0/1 blend, so personal orders are priced at sr or at dc;
			// e.g. myOrders 100, sr 20, dc 15 gives 5 products when it is 1 and about 6.67 when it
			// is 0.
			double productCountMe = myOrders / (this.isRetailMarket * prod.getSr() + (1 - this.isRetailMarket) * prod.getDc());
			double totalProductCount = productCountClients + productCountMe;

			// Personal products add retail sales and profit only when isRetailMarket is 1; at 0
			// they still count toward PV and BV below.
			double productRetailSales = (prod.getSr() * productCountClients) + (this.isRetailMarket * prod.getSr() * productCountMe);
			double productRetailProfit = (prod.markup() * productCountClients) + (this.isRetailMarket * productCountMe * prod.markup());
			
			this.totalRetailProfit += productRetailProfit;
			this.totalRetailSales += productRetailSales;
			
			// Only the client count is stored on the product, rounded up, so 2.1 becomes 3.
			prod.setRetailingTotalProductCount(Math.ceil(productCountClients));

			this.totalPV += totalProductCount * prod.getPv();
			this.totalBV += totalProductCount * prod.getBv();
			
			retailedPV += prod.getPv() * productCountClients;
			personalPV += prod.getPv() * productCountMe;
			clientPV += prod.getPv() * productCountClients;
		}
		
		// The inherited rate is used as a fraction: it multiplies BV directly and is scaled by 100
		// only in getPersonalPerformanceBonusPct.
		this.performanceBonusPercent = getPerformanceBonus(this.totalPV);
		this.personalOrdersPV = personalPV;
		// Both thresholds must hold: retailed PV of 60 with total PV 140 yields 0, while 60 and
		// 150 yield 50.
		this.fastTrackIncentive = retailedPV >= 50 && this.totalPV >= 150 ? 50 : 0;
		// Zero clients would divide by zero, so the per-client PV is reported as 0 instead.
		this.salesPerClientPV = this.numberOfClients == 0 ? 0 : clientPV / this.numberOfClients;
		this.performanceBonusAmount = this.totalBV * this.performanceBonusPercent;
		this.monthlyIncome = this.performanceBonusAmount + this.totalRetailProfit;
		this.annualIncome = 12 * (this.totalRetailProfit + this.performanceBonusAmount);
		
		if(this.isDisplayMarkup() == 0.0) {
			// Margin is profit over sales as a whole percent, e.g. profit 30 on sales 100 gives
			// 30.
			this.retailMargin = this.totalRetailSales == 0.0 ? 0L : Math.round((this.totalRetailProfit / this.totalRetailSales) * 100); //get the % of profit per sales
		} else {
			double retailMarginForDisplayMarkup = this.totalRetailSales == 0.0 ? 0.0 : this.totalRetailProfit / this.totalRetailSales;
			// Converts the margin to markup on cost, e.g. 0.3 / 0.7 ≈ 0.4286, stored as 43; a
			// margin of 1 or more would divide by zero or go negative, so it yields 0.
			this.retailMargin = retailMarginForDisplayMarkup >= 1.0 ? 0.0 : retailMarginForDisplayMarkup / (1 - retailMarginForDisplayMarkup);
			this.retailMargin = Math.round(this.retailMargin * 100); //get the markup as a %
		}
		
		//inform observers
		this.setChanged();
		// Observers are notified only after every derived field is assigned, so they never read a
		// half-updated plan.
		this.notifyObservers();
	}
	
	public double isDisplayMarkup() {
		// Collapses any nonzero setting to 1 and returns 0 otherwise, which is the only value
		// update() compares against.
		return this.displayMarkup != 0 ? 1 : this.displayMarkup;
	}
	
	public double getPctTax() {
		return this.pctTax;		
	}
	
	public double getPersonalOrders() {
		return this.personalOrders;
	}
	
	public void setPersonalOrders(double personalOrders) {
		// Every setter runs a full recompute and notification, so setting all three inputs runs
		// update() three times.
		this.personalOrders = personalOrders;
		this.update();
	}

	public double getNumberOfClients() {
		return this.numberOfClients;
	}
	
	public void setNumberOfClients(double numberOfClients) {
		this.numberOfClients = numberOfClients;
		this.update();
	}
	
	public double getSalesPerClient() {
		return this.salesPerClient;
	}
	
	public void setSalesPerClient(double salesPerClient) {
		this.salesPerClient = salesPerClient;
		this.update();
	}

	public double getPersonalOrdersPV() {
		return this.personalOrdersPV;
	}
	
	public double getSalesPerClientPV() {
		return this.salesPerClientPV;
	}
	
	public double getTotalRetailSales() {
		// Adds tax on read, e.g. sales 100 with pctTax 0.08 gives 108.
		return this.totalRetailSales*(1+this.pctTax);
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
	
	public double getFastTrackIncentive() {
		return this.fastTrackIncentive;
	}
	
	public double getPersonalPerformanceBonus() {
		return this.performanceBonusAmount;
	}
	
	public double getPersonalPerformanceBonusPct() {
		return this.performanceBonusPercent * 100;
	}
	
	public double getTotalBV() {
		return this.totalBV;
	}

	public double getTotalPV() {
		return this.totalPV;
	}
	
	public double getMonthlyIncome() {
		return this.monthlyIncome;
	}
	
	public double getAnnualIncome() {
		return this.annualIncome;
	}
	
	public double getMaxPersonalOrders() {
		return this.maxPersonalOrders;
	}
	
	public double getMaxSalesPerClient() {
		return this.maxSalesPerClient;
	}

	public double getMaxNumberOfClients() {
		return this.maxNumberOfClients;
	}
	
	public double getPersonalOrdersSliderStep() {
		return this.personalOrdersSliderStep;
	}
	
	public double getNumberOfClientsSliderStep() {
		return this.numberOfClientsSliderStep;
	}

	public double getSalesPerClientSliderStep() {
		return this.salesPerClientSliderStep;
	}
}

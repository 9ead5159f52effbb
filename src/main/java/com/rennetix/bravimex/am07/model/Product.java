/*
 * Holds one product's per-unit figures and its weighting, and derives markup() as sr minus dc. The
 * goals plan writes goalsTotalProductCount and the retailing plan writes
 * retailingTotalProductCount, so each plan's counts are kept separate.
 */
package com.rennetix.bravimex.am07.model;

public class Product {
	private String name;
	private Category category;
	private double pv;
	private double bv;
	private double dc;
	private double sr;
	/**
	 * Share of the income or order amounts that both plans give to this product.
	 */
	private double weighting;
	/**
	 * Written by the personal-income plan as a fractional count.
	 */
	private double goalsTotalProductCount;
	/**
	 * Written by the retailing plan as a client count rounded up.
	 */
	private double retailingTotalProductCount;

	public Product(String productName) {
		super();
		this.name = productName;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Category getCategory() {
		return category;
	}
	
	public void setCategory(Category category) {
		this.category = category;
	}

	public double getPv() {
		return pv;
	}

	public void setPv(double pv) {
		this.pv = pv;
	}

	public double getBv() {
		return bv;
	}

	public void setBv(double bv) {
		this.bv = bv;
	}

	public double getDc() {
		return dc;
	}

	public void setDc(double dc) {
		this.dc = dc;
	}

	public double getSr() {
		return sr;
	}

	public void setSr(double sr) {
		this.sr = sr;
	}
	
	public double getWeighting() {
		return this.weighting;
	}
	
	public void setWeighting(double weighting) {
		this.weighting = weighting;	
	}
	
	public double getGoalsTotalProductCount() {
		return this.goalsTotalProductCount;
	}

	public double getRetailingTotalProductCount() {
		return this.retailingTotalProductCount;
	}

	public double markup() {
		// Per-unit profit used by both plans, e.g. sr 20 and dc 15 give 5.
		return this.sr - this.dc;
	}
	
	public void setGoalsTotalProductCount(double goalsTotalProductCount) {
		this.goalsTotalProductCount = goalsTotalProductCount;
	}
	
	public void setRetailingTotalProductCount(double retailingTotalProductCount) {
		this.retailingTotalProductCount = retailingTotalProductCount;
	}
	
	@Override
	public String toString() {
		// Builds a multi-line dump with one tab-indented field per line, ending with the computed
		// markup.
		return "Product: " + this.name 
				+ "\n\t" + this.category
				+ "\n\tbv: " + this.bv
				+ "\n\tpv: " + this.pv
				+ "\n\tdc: " + this.dc
				+ "\n\tsr: " + this.sr
				+ "\n\tweighting: " + this.weighting
				+ "\n\tgoalsTotalProductCount: " + this.goalsTotalProductCount
				+ "\n\tretailingTotalProductCount: " + this.retailingTotalProductCount
				+ "\n\tmarkup: " + this.markup();
	}
}

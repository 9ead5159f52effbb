package com.rennetix.bravimex.am07.model;

import java.util.ArrayList;
import java.util.List;

/**
 * All product categories of a country, in the order they were added. The first one is the
 * default.
 */
public class ProductCategoryListing {
	private List<Category> categories = new ArrayList<Category>();

	public void addCategory(Category category) {
		categories.add(category);
	}

	public List<Category> getAllCategories() {
		// This is the live list, not a copy.
		return categories;
	}

	public Category getDefaultCategory() {
		// Throws IndexOutOfBoundsException while no category has been added.
		return categories.get(0);
	}
}

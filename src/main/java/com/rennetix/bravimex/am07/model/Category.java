package com.rennetix.bravimex.am07.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Named group of products. Adding a product also points the product back at this category.
 */
public class Category {
	private String name;
	private List<Product> products;

	public Category(String name) {
		this.name = name;
		this.products = new ArrayList<Product>();
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list, so the plans see products added later.
	 */
	public List<Product> getProducts() {
		return products;
	}

	public void addProduct(Product product) {
		// The back pointer ends up at the last category the product was added to. Adding a product
		// twice lists it twice.
		product.setCategory(this);
		products.add(product);
	}
}

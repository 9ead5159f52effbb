/*
 * A table that builds one ProductTableRow for each product of a category and later refreshes those
 * rows' quantities for another model. setCategory replaces every row and keeps them in rows, which
 * updateRowsWithModel then walks, so setCategory must be called before any update.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TableLayout;

import com.rennetix.bravimex.am07.model.Category;
import com.rennetix.bravimex.am07.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductTable extends TableLayout {
	private Category category;
	
	private List<ProductTableRow> rows;
	
	public ProductTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCategory(Category category, int model) {
		this.category = category;

		Log.i("ProductTable#setCategory", "Setting category "
				+ this.category.getName());
		Log.i("ProductTable#setCategory", "Products: " + this.category.getProducts().size());
		
		// Old rows are removed before the list is rebuilt, so repeated calls never stack rows.
		removeAllViews();
		rows = new ArrayList<ProductTableRow>(this.category.getProducts().size());
		for (Product product : this.category.getProducts()) {
			// Rows are created in product order; the model picks which quantity each row shows.
			ProductTableRow row = new ProductTableRow(getContext(), null);
			row.setProductWithModel(product, model);
			rows.add(row);
			addView(row);
		}
		invalidate();
	}
	
	public void updateRowsWithModel(int model) {
		for (ProductTableRow row : rows) {
			row.setProductQuantityForModel(model);
		}
		invalidate();
	}
}

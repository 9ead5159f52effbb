/*
 * A table row with a product name and a quantity text, where the quantity depends on a model code.
 * setProductWithModel stores the product and fills both texts. setProductQuantityForModel can then
 * switch the quantity to another model without resetting the name.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.GeneralHelper;
import com.rennetix.bravimex.am07.model.Product;

public class ProductTableRow extends TableRow {
	private TextView name;
	private TextView quantity;
	private Product product;

	/**
	 * Model codes accepted by setProductQuantityForModel.
	 */
	public final static int INCOME = 0;
	public final static int RETAILING = 1;
	public final static int BUSINESS = 2;

	public ProductTableRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.table_row_product, this);

		name = (TextView) findViewById(R.id.table_row_product_name);
		quantity = (TextView) findViewById(R.id.table_row_product_quantity);
	}

	public void setProductName(String inName) {
		name.setText(inName);
	}

	public void setProductQuantity(double inQuantity) {
		quantity.setText(GeneralHelper.getStringFromNumber(inQuantity));
	}
	
	public void setProductQuantityForModel(int inModel) {
		// INCOME shows the goals count, RETAILING and BUSINESS share the retailing count, and any
		// other code leaves the text unchanged; counts are rounded up, so 2.1 shows as 3.
		switch(inModel) {
		case ProductTableRow.INCOME:
			setProductQuantity(Math.ceil(product.getGoalsTotalProductCount()));
			break;
		case ProductTableRow.RETAILING:
		case ProductTableRow.BUSINESS:
			setProductQuantity(Math.ceil(product.getRetailingTotalProductCount()));
			break;
		}
	}

	public void setProductWithModel(Product product, int inModel) {
		// The product must be set before the quantity, which reads from it.
		this.product = product;
		name.setText(this.product.getName());
		setProductQuantityForModel(inModel);
	}
}

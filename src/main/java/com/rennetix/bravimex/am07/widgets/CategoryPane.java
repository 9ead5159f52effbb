/*
 * Lets the user pick a product category from a popup list and shows that category's products in a
 * ProductTable. Categories come from the hosting IncomeSimulatorActivity's listing, and the first
 * one is selected during construction, before any delegate or model is set. Each real change,
 * whether from the popup or from setCategory, updates the button text, reloads the table with the
 * current model and notifies the delegate. update re-renders the rows without changing category.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.IncomeSimulatorActivity;
import com.rennetix.bravimex.am07.model.Category;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class CategoryPane extends LinearLayout 
{
	private Button categorySelector;
	
	
	private ProductTable productTable;
	
	private List<Category> categories;
	private Category currentCategory;
	
	private CategoryPaneDelegate delegate;
	
	private int model;
	private final String LOG_TAG = "CategoryPane"; 
	
	public CategoryPane(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The context must be an IncomeSimulatorActivity; the cast throws ClassCastException
		// otherwise.
		final IncomeSimulatorActivity self = (IncomeSimulatorActivity)context;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.pane_category, this);
		
		categorySelector = (Button) findViewById(R.id.category_selector);
		categorySelector.setOnClickListener(new Button.OnClickListener() {
			public void onClick(final View v) {
				CategoryPane.this.showCategoryPopover(v);
			}
		});
		
		productTable = (ProductTable) findViewById(R.id.table_products);
		
		categories = self.getListing().getAllCategories();
		Log.w(LOG_TAG, "Category count: " + categories.size());
		// Throws if the listing has no categories; at this point the delegate is still null and
		// model still holds its default 0, so the table is first filled using that value.
		setCategory(categories.get(0));
		
	}
	
	/**
	 * The new model is stored for later setCategory and update calls; the table already shown is
	 * not reloaded here.
	 */
	public void setModel(int model) {
		this.model = model;
		
		// Shrink the product table on short screens
		if (findViewById(R.id.table_products_sv) != null) {
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			// The height limit is in raw pixels and the new height is in dp: 150 dp for the income
			// model and 120 dp for any other model.
			if (metrics.heightPixels < 750) {
				// For a screen 720 px high at density 2.0, a retailing model gives 120 × 2.0 = 240
				// px and the income model gives 300 px.
				int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (model == ProductTableRow.INCOME ? 150 : 120), metrics);
				
				
				findViewById(R.id.table_products_sv).getLayoutParams().height = pixels;
			}
		}
		
	}
	
	public void showCategoryPopover(View v) {
		
		final QuickAction categoryPopover = new QuickAction(getContext(), QuickAction.VERTICAL);
		
		// Each item's id is its list position, so the clicked position maps straight back into
		// categories.
		for (int i = 0; i < categories.size(); i++) {
			ActionItem ai = new ActionItem(i, categories.get(i).getName());
			categoryPopover.addActionItem(ai); 
		}
		
		categoryPopover.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                    ActionItem actionItem = categoryPopover.getActionItem(pos);
                    actionItemClicked(actionItem, pos);
                    
            }
		});
		
		categoryPopover.show(v);	
	}
	
	private void actionItemClicked(ActionItem item, int pos) {
		// Reference comparison; picking the category already shown does nothing.
		if (currentCategory != categories.get(pos)) {
			setCategory(categories.get(pos));
		}
	}
	
	public void setCategory(Category newCategory) {
		// Compares references, so passing the current category only invalidates; otherwise the
		// delegate is called after the table has been reloaded.
		if (currentCategory != newCategory) {
			currentCategory = newCategory;
			
			categorySelector.setText(currentCategory.getName());
			productTable.setCategory(newCategory, model);
			
			if (delegate != null) {
				Log.i(LOG_TAG, "delegate: " + delegate.toString());
				delegate.categoryDidChange(currentCategory);
			}
			
			
		}
		invalidate();
		
	}
	
	public void setDelegate(CategoryPaneDelegate delegate) {
		this.delegate = delegate;
	}

	public void update() {
		productTable.updateRowsWithModel(model);
		invalidate();
	}
	
	public interface CategoryPaneDelegate {
		void categoryDidChange(Category newCategory);
	}
	
}

/*
 * A vertical pane that shows total retail sales and retail profit as currency labels and the
 * retail margin as a plain number. The constructor inflates the layout and sets the translated
 * labels and the margin help text. Each setter then updates one view and requests a redraw.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.GeneralHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

public class RetailOutputPane extends LinearLayout {
	private CurrencyLabel totalRetailSales;
	private CurrencyLabel retailProfit;
	private TextView retailMargin;


	public RetailOutputPane(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.pane_retail_output, this);
		// Runs right after inflation, because it looks up the inflated label and help views.
		setText();
				
		totalRetailSales = (CurrencyLabel) findViewById(R.id.total_retail_sales);
		retailProfit = (CurrencyLabel) findViewById(R.id.retail_profit);
		retailMargin = (TextView) findViewById(R.id.retail_margin);
	}
	
	
	private void setText()
	{
		TextView totalRetailSalesLabel = (TextView) findViewById(R.id.total_retail_sales_label);
		TextView retailMarginLabel = (TextView) findViewById(R.id.retail_margin_label);  
		TextView retailProfitLabel = (TextView) findViewById(R.id.retail_profit_label);
		HelpButton retailmarginHelp = (HelpButton)findViewById(R.id.retail_margin_help); 
		
		totalRetailSalesLabel.setText(ChangingTranslations.App_007);
		retailMarginLabel.setText(ChangingTranslations.App_008);
		retailProfitLabel.setText(ChangingTranslations.App_009);
		
		retailmarginHelp.setAltText(ChangingTranslations.App_017);
		
	}
	

	public void setRetailSales(double value) {
		totalRetailSales.setValue(value);
		invalidate();
	}

	public void setRetailProfit(double value) {
		retailProfit.setValue(value);
		invalidate();
	}

	public void setRetailMargin(double value) {
		// The margin goes through GeneralHelper instead of a CurrencyLabel, so it is shown as a
		// plain number.
		retailMargin.setText(GeneralHelper.getStringFromNumber(value));
		invalidate();
	}

}

/*
 * A vertical pane that inflates the periodic income layout, sets its translated labels and fills
 * its monthly and yearly currency labels with fixed amounts in the constructor. It also makes the
 * final label background tile horizontally and gives the yearly help button its alternate text.
 * The two setters only forward a value to the matching CurrencyLabel, and onAttachedToWindow only
 * logs the enclosing tab.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.LayoutHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

public class PeriodicIncomePane extends LinearLayout {
	private CurrencyLabel monthlyIncome;
	private CurrencyLabel yearlyIncome;

	private HelpButton yearlyIncomeHelp;
	

	public PeriodicIncomePane(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating into this pane must come first, because setText and every findViewById below
		// look up children of the inflated layout.
		inflater.inflate(R.layout.pane_periodic_income, this);
		setText();

		monthlyIncome = (CurrencyLabel) findViewById(R.id.monthly_income_final);
		yearlyIncome = (CurrencyLabel) findViewById(R.id.yearly_income_final);

		// these controls are completely static, just populate data once
		setMonthlyIncome(20538.3);
		setYearlyIncome(238373.6);

		LinearLayout finalLabelBackground = (LinearLayout) findViewById(R.id.final_label_background); 
		// The background container may be absent from the layout; when it is present, its
		// background must be a BitmapDrawable for the cast to succeed, and the bitmap is then
		// tiled across the width.
		if(finalLabelBackground != null)
		{
			BitmapDrawable background = (BitmapDrawable) finalLabelBackground.getBackground();
			background.setTileModeX(Shader.TileMode.REPEAT);
		}
		
		yearlyIncomeHelp = (HelpButton) findViewById(R.id.yearly_income_help);
		yearlyIncomeHelp.setAltText(ChangingTranslations.App_018);
	}

	
	private void setText()
	{
		TextView monthlyIncomeLabel = (TextView) findViewById(R.id.monthly_income_label);
		TextView yearlyIncomeLabel = (TextView) findViewById(R.id.yearly_income_label);
				
		monthlyIncomeLabel.setText(ChangingTranslations.App_010);
		yearlyIncomeLabel.setText(ChangingTranslations.App_011);
	}
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Looks up the parent tab only to log it.
		int parentTab = LayoutHelper.findParentTab(this);
		Log.d("Bravimex", "parentTab: " + parentTab);
	}
	

	/**
	 * Needs the labels found in the constructor, which itself calls this, so later calls replace
	 * the fixed amount.
	 */
	public void setMonthlyIncome(double monthlyIncome) {
		this.monthlyIncome.setValue(monthlyIncome);
	}

	public void setYearlyIncome(double yearlyIncome) {
		this.yearlyIncome.setValue(yearlyIncome);
	}
}

/*
 * Groups the three leg sliders of the sales downline and forwards per-leg and all-leg settings to
 * them. The constructor inflates the layout and sets translated labels and help text. It then
 * collects the sliders leg01 to leg03 in that order and tells each one its position, so the list
 * index, the slider's own index and the index arguments of the setters all agree. Only the first
 * leg shows its help button.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

import java.util.ArrayList;
import java.util.List;

public class BusinessLegPane extends LinearLayout {

	private List<LegSlider> legs;
	
	
	public BusinessLegPane(Context context, AttributeSet attr) {
		super(context, attr);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.pane_business_legs, this);
		setText();
		Log.w("BusinessLegPane",this.toString() );
		legs = new ArrayList<LegSlider>();
		legs.add((LegSlider) findViewById(R.id.leg01));
		legs.add((LegSlider) findViewById(R.id.leg02));
		legs.add((LegSlider) findViewById(R.id.leg03));
		
		// Indexes run 0 to 2 in leg order; every index-based setter below throws
		// IndexOutOfBoundsException outside that range.
		for (int i = 0; i < legs.size(); i++) {
			legs.get(i).setIndex(i);
		}

		// Unhide help arrow in first leg only among three legs
		LegSlider firstLeg = (LegSlider) findViewById(R.id.leg01);
		firstLeg.unhideHelpButton();
	}
	
	private void setText() {
		TextView leg_sales_label= (TextView)findViewById(R.id.leg_sales_label);
		leg_sales_label.setText(ChangingTranslations.App_029);
		HelpButton btn = (HelpButton) findViewById(R.id.sales_downline_group_help);
        btn.setAltText(ChangingTranslations.App_038);
		TextView leg01_label= (TextView)findViewById(R.id.leg01_label);
		TextView leg02_label= (TextView)findViewById(R.id.leg02_label);
		TextView leg03_label= (TextView)findViewById(R.id.leg03_label);
		TextView leg_you_label= (TextView)findViewById(R.id.leg_you_label);
		leg01_label.setText(ChangingTranslations.App_031);
		leg02_label.setText(ChangingTranslations.App_032);
		leg03_label.setText(ChangingTranslations.App_033);
		leg_you_label.setText(ChangingTranslations.App_030);
		
		
	}
	
	public void setLegSales(int index, double sales) {
		legs.get(index).setSales(sales);
	}
	
	public void setLegPv(int index, double pv) {
		legs.get(index).setPv(pv);
	}
	
	public void setLegPercent(int index, double percent) {
		legs.get(index).setPercent(percent);
	}
	
	/**
	 * Applies one maximum to every leg; the step and delegate setters below likewise apply a
	 * single value to all three.
	 */
	public void setAllLegsMax(double maxPVPerLeg) {
		Log.i("LEGPANE", "Setting legs max: " + maxPVPerLeg);
		for (LegSlider l : legs) {
			l.setMax(maxPVPerLeg);
		}
	}
	
	public void setAllLegsStep(double legSliderStep) {
		for (LegSlider l : legs) {
			l.setSliderStep(legSliderStep);
		}
	}
	
	public void setAllDelegates(LegSlider.LegSliderDelegate delegate) {
		for (LegSlider l : legs) {
			l.setDelegate(delegate);
		}
	}
	
	public LegSlider getLegControl(int index) {
		return legs.get(index);
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller alter the legs this pane
	 * updates.
	 */
	public List<LegSlider> getLegs() {
		return legs;
	}

	public void setLegSalesWithTaxValue(int index, double sales, double tax) {
		legs.get(index).setSalesWithTaxValue(sales, tax);
	}

}

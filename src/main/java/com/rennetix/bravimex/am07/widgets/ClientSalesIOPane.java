/*
 * Lets the user set a number of clients and a sales amount per client with two sliders, each
 * snapped to its own step, and shows the values in labels, with a tax percentage added to the
 * sales label. The slider listeners feed handleClientSliderChange and handleSalesSliderChange.
 * These either commit a new value through setClients or setSales, or put the thumb back on the
 * stored value. Committed values live in clients and sales and reach the delegate only while
 * isInput is true. setIsInput(false) hides the sliders and the PV label for display-only use.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.GeneralHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

import java.text.NumberFormat;

public class ClientSalesIOPane extends LinearLayout {
	private CurrencyLabel salesLabel;
	private TextView clientLabel;
	private TextView pvLabel;
	private SeekBar clientSlider;
	private SeekBar salesSlider;
	private int clients;
	private int sales;
	/**
	 * Snap sizes for the two sliders: round divides by the step, rounds, then multiplies back, so
	 * a step of 50 turns 1234 into 1250 (24.68 rounds to 25).
	 */
	private int clientStep;
	private int salesStep;
	private int clientMax;
	private int salesMax;
	public interface ClientSalesIOPaneDelegate {
		void numberOfClientsDidChange(double clients);
		void salesPerClientDidChange(double sales);
	};
	ClientSalesIOPaneDelegate delegate;
	private boolean isInput;
	/**
	 * Tax fraction added only to the displayed sales amount, e.g. 0.16 shows 1000 as 1160; it
	 * stays 0 until setSalesWithTaxValue is called.
	 */
	private double pctTaxValue;
	
	public ClientSalesIOPane(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.setOrientation(HORIZONTAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pane_client_sales, this);
		// setText has to run after inflate because it looks up views in the inflated layout.
		setText();
		salesLabel = (CurrencyLabel)findViewById(R.id.client_sales_amount);
		clientLabel = (TextView)findViewById(R.id.client_count_amount);	
		pvLabel = (TextView)findViewById(R.id.client_sales_pv);	
		clientSlider = (SeekBar) findViewById(R.id.slider_clients);
		salesSlider = (SeekBar) findViewById(R.id.slider_sales);
		setClientMax(9999);
		setSalesMax(9999);
		clientStep = 1;
		salesStep = 1;
		// This must come after the slider and label lookups because it changes their visibility;
		// by default the pane starts as an input.
		setIsInput(true);
		
		clientSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Thumb position when the touch began; the large-jump test measures against it.
			private int startProgress;
			@Override
			public void onStopTrackingTouch(SeekBar slider) { handleClientSliderChange(slider, slider.getProgress());}
			@Override
			public void onStartTrackingTouch(SeekBar slider) {startProgress = slider.getProgress();}
			@Override
			public void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
				// Large jumps are applied right away; small moves only update the label
				if(Math.abs(progress-startProgress) > (int)(slider.getMax()*.2)) {
					handleClientSliderChange(slider, progress);
				} else {
					clientLabel.setText(NumberFormat.getInstance().format(round(progress,  clientStep)));
				}
			}
		});
		salesSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private int startProgress;
			@Override
			public void onStopTrackingTouch(SeekBar slider) { handleSalesSliderChange(slider, slider.getProgress());}
			@Override
			public void onStartTrackingTouch(SeekBar slider) {startProgress = slider.getProgress();}
			@Override
			public void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
				if(Math.abs(progress-startProgress) > (int)(slider.getMax()*.2)) {
					handleSalesSliderChange(slider, progress);
				} else {
					// In this preview the tax is added before snapping to salesStep, while
					// setSales snaps first and then adds the tax.
					salesLabel.setValue(round(progress*(1+pctTaxValue), salesStep));
				}
			}
		});
	}
	private void setText() {
		TextView no_of_customers = (TextView) findViewById(R.id.no_of_customers);
		TextView sales_per_customer = (TextView) findViewById(R.id.sales_per_customers);
	    HelpButton sales_per_customer_help = (HelpButton) findViewById(R.id.sales_per_customer_help);
	    sales_per_customer_help.setAltText(ChangingTranslations.App_016);
	    
	    no_of_customers.setText(ChangingTranslations.App_005);
	    sales_per_customer.setText(ChangingTranslations.App_006);
	}
	
	/**
	 * Commits only when the snapped position differs from the stored count; otherwise the thumb
	 * goes back, e.g. with step 10 and clients at 40, releasing at 43 returns the thumb to 40.
	 */
	private void handleClientSliderChange(SeekBar slider, int progress) {
		if(round(progress, clientStep) != clients) {
			setClients(progress);
		} else {
			slider.setProgress(clients);
		}
	}
	public void setClients(double val) {
		clients = round(val, clientStep);
		// SeekBar keeps progress within 0..max, and the delegate is passed that slider progress
		// rather than the clients field.
		clientSlider.setProgress(clients);
		clientLabel.setText(NumberFormat.getInstance().format(clients));
		if(delegate != null && isInput) {
			delegate.numberOfClientsDidChange(clientSlider.getProgress());
		}
		this.invalidate();
	}
	public void setClientsPV(double pv) {
		// pv is floored before formatting, so 12.9 shows as 12 followed by the App_048 suffix.
		this.pvLabel.setText(GeneralHelper.getStringFromNumber(Math.floor(pv))+ChangingTranslations.App_048);
	}
	private void handleSalesSliderChange(SeekBar slider, int progress) {
		if(round(progress, salesStep) != sales) {
			setSales(progress);
		} else {
			slider.setProgress(sales);
		}
	}
	public void setSales(double val) {
		sales = round(val, salesStep);
		salesSlider.setProgress(sales);
		salesLabel.setValue(sales*(1+pctTaxValue));
		if(delegate != null && isInput) {
			delegate.salesPerClientDidChange(salesSlider.getProgress());
		}
		this.invalidate();
	}
	
	/**
	 * false collapses the sliders, the PV label and the spacer so only the value labels remain,
	 * and it stops setClients and setSales from notifying the delegate.
	 */
	public void setIsInput(boolean isInput) {
		this.isInput = isInput;
		// In input mode the spacer keeps its space but stays invisible.
		int show = isInput ? VISIBLE : GONE;
		this.clientSlider.setVisibility(show);
		this.salesSlider.setVisibility(show);
		this.pvLabel.setVisibility(show);
		this.findViewById(R.id.client_sales_pv_spacer).setVisibility(isInput ? INVISIBLE : GONE);
	}
	
	private int round(double val, int step) {
		return ((int)Math.round((val/step))*step);
	}
	
	public void setClientStep(double val) {
		// Steps are rounded to whole numbers, e.g. 2.5 becomes 3.
		clientStep = (int)Math.round(val);
	}
	public void setSalesStep(double val) {
		salesStep = (int)Math.round(val);
	}
	public void setSalesMax(double val) {
		salesMax = (int)Math.round(val);
		salesSlider.setMax(salesMax);
	}
	public void setClientMax(double val) {
		clientMax = (int)Math.round(val);
		clientSlider.setMax(clientMax);
	}

	public void setDelegate(ClientSalesIOPaneDelegate delegate) {
		this.delegate = delegate;
	}
	
	public int getNumberOfClientsDisplayed(){
		return Integer.parseInt(clientLabel.getText().toString());
	}
	public int getSalesPerClientDisplayed(){
		return Integer.parseInt(salesLabel.getText().toString());
	}
	/**
	 * Stores the tax rate used by later sales labels; the slider and delegate keep the pre-tax
	 * value.
	 */
	public void setSalesWithTaxValue(double val, double pctTax) {
		pctTaxValue = pctTax;
		// Uses the same rounding, slider update and delegate rule as setSales, but the label gets
		// the tax rate passed in here.
		sales = round(val, salesStep);
		salesSlider.setProgress(sales);
		salesLabel.setValue(sales*(1+pctTax));
		if(delegate != null && isInput) {
			delegate.salesPerClientDidChange(salesSlider.getProgress());
		}
		this.invalidate();
	}
}

/*
 * A white, centered pane with a slider for monthly personal orders, a currency label showing the
 * amount with tax and a PV text label. Every committed value is snapped to a multiple of step by
 * round, stored in progress, pushed back to the slider, shown with the stored tax rate and
 * reported untaxed to the delegate. Small drags only refresh the preview label, while large jumps
 * and the end of a drag commit through handleSliderChange. A step of zero snaps every value to
 * zero, so setStepValue must come before any value that should stay nonzero.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.GeneralHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

public class PersonalOrdersPane extends LinearLayout {
	private SeekBar slider;
	private CurrencyLabel label;
	private TextView pvLabel;
	/**
	 * Snapping unit; zero until setStepValue is called.
	 */
	private int step;
	/**
	 * Last committed, snapped value; previews and jumps are measured against it.
	 */
	private int progress;
	/**
	 * Tax as a fraction, 0.1 for ten percent; only setValueWithTaxValue changes it.
	 */
	private double pctTaxValue;
	private PersonalOrdersPaneDelegate delegate;
	
	public interface PersonalOrdersPaneDelegate {
		void personalOrdersDidChange(double amount);
	}
	
	public PersonalOrdersPane(Context context, AttributeSet inAttributes) {
		super(context, inAttributes);
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.pane_personal_orders, this);
		setText();

		label = (CurrencyLabel) findViewById(R.id.personal_orders_amount);
		pvLabel = (TextView) findViewById(R.id.personal_orders_pv);
		slider = (SeekBar) findViewById(R.id.slider_personal_orders);
		
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handleSliderChange(seekBar, seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Jumps beyond ten percent of the range commit at once: with a max of 1000 the
				// threshold is 100, so moving from 200 to 350 commits while 200 to 280 only
				// previews.
				if (Math.abs(progress - PersonalOrdersPane.this.progress) > (int)(0.10 * seekBar.getMax())) { 
					handleSliderChange(seekBar, progress);
				} else {
					// The preview label includes tax, for example 200 at 0.1 tax shows 220, as
					// setValue does.
					label.setValue(round(progress) * (1+pctTaxValue));
				}
			}
		});
	}


	private void setText()
	{
		TextView personalMonthlyOrder = (TextView) findViewById(R.id.personal_monthly_order); 
		personalMonthlyOrder.setText(ChangingTranslations.App_021);
		
		HelpButton monthlyOrderHelp = (HelpButton)findViewById(R.id.monthly_order_help);		
		HelpButton pvhelp = (HelpButton)findViewById(R.id.PV_help);
		
		monthlyOrderHelp.setAltText(ChangingTranslations.App_024);
		pvhelp.setAltText(ChangingTranslations.App_025);
		
	}
	
	private void handleSliderChange(SeekBar seekBar, int progress) {
		// If snapping lands on the committed value, the thumb is put back there instead of
		// notifying the delegate again.
		if (round(progress) != this.progress) {
			setValue(progress);
		} else {
			seekBar.setProgress(this.progress);
		}

	}

	/**
	 * Snaps the value, moves the thumb, shows the amount with the stored tax rate and notifies the
	 * delegate, even when the value has not changed.
	 */
	public void setValue(int value) {
		progress = round(value);
		slider.setProgress(progress);
		label.setValue(progress * (1+pctTaxValue));
		if (delegate != null) {
			delegate.personalOrdersDidChange(progress);
		}
		invalidate();
	}
	
	public void setPv(double value) {
		// Drops the fraction before formatting, so 99.8 shows as 99 followed by the translated
		// suffix.
		pvLabel.setText(GeneralHelper.getStringFromNumber(Math.floor(value)) +  ChangingTranslations.App_048);
	}
	
	public void setStepValue(double stepValue) {
		// Rounded to the nearest whole unit, so 49.6 becomes 50.
		step = (int)Math.round(stepValue);		
	}
	
	public void setMaxValue(double maxValue) {
		slider.setMax((int)Math.round(maxValue));
	}

	// snaps the value to the nearest multiple of step
	private int round(int value) {
		if (step == 0) {
			return 0;
		} else {
			// The float division rounds half up: with step 50, 130 gives 2.6 and so 150, and 125
			// gives 2.5 and so also 150.
			return Math.round((float) value / step) * step;
		}
	}
	
	public void setDelegate(PersonalOrdersPaneDelegate delegate) {
		this.delegate = delegate;		
	}

	/**
	 * Stores the tax rate used by later labels and shows the amount with tax; the delegate
	 * still gets the untaxed amount.
	 */
	public void setValueWithTaxValue(int value, double taxPct) {
		// Storing the rate first makes later previews and setValue calls use the same tax.
		pctTaxValue = taxPct;
		progress = round(value);
		slider.setProgress(progress);
		label.setValue(progress * (1+taxPct));
		if (delegate != null) {
			delegate.personalOrdersDidChange(progress);
		}
		invalidate();
	}
}

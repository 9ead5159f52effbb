/*
 * One slider row for a leg: the user sets a PV with the slider, snapped to a step and capped at
 * the slider's max, and the row shows the PV, a sales amount and a percentage. Every progress
 * change goes straight to setPv. setPv updates the PV label and passes the delegate this view and
 * its index, so one delegate can serve several rows. Sales and percent are set from outside and
 * are only displayed.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.GeneralHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

public class LegSlider extends RelativeLayout {
	public interface LegSliderDelegate {
		void legPVDidChange(LegSlider self, int pv, int index);
	}
	
	private SeekBar slider;
	private CurrencyLabel salesLabel;
	private TextView pvLabel;
	private TextView percentLabel;
	private int step;
	private LegSliderDelegate delegate;
	private int pv;
	private int index;

	public LegSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.slider_leg, this);
		slider = (SeekBar)findViewById(R.id.leg_slider);
		salesLabel = (CurrencyLabel)findViewById(R.id.leg_sales);
		pvLabel = (TextView)findViewById(R.id.leg_pv);
		percentLabel = (TextView)findViewById(R.id.leg_percent);
		pvLabel.setText("0"+ChangingTranslations.App_048);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Unlike the other sliders there is no jump threshold; each progress change is
				// handled at once.
				handleSliderChange(seekBar, progress);
			}
		});
	}
	
	private void handleSliderChange(SeekBar slider, int progress) {
		if(round(progress, step) != pv) {
			setPv(progress);
		} else {
			// Puts the thumb back when the move rounds to the current PV.
			slider.setProgress(pv);
		}
	}
	
	public void setSliderStep(double step) {
		// The step is truncated rather than rounded, so 2.9 becomes 2.
		this.step = (int)step;
	}

	public int getMax() {
		return slider.getMax();
	}
	
	public void setMax(double max) {
		slider.setMax((int)max);
	}
	
	public void setSales(double sales) {
		salesLabel.setValue(sales);
	}

	public double getPv() {
		// Reads the thumb position rather than the pv field.
		return slider.getProgress();
	}

	private int round(double val, int step) {
		return (int)Math.round(val / step) * step;
	}
	public void setPv(double progress) {
		// Example with step 100 and max 1250: 1260 rounds to 1300 and is then capped at 1250.
		// Nothing happens when the result equals the current pv, so the setProgress call below
		// does not set off a second notification.
		if(Math.min(round(progress, step), getMax()) != pv) {
			pv = Math.min(round(progress, step), getMax());
			pvLabel.setText(GeneralHelper.getStringFromNumber(pv)+ChangingTranslations.App_048);
			slider.setProgress(pv);
			if(this.delegate != null) {
				this.delegate.legPVDidChange(this, pv, index);
			}
		}
	}
	
	public void setPercent(double percent) {
		percentLabel.setText(GeneralHelper.getStringFromNumber(percent));
	}

	public void setDelegate(LegSliderDelegate delegate) {
		this.delegate = delegate;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	public int getIndex() {
		return index;
	}
	public LegSliderDelegate getDelegate() {
		return delegate;
	}
	public void unhideHelpButton() {
		findViewById(R.id.leg_help);
	}
	public void setSalesWithTaxValue(double sales, double pctTax) {
		// Tax is added to the label only, e.g. 1000 with 0.16 shows 1160.
		salesLabel.setValue(sales*(1+pctTax));
	}
}

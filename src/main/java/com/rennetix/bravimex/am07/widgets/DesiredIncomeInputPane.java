/*
 * Lets the user pick a desired monthly income with one slider whose position snaps to a step (20
 * by default) and is mirrored in a currency label. Slider moves go through handleSliderChange,
 * which commits through setValue or puts the thumb back. setValue keeps the result in progress,
 * updates the slider and the label, and reports the value to the delegate.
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
import com.rennetix.bravimex.am07.model.ChangingTranslations;

public class DesiredIncomeInputPane extends LinearLayout {
	private CurrencyLabel label;
	private SeekBar slider;
	/**
	 * Last committed income; the listener measures jumps from this value, not from where the touch
	 * started.
	 */
	private int progress;
	private int step;
	public interface DesiredIncomeInputPaneDelegate {
		void desiredIncomeDidChange(double income);
	};
	private DesiredIncomeInputPaneDelegate delegate;

	public DesiredIncomeInputPane(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(Color.WHITE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pane_desired_income, this);
		setText();
		label = (CurrencyLabel)findViewById(R.id.desired_income_amount);
		slider = (SeekBar) findViewById(R.id.slider_income_desired_monthly);
		step = 20;
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {handleSliderChange(seekbar, seekbar.getProgress()); }
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {}
			@Override
			public void onProgressChanged(SeekBar seekbar, int prog, boolean fromUser) {
				// Large jumps are applied right away; small moves only update the label
				if(Math.abs(prog-progress) > (int)(seekbar.getMax()*.1)) {
					handleSliderChange(seekbar, prog);
				} else {
					label.setValue(round(prog));
				}
			}
		});
	}
	private void setText() {
        TextView desiredMonthlyIncome = (TextView) findViewById(R.id.income_desired_monthly_label);
        desiredMonthlyIncome.setText(ChangingTranslations.App_002);

        HelpButton set_ur_monthly_goals = (HelpButton) findViewById(R.id.set_ur_monthly_goals);
        set_ur_monthly_goals.setAltText(ChangingTranslations.App_015);
    }
	
	/**
	 * Commits only a changed snapped value; otherwise the thumb goes back to the stored income.
	 */
	private void handleSliderChange(SeekBar slider, int val) {
		if(round(val) != progress) {
			setValue(val);
		} else {
			slider.setProgress(progress);
		}
	}
	public void setValue(int val) {
		progress = round(val);
		slider.setProgress(progress);
		label.setValue(progress);
		// The delegate is told on every commit, including calls from outside code, because this
		// pane has no input-only flag.
		if(delegate != null) {
			delegate.desiredIncomeDidChange(progress);
		}
		this.invalidate();
	}
	public void setStepValue(double value) {
		step = (int)Math.round(value);
	}
	public void setMaxValue(double value) {
		// Changes only the slider's range; the stored income is not reapplied or clamped here.
		slider.setMax((int)Math.round(value));
	}
	
	private int round(int val) {
		return Math.round(val/step)*step;
	}
	public void setDelegate(DesiredIncomeInputPaneDelegate delegate) {
		this.delegate = delegate;
	}
}

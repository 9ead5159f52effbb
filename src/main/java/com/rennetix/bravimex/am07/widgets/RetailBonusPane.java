/*
 * A vertical pane showing the personal performance bonus with its percentage and the fast track
 * incentive. The constructor inflates the layout, sets the translated label, hands the performance
 * help button to the hosting activity, which must be an IncomeSimulatorActivity, and starts the
 * label at 0 percent. updatePPBLabel rewrites the label's percentage suffix and shows the
 * congratulations view from 25 percent up.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.IncomeSimulatorActivity;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

public class RetailBonusPane extends LinearLayout {
	private CurrencyLabel personalPerformanceBonus;
	private CurrencyLabel fastTrackIncentive;
	private TextView ppbLabel;

	public RetailBonusPane(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.pane_retailing_bonus, this);
		
		// Found before setText, which writes into it.
		ppbLabel = (TextView) findViewById(R.id.bonus_personal_performance_label);
		setText();
		personalPerformanceBonus = (CurrencyLabel) findViewById(R.id.bonus_personal_performance);
		fastTrackIncentive = (CurrencyLabel) findViewById(R.id.bonus_fast_track);
		((IncomeSimulatorActivity)getContext()).setAltTextOnPPHelp((HelpButton)findViewById(R.id.bonus_personal_performance_help));
		updatePPBLabel(0);
	}
	
	
	private void setText()
	{		
		ppbLabel.setText(ChangingTranslations.App_023);
	}

	private void updatePPBLabel(int percentage) {
		if (ppbLabel != null) {
			String text = ppbLabel.getText().toString();
			int idx = text.lastIndexOf(" (");
			// Only a trailing suffix of the form " (N%)" is removed, so repeated updates replace
			// it; for example "Label (25%)" becomes "Label" and then "Label (30%)".
			if (idx >= 0 && text.endsWith("%)")) {
				// Cuts from the space added below before "("; a "(" in the translated text
				// itself stays.
				text = text.substring(0, idx);
			}
			
			ppbLabel.setText(text + " (" + String.valueOf(percentage) + "%)");
			findViewById(R.id.bonus_personal_performance_label_congratulations)
				.setVisibility(percentage < 25 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public void setPersonalPerformanceBonus(double value, double percentage) {
		personalPerformanceBonus.setValue(value);
		// The fraction is truncated, so 24.9 shows 24 percent and keeps the congratulations view
		// hidden.
		updatePPBLabel((int) percentage);
	}

	public void setFastTrackIncentive(double value) {
		fastTrackIncentive.setValue(value);
	}
}

/*
 * Shows the business bonus figures as currency labels and keeps the personal performance bonus
 * label annotated with its current percentage. The constructor inflates the layout, fills
 * translated labels and help texts, and wires the help buttons, one of them through the hosting
 * IncomeSimulatorActivity. Callers then push values through the setters.
 * setPersonalPerformanceBonus both sets the amount and rewrites the label suffix, showing the
 * congratulations text once the whole percentage reaches 21.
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
import com.rennetix.bravimex.am07.helpers.MessageHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

public class BusinessBonusPane extends LinearLayout {

	private TextView ppbLabel;
	
	private CurrencyLabel personalPerformanceBonus;
	private CurrencyLabel fastTrackIncentive;	
	private CurrencyLabel differentialBonus;
	private CurrencyLabel leadershipBonuses;
	private CurrencyLabel rubyBonuses;
	

	public BusinessBonusPane(Context context, AttributeSet attr) {
		super(context, attr);
		setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.pane_business_bonus, this);
		// Must run after inflate because it looks up the inflated views; ppbLabel is read after
		// it, so the label already holds the translated text that updatePPBLabel suffixes.
		setText();
		ppbLabel = (TextView) findViewById(R.id.bonus_personal_performance_label);
		
		personalPerformanceBonus = (CurrencyLabel) findViewById(R.id.bonus_personal_performance);
		fastTrackIncentive = (CurrencyLabel) findViewById(R.id.bonus_fast_track);
		differentialBonus = (CurrencyLabel) findViewById(R.id.bonus_differential);	
		leadershipBonuses = (CurrencyLabel) findViewById(R.id.bonus_leadership);
		rubyBonuses = (CurrencyLabel) findViewById(R.id.bonus_ruby);
		
		// The context must be an IncomeSimulatorActivity, otherwise this cast throws
		// ClassCastException.
		IncomeSimulatorActivity parent = (IncomeSimulatorActivity) this.getContext();
		HelpButton btn = (HelpButton) findViewById(R.id.bonus_personal_performance_help);
		parent.setAltTextOnPPHelp(btn);
		
		MessageHelper.HTMLMessage message = new MessageHelper.HTMLMessage();
		message.add(ChangingTranslations.App_039, MessageHelper.HTMLStyle.Regular);

		// The differential help text is wrapped as a regular-styled HTML message built for a web
		// view, not passed as plain text.
		String text = MessageHelper.buildMessageForWebView(getResources(), message);
		
		btn = (HelpButton) findViewById(R.id.bonus_differential_help);
		btn.setAltText(text);
		
		// Starts the label with " (0%)" and the congratulations text hidden.
		updatePPBLabel(0);
	}
	private void setText() {
		TextView bonusDifferentiallabel = (TextView) findViewById(R.id.bonus_differential_label);
		bonusDifferentiallabel.setText(ChangingTranslations.App_034);
		TextView bonusLeadershiplabel = (TextView) findViewById(R.id.bonus_leadership_label);
		bonusLeadershiplabel.setText(ChangingTranslations.App_036);
		TextView bonusPersonalPerformancelabel = (TextView) findViewById(R.id.bonus_personal_performance_label);
		bonusPersonalPerformancelabel.setText(ChangingTranslations.App_023);
		TextView bonusRubylabel = (TextView) findViewById(R.id.bonus_ruby_label);
		bonusRubylabel.setText(ChangingTranslations.App_035);
		TextView bonusPersonalPerformanceLabelCongratulations = (TextView) findViewById(R.id.bonus_personal_performance_label_congratulations);
		bonusPersonalPerformanceLabelCongratulations.setText(ChangingTranslations.App_043);
		HelpButton rubyBonusHelp=(HelpButton) findViewById(R.id.bonus_ruby_help);
		HelpButton leadershipBonusHelp=(HelpButton) findViewById(R.id.bonus_leadership_help);
		rubyBonusHelp.setAltText(ChangingTranslations.App_040);
		leadershipBonusHelp.setAltText(ChangingTranslations.App_041);
	}
	private void updatePPBLabel(int percentage) {
		
		// If the layout lacks the label, nothing is updated, including the congratulations
		// visibility.
		if (ppbLabel != null) {
		String text = ppbLabel.getText().toString();
		// Strip a previously appended " (xx%)" suffix
		int idx = text.lastIndexOf(" (");
		if (idx >= 0 && text.endsWith("%)")) {
			// Cuts from the space added below before "(". For example "Bonus (3%)" gives
			// "Bonus"; a "(" in the translated text itself stays.
			text = text.substring(0, idx);
		}
		ppbLabel.setText(text + " (" + String.valueOf(percentage) + "%)");
	
		// Below 21 the text is INVISIBLE and keeps its space; e.g. 20 hides it and 21 shows it.
		findViewById(R.id.bonus_personal_performance_label_congratulations).setVisibility(percentage < 21 ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	public void setPersonalPerformanceBonus (double value, double percentage) {
		personalPerformanceBonus.setValue(value);
		// The cast truncates, so 20.9 becomes 20 and keeps the congratulations hidden.
		updatePPBLabel((int) percentage);
	}
	
	public void setFastTrackIncentive (double value) {
		fastTrackIncentive.setValue(value);
	}
	
	public void setLeadershipBonus (double value) {
		leadershipBonuses.setValue(value);
	}
	
	public void setDifferentialBonus (double value) {
		differentialBonus.setValue(value);
	}	


	public void setRubyBonus(double rubyBonus) {
		rubyBonuses.setValue(rubyBonus);
		
	}
}

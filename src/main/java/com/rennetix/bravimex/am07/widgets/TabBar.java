/*
 * A tab bar of three radio buttons with an animated indicator image under the selected one. Each
 * click reads the button's index from its tag, records the old and new index, slides the indicator
 * by the index difference and reports the button and index to the delegate. The first click onto
 * the business building tab, while the hosting activity has not yet shown its disclaimer, marks
 * the disclaimer as shown. The context must be an IncomeSimulatorActivity, because the constructor
 * casts it.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.IncomeSimulatorActivity;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends LinearLayout {
	public interface TabBarDelegate {
		void tabBarSelectionDidChange(RadioButton button, int option);
	}

	private TabBarDelegate delegate;
	private ImageView indicator;
	private List<RadioButton> buttons;
	/**
	 * Index of the selected tab; starts at 0, matching the indicator's starting position.
	 */
	int currentButtonIndex;
	/**
	 * Index before the latest click; moveTabBarIndicator measures the move from it.
	 */
	int previousButtonIndex;
	private RadioGroup tabGroup;
	/**
	 * Accumulated indicator offset in pixels from its laid-out position, along the group's
	 * orientation.
	 */
	private int indicatorPos = 0;

	public TabBar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.tabbar, this);
		
		setText();

		tabGroup = (RadioGroup) findViewById(R.id.tabbar_button_group);
		currentButtonIndex = 0;
		previousButtonIndex = 0;

		buttons = new ArrayList<RadioButton>();
		// Buttons are listed in tab order; each button's tag must hold its index as a number.
		buttons.add((RadioButton) findViewById(R.id.tabbar_immediate_income));
		buttons.add((RadioButton) findViewById(R.id.tabbar_performance_bonus));
		buttons.add((RadioButton) findViewById(R.id.tabbar_business_building));
		
		indicator = (ImageView) findViewById(R.id.tabbar_indicator);

		final IncomeSimulatorActivity activity = (IncomeSimulatorActivity)context;
		
		for (int i = 0; i < buttons.size(); i++) {
			RadioButton button = buttons.get(i);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("tabbarButtonCallback", v.toString());
					RadioButton button = (RadioButton) v;
					int clickedIndex = Integer
							.parseInt(button.getTag().toString());
					
					// Clicking the business tab while it is already selected leaves the disclaimer
					// flag alone.
					if (((v.getId() == R.id.tabbar_business_building) &&
							(clickedIndex != currentButtonIndex) && 
							!activity.isBusinessDisclaimerShown())) {
						activity.setBusinessDisclaimerShown();
					}																	
					// Must be updated before moveTabBarIndicator, which reads previousButtonIndex
					// to get the distance.
					previousButtonIndex = currentButtonIndex;
					currentButtonIndex = clickedIndex;
					moveTabBarIndicator(button, indicator, currentButtonIndex);
					if (delegate != null) {
						delegate.tabBarSelectionDidChange(button,
								currentButtonIndex);
					}
				}
			});
		}
	}
	
	
	private void setText()
	{
		RadioButton immediateIncome = (RadioButton) findViewById(R.id.tabbar_immediate_income);
		immediateIncome.setText(ChangingTranslations.App_001);
		
		RadioButton performanceBonus = (RadioButton) findViewById(R.id.tabbar_performance_bonus);
        performanceBonus.setText(ChangingTranslations.App_020);
  
        RadioButton businessBuilding = (RadioButton) findViewById(R.id.tabbar_business_building);        
        businessBuilding.setText(ChangingTranslations.App_028);		
	}
		

	private void moveTabBarIndicator(RadioButton button, View indicator,
			int newIndex) {
		int xStarting = 0;
		int xEnding = 0;
		int yStarting = 0;
		int yEnding = 0;
		if (tabGroup.getOrientation() == LinearLayout.HORIZONTAL) {
			xStarting = indicatorPos;
			// Example: with buttons 120 pixels wide, moving from index 0 to 2 slides from 0 to
			// 240, and going back to 1 then slides from 240 to 120.
			xEnding = indicatorPos + button.getWidth()
					* (newIndex - previousButtonIndex);
			indicatorPos = xEnding;

		} else {
			yStarting = indicatorPos;
			yEnding = indicatorPos + button.getHeight()
					* (newIndex - previousButtonIndex);
			indicatorPos = yEnding;

		}
		// TranslateAnimation offsets are relative to the view's layout position, so the stored
		// offset is the start; fill-after keeps the indicator at the end once the 500 ms animation
		// finishes.
		TranslateAnimation animation = new TranslateAnimation(xStarting,
				xEnding, yStarting, yEnding);
		animation.setDuration(500);
		animation.setFillAfter(true);
		indicator.setAnimation(animation);
		animation.start();
	}

	public void setDelegate(TabBarDelegate delegate) {
		this.delegate = delegate;
	}
}

/*
 * A relative layout that sets its translated heading and then shows the total personal PV as a
 * whole number followed by the translated suffix.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.GeneralHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

public class TotalPersonalPVPane extends RelativeLayout {
	private TextView pvLabel;

	public TotalPersonalPVPane(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.pane_total_pv, this);
		setText();
		pvLabel = (TextView) findViewById(R.id.pv_total_personal);
	}
	
	
	private void setText()
	{
		TextView totalPersonalPv = (TextView)findViewById(R.id.total_personal_PV_label);
		totalPersonalPv.setText(ChangingTranslations.App_022);
		
	}

	public void setTotalPV(double totalPV) {
		// The fraction is dropped before formatting, so 1234.9 shows as 1234 followed by the
		// suffix.
		pvLabel.setText(GeneralHelper.getStringFromNumber(Math.floor(totalPV)) + ChangingTranslations.App_048);
	}

}

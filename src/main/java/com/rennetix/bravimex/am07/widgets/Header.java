package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;

/**
 * Simulator header with the logo, the app label and the title of the current tab.
 */
public class Header extends LinearLayout {
	private TextView title;

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this header as root attaches the layout's views to it.
		inflater.inflate(R.layout.header, this);
		// This must follow the inflate, or header_title is not found.
		title = (TextView) findViewById(R.id.header_title);
	}

	public void setTitle(String text) {
		title.setText(text);
	}
}

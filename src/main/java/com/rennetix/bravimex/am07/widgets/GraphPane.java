/*
 * Shows a monthly income amount above a pie chart set up as a half circle: it starts at 180
 * degrees, uses a 180-degree arc and has a transparent skin. setIncomeAmount updates the label and
 * setPieData rebuilds the slice list. Each draw recomputes the chart geometry from the chart's
 * current size.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.graph.PieChart;
import com.rennetix.bravimex.am07.graph.PieSlice;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

import java.util.ArrayList;
import java.util.List;

public class GraphPane extends RelativeLayout {
	private CurrencyLabel incomeLabel;
	private PieChart pieChart;
	List<PieSlice> pieData;
	int maxValue;

	public GraphPane(Context context, AttributeSet attrs) {
		super(context, attrs);		
		// Giving this ViewGroup a background also lets its onDraw run, and the geometry update
		// depends on that.
		this.setBackgroundResource(R.drawable.graph_stencil_bg);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pane_graph, this);
		setText();
		incomeLabel = (CurrencyLabel)findViewById(R.id.graph_monthly_income_label);
		pieChart = (PieChart)findViewById(R.id.pie_chart);
		pieChart.setSkinParams(Color.TRANSPARENT);
		pieChart.setStartAngle(180);
		pieChart.setUsageArc(180);
	}
	
	private void setText() {
		 TextView monthlyIncomeLabel = (TextView) findViewById(R.id.monthly_income_label);
		    monthlyIncomeLabel.setText(ChangingTranslations.App_003);
	}
	public void setIncomeAmount(double income) {
		incomeLabel.setValue(income);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The chart's width and height are read at draw time, after layout has measured them; in
		// the constructor they would still be 0.
		pieChart.setGeometry(pieChart.getWidth(), pieChart.getHeight(), 5, 5, 5, 5, 0);
	}
	
	/**
	 * colors holds resource ids and must be at least as long as values; counts are truncated to
	 * int. The chart is handed the growing list after each slice is added, so it ends up with all
	 * slices.
	 */
	public void setPieData(double[] values, int[] colors, int maxValue) {
		// Each call starts a new list, so slices from earlier calls are dropped.
		pieData = new ArrayList<PieSlice>();
		for(int i=0; i<values.length; i++) {
			PieSlice s = new PieSlice();
			s.count = (int)values[i];
			s.color = getResources().getColor(colors[i]);
			pieData.add(s);
			pieChart.setData(pieData, maxValue);
			pieChart.invalidate();
		}
	}
}

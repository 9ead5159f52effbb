package com.rennetix.bravimex.am07.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart drawn over a part of a circle: slices follow one another from the start angle, each
 * sweeping count / maxValue of the usage arc. The circle's centre sits on the bottom edge, so the
 * half circle that GraphPane asks for (start 180, arc 180) fills the view.
 */
public class PieChart extends View {
	private int backgroundColor;
	private int startAngle;
	private int usageArc = 360;
	private int width, height, gapLeft, gapRight, gapTop, gapBottom;
	private List<PieSlice> data = new ArrayList<PieSlice>();
	private int maxValue;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSkinParams(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setStartAngle(int degrees) {
		this.startAngle = degrees;
	}

	public void setUsageArc(int degrees) {
		this.usageArc = degrees;
	}

	/**
	 * Sets the drawing area: the size less the gaps. An overlayId of 0 means no overlay, the only
	 * form the callers use.
	 */
	public void setGeometry(int width, int height, int gapLeft, int gapRight, int gapTop,
			int gapBottom, int overlayId) {
		this.width = width;
		this.height = height;
		this.gapLeft = gapLeft;
		this.gapRight = gapRight;
		this.gapTop = gapTop;
		this.gapBottom = gapBottom;
	}

	public void setData(List<PieSlice> data, int maxValue) {
		this.data = data;
		this.maxValue = maxValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);

		float innerWidth = width - gapLeft - gapRight;
		float innerHeight = height - gapTop - gapBottom;
		// Nothing is drawn for an empty inner area or a maxValue of 0 or less. This also keeps the
		// sweep below from dividing by zero.
		if (innerWidth <= 0 || innerHeight <= 0 || maxValue <= 0) {
			return;
		}
		float centerX = gapLeft + innerWidth / 2;
		// The centre sits on the bottom edge of the inner area, so a half circle from 180 degrees
		// fills it. The radius keeps the circle within both the width and the height: an inner
		// area of 200 by 80 gives radius 80.
		float centerY = gapTop + innerHeight;
		float radius = Math.min(innerWidth / 2, innerHeight);
		RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

		float angle = startAngle;
		paint.setStyle(Paint.Style.FILL);
		for (PieSlice slice : data) {
			// The float cast keeps the division from truncating: count 25, maxValue 100 and arc
			// 180 give 45 degrees. Counts adding up to more than maxValue run past the end of the
			// usage arc.
			float sweep = (float) slice.count / maxValue * usageArc;
			paint.setColor(slice.color);
			canvas.drawArc(oval, angle, sweep, true, paint);
			// Each slice starts where the previous one ended.
			angle += sweep;
		}
	}
}

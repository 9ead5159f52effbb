/*
 * A ViewFlipper that pages between its children on horizontal flings and tells each child that
 * implements PagedTabPage its position. init loads four slide animations and wires a
 * GestureDetector. Its LeftRightSwipeDetector listener sets the matching in and out animations and
 * then calls showNext or showPrevious. The detector is fed from the touch listener set in init and
 * from dispatchTouchEvent, after the children have seen the event. onLayout passes each page its
 * index and the child count on every layout pass.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.bravimex.eia.incomesimulator.R;

public class Pager extends ViewFlipper {
	public interface PagedTabPage {
		/**
		 * Receives the page's zero-based position and the total page count.
		 */
		void setIndex(int current, int max);
	}

	private GestureDetector lrSwipeDetector;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	public Pager(Context context) {
		super(context);
		init(context);
	}

	public Pager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.slideLeftIn = AnimationUtils.loadAnimation(context,
				R.anim.in_from_left);
		this.slideLeftOut = AnimationUtils.loadAnimation(context,
				R.anim.out_to_right);
		this.slideRightIn = AnimationUtils.loadAnimation(context,
				R.anim.in_from_right);
		this.slideRightOut = AnimationUtils.loadAnimation(context,
				R.anim.out_to_left);

		this.lrSwipeDetector = new GestureDetector(
				new LeftRightSwipeDetector());

		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !lrSwipeDetector.onTouchEvent(event);
			}
		});
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after super has laid out the children, so every layout pass refreshes positions;
		// with three children the pages get (0, 3), (1, 3) and (2, 3).
		int count = getChildCount();
		for (int x = 0; x < count; x++) {
			View v = getChildAt(x);
			if (v instanceof PagedTabPage) {
				((PagedTabPage) v).setIndex(x, count);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first and their result is ignored; the return value is the
		// inverse of whether the swipe detector handled it.
		super.dispatchTouchEvent(ev);
		return !lrSwipeDetector.onTouchEvent(ev);
	}

	private class LeftRightSwipeDetector extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A fling counts only with at least two pages, at most 250 pixels of vertical drift
			// and a horizontal speed of at least 200 pixels per second.
			if (getChildCount() > 1 && Math.abs(e1.getY() - e2.getY()) <= SWIPE_MAX_OFF_PATH
					&& Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY) {
				// Example: a fling from x 400 to x 250 moves 150 leftward, which is over the 120
				// minimum, so the next page slides in using the right animations.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					// left
					setInAnimation(slideRightIn);
					setOutAnimation(slideRightOut);
					showNext();
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					// right
					setInAnimation(slideLeftIn);
					setOutAnimation(slideLeftOut);
					showPrevious();
					return true;
				}
			}

			// Short or mostly vertical flings fall through unhandled.
			return false;
		}
	}
}

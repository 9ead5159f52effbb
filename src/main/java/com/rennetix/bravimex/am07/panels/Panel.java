/*
 * Abstract base for the income screens: a LinearLayout with the shared background that observes a
 * plan, with subclasses supplying setup, updateView and the plan they display.
 */
package com.rennetix.bravimex.am07.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.model.Plan;

import java.util.Observer;

public abstract class Panel extends LinearLayout implements Observer {

    public Panel(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.background);
    }

    /**
     * The attribute-taking constructor, used when inflating from XML, lays children out
     * horizontally; the code-only constructor above uses vertical.
     */
    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.background);
    }

    protected abstract void setup();

    public abstract void updateView();

    public abstract Plan getIncomePlan();
}

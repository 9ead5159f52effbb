/*
 * Walks up the view hierarchy to find which income panel contains a view, and returns that panel's
 * tab index.
 */
package com.rennetix.bravimex.am07.helpers;

import android.view.View;
import android.view.ViewParent;

import com.rennetix.bravimex.am07.panels.BusinessIncomePanel;
import com.rennetix.bravimex.am07.panels.PersonalIncomePanel;
import com.rennetix.bravimex.am07.panels.RetailingIncomePanel;

public class LayoutHelper {

    public static int findParentTab(View currView) {
        ViewParent parent = currView.getParent();
        // Stays -1 when no ancestor matches; otherwise the nearest matching ancestor gives 0
        // personal, 1 retailing or 2 business.
        int index = -1;
        while (parent != null) {
            if (parent instanceof PersonalIncomePanel) {
                index = 0;
                break;
            }
            if (parent instanceof RetailingIncomePanel) {
                index = 1;
                break;
            }
            if (parent instanceof BusinessIncomePanel) {
                index = 2;
                break;
            }

            parent = parent.getParent();
        }
        return index;
    }
}

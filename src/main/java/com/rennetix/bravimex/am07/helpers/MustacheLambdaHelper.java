/*
 * Formats a numeric string for a Mustache template as a whole number with thousands grouping. The
 * lookup name, with any surrounding braces removed, picks the rounding. Any parse failure is
 * logged and yields an empty string.
 */
package com.rennetix.bravimex.am07.helpers;

import android.util.Log;

import java.text.DecimalFormat;

/**
 * Helper class to deal with Mustache Lambdas
 *
 */
public class MustacheLambdaHelper {
    private static final DecimalFormat twoPlacesFormat = new DecimalFormat("#,###.##");
    private static final DecimalFormat intFormat = new DecimalFormat("#,###");

    public static String format(String lookupStr, String str) {
        String format = "";
        try {
            if (lookupStr.startsWith("{{")) {
                lookupStr = lookupStr.substring(2);
            }
            if (lookupStr.endsWith("}}")) {
                lookupStr = lookupStr.substring(0, lookupStr.length() - 2);
            }

            double value = Double.parseDouble(str);
            // Example: goalsTotalProductCount with 3.2 gives "4", and monthlyPV with 1234.9 gives
            // "1,234"; other names use DecimalFormat's default rounding, so 1234.6 gives "1,235".
            if (lookupStr.equals("goalsTotalProductCount") || lookupStr.equals("retailingTotalProductCount")){
                value = Math.ceil(value);
            } else {
                if (lookupStr.toLowerCase().contains("pv")){
                    value = Math.floor(value);
                }
            }
            format = intFormat.format(value);
        } catch (Exception e) {
            Log.e("Bravimex", "Could not format value " + str, e);
        }
        return format;
    }
}

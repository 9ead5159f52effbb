package com.rennetix.bravimex.am07.helpers;

import java.text.DecimalFormat;

/**
 * Small formatting helpers shared by the widgets.
 */
public class GeneralHelper {
	/**
	 * The pattern has no fraction digits, so any fraction is rounded half-even by DecimalFormat.
	 */
	private static final DecimalFormat intFormat = new DecimalFormat("#,###");

	/**
	 * Shows a number as a whole number with grouping, e.g. 1234.0 gives "1,234". Callers floor,
	 * ceil or round the value first.
	 */
	public static String getStringFromNumber(double number) {
		return intFormat.format(number);
	}
}

/*
 * Checks the HTML that MessageHelper builds from an HTMLMessage for each style, for tables, string
 * and array resources and the web-view variant, and the rounding MustacheLambdaHelper.format
 * applies to template values.
 */
package com.rennetix.bravimex.am07;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.MessageHelper;
import com.rennetix.bravimex.am07.helpers.MessageHelper.HTMLMessage;
import com.rennetix.bravimex.am07.helpers.MessageHelper.HTMLStyle;
import com.rennetix.bravimex.am07.helpers.MustacheLambdaHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTML that the help and disclaimer dialogs show, and the numbers of the share template. */
@RunWith(RobolectricTestRunner.class)
public class MessageHelperTest {
	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	private String build(HTMLMessage message) {
		return MessageHelper.buildMessage(res, message);
	}

	@Test
	public void eachStyleWrapsTheTextInItsTags() {
		// Each style nests its tags inside one paragraph; an empty string and a null string add
		// nothing.
		assertEquals("<p>a</p><p><b>b</b></p><p><b><center>c</center></b></p><p><b><i>d</i></b></p><p><i>e</i></p>",
				build(new HTMLMessage().add("a", HTMLStyle.Regular).add("b", HTMLStyle.Bold)
						.add("c", HTMLStyle.BoldCenter).add("d", HTMLStyle.BoldItalic).add("e", HTMLStyle.Italic)
						.add("", HTMLStyle.Bold).add((String) null, HTMLStyle.Regular)));
	}

	@Test
	public void tablesBoldTheirHeaderRowAndOtherStylesDropArrays() throws Exception {
		// The first row is the header and is bolded; the first column is left aligned, the other
		// right aligned, and a row lacking a key ("percent" in the second) gets an empty cell.
		JSONArray rows = new JSONArray("[{\"pv\": \"PV\", \"percent\": \"Bonus\"}, {\"pv\": \"100\"}]");
		String table = "<table style=\"border-collapse:collapse;width:100%;\">";
		String td = "<td style=\"border-bottom:thin solid #000000;padding-left:5px;padding-right:5px;text-align:";

		assertEquals(table + "<tr>" + td + "left;\"><b>PV</b></td>" + td + "right;\"><b>Bonus</b></td></tr><tr>"
				+ td + "left;\">100</td>" + td + "right;\"></td></tr></table>",
				build(new HTMLMessage().add(rows, new String[] { "pv", "percent" }, HTMLStyle.Table)));
		// Arrays render only with the Table style, and a null array adds nothing, so this message
		// is empty.
		assertEquals("", build(new HTMLMessage().add(rows, new String[] { "pv" }, HTMLStyle.Regular)
				.add((JSONArray) null, new String[] { "pv" }, HTMLStyle.Table)));
	}

	@Test
	public void stringResourcesBecomeParagraphsAndArraysLists() {
		// A string resource becomes a styled paragraph, an array resource a bullet list even with
		// Regular style, and resource id 0 adds nothing.
		assertEquals("<p><b>" + res.getString(R.string.sim_1001) + "</b></p>"
				+ "<ul><li>Incomes shown are not typical.</li><li>No income is guaranteed.</li></ul>",
				build(new HTMLMessage().add(R.string.sim_1001, HTMLStyle.Bold).add(R.array.sim_9001, HTMLStyle.Regular)
						.add(0, HTMLStyle.Regular)));
	}

	@Test
	public void theWebViewTextEscapesPercentSigns() {
		// Only the web-view variant replaces each % with its HTML entity.
		assertEquals("<p>50&#37; of 100&#37;</p>",
				MessageHelper.buildMessageForWebView(res, new HTMLMessage().add("50% of 100%", HTMLStyle.Regular)));
	}

	@Test
	public void templateNumbersRoundCountsUpPvDownAndTheRestToTheNearest() {
		// Product counts round up (133.2 to 134, 33.01 to 34), totalPV rounds down (1234.9 to
		// 1,234), other keys to the nearest (1234.6 to 1,235); the key matches with or without
		// braces, and a non-number gives an empty string.
		assertEquals("134", MustacheLambdaHelper.format("{{goalsTotalProductCount}}", "133.2"));
		assertEquals("34", MustacheLambdaHelper.format("retailingTotalProductCount", "33.01"));
		assertEquals("1,234", MustacheLambdaHelper.format("{{totalPV}}", "1234.9"));
		assertEquals("1,235", MustacheLambdaHelper.format("{{monthlyIncome}}", "1234.6"));
		assertEquals("", MustacheLambdaHelper.format("{{monthlyIncome}}", "not a number"));
	}
}

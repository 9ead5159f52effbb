/*
 * Shows an amount next to a currency symbol in two text views, and sizes and colours both from the
 * XML textSize and textColor attributes. The constructor resolves those attributes, falling back
 * to the raw attribute text when needed. setValue then prints whole numbers with the translated
 * grouping separator. Other widgets call setValue to show an amount and getText to read the
 * printed string back.
 */
package com.rennetix.bravimex.am07.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyLabel extends RelativeLayout {
	public TextView amountLabel;
	private TextView symbolLabel;
	private double value;
	private static NumberFormat nFormat = NumberFormat.getInstance();
	private final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
	public CurrencyLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.currency_label, this);
		amountLabel = (TextView)findViewById(R.id.currency_amount);
		symbolLabel = (TextView)findViewById(R.id.currency_symbol);
		
		symbolLabel.setText(ChangingTranslations.CurrencySymbol);
		
		// The requested attributes are read back by index: 0 is textSize and 1 is textColor.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
		           android.R.attr.textSize,
		           android.R.attr.textColor
		       });
		
		// Fall back to the raw attribute values when they cannot be resolved
		float size = a.getDimension(0, -1);
		// -1 marks a size that could not be resolved; the raw string, e.g. "18sp", is then parsed
		// by setSize(String).
		if (size < 0) {
			String sizeText = attrs.getAttributeValue(ANDROID_NAMESPACE, "textSize");
			setSize(sizeText);
		} else {
			setSizePX(size);
		}
		
		int color = a.getColor(1, Integer.MIN_VALUE);
		// Integer.MIN_VALUE marks a missing colour; the fallback reads the attribute as a resource
		// id, defaulting to darkGrey_text, and setColor resolves that id.
		if (color == Integer.MIN_VALUE) {
			color  = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "textColor", R.color.darkGrey_text);
			setColor(color);
		} else {
			setColorVal(color);
		}
		// The TypedArray is recycled only after both values have been read from it.
		a.recycle();
	}
	
	public CurrencyLabel(Context context, AttributeSet attrs, double value) {
		this(context, attrs);
		setValue(value);
	}
	public void setValue(double value) {
		// Rounding to a whole amount means no fractional digits are printed.
		this.value = Math.round(value);
		char currencySeparator = ChangingTranslations.CurrencySeparator.charAt(0);
		// US formatting fixes grouping at every three digits, and only the grouping character is
		// swapped for the first char of CurrencySeparator, e.g. 1234567.4 prints as "1.234.567"
		// when that char is '.'.
		DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
	    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
	    symbols.setGroupingSeparator(currencySeparator);
	    formatter.setDecimalFormatSymbols(symbols);
	    String formattedString = formatter.format(this.value);
		amountLabel.setText(formattedString);
		this.invalidate();
	}	
	
	public void setSize(String size) {
		float convSize = 0;
		
		try {
			// Strips everything except digits and dots, so "18sp" parses to 18; null or unparsable
			// text leaves 0, which setSize(float) ignores.
			convSize = Float.parseFloat(size.replaceAll("[^\\d\\.]+", ""));
		} catch(NumberFormatException n){}
		  catch(NullPointerException p){}
		
		setSize(convSize);
	}
	public void setSize(float size) {
		if(size != 0) {
			// This overload of setTextSize uses scaled pixels, and the symbol is drawn at 60% of
			// the size, e.g. 18 gives 10.8.
			amountLabel.setTextSize(size);
			symbolLabel.setTextSize(size*.6f);
		}
	}
	public void setSizePX(float size) {
		// Used for sizes that getDimension has already resolved to pixels.
		amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		symbolLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size*.6f);
	}
	public void setColor(int colorId) {
		setColorVal(getResources().getColor(colorId));
	}
	public void setColorVal(int color) {
		amountLabel.setTextColor(color);
		symbolLabel.setTextColor(color);
	}
	/**
	 * Returns the printed text, with grouping separators, not the stored number.
	 */
	public CharSequence getText() {
		return amountLabel.getText();
	}
}

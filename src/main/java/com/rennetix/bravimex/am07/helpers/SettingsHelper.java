/*
 * Reads locale-specific JSON settings, either from a text file on external storage or from an app
 * asset. It offers lookups that catch JSON errors and return an empty object, empty array, 0 or ""
 * instead. loadSettings produces the root object that Plan and loadDatabaseForLocale consume, and
 * the getters then pull groups and fields out of it. loadDatabaseForLocale builds the product
 * listing from the "products" entry and, as a side effect, stores the currency symbol and
 * separator in the static ChangingTranslations fields.
 */
package com.rennetix.bravimex.am07.helpers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.rennetix.bravimex.am07.model.Category;
import com.rennetix.bravimex.am07.model.ChangingTranslations;
import com.rennetix.bravimex.am07.model.Product;
import com.rennetix.bravimex.am07.model.ProductCategoryListing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsHelper {
	
	/**
	 * Load the simulator settings from a JSON file.
	 * 
	 * @param context
	 *            The Android context.
	 * @param locale
	 *            The locale string.
	 * @return A JSONObject of the parameters.
	 */
	public static JSONObject loadSettings(Context context, String locale) {

		JSONObject settings;
		try {

			// Read and parse the settings.
			String fileName = "Bravimex/parameter-" + locale.toLowerCase() + ".txt";
			// The file is read from external storage under the lowercased locale, e.g. locale
			// "en_US" reads "Bravimex/parameter-en_us.txt".
			String fileContent = readFileFromSDCard(context, fileName);

			// If readFileFromSDCard caught a read error and returned "", parsing that text throws
			// JSONException, so the caller still gets an empty object.
			settings = new JSONObject(fileContent);
		} catch (IOException e) {

			Log.e("PlanFileLoadException", e.getMessage());
			e.printStackTrace();
			// A failure to read or parse yields an empty object, so every later lookup falls back
			// to its default instead of failing.
			settings = new JSONObject();
		} catch (JSONException e) {

			Log.e("PlanJsonParsingException", e.getMessage());
			e.printStackTrace();
			settings = new JSONObject();
		}

		return settings;
	}
	/**
	 * Loads a settings array from a file.
	 * @param context The Android application context.
	 * @param filePrefix The prefix of the file to load.
	 * @param locale The locale string.
	 * @return A JSONArray of the settings.
	 */
	public static JSONArray loadArrayFromFile(Context context, String filePrefix, Locale locale) {

		JSONArray settings;
		try {

			// Read and parse the settings.
			String fileName = "settings/" + filePrefix + "-" + locale.getLanguage() + "-"
					+ locale.getCountry().toLowerCase() + ".txt";
			// readFile returns "" when the asset cannot be opened or read, so that text reaches
			// the JSONException branch below and gives an empty array.
			String fileContent = readFile(context, fileName);

			settings = new JSONArray(fileContent);
		} catch (IOException e) {

			Log.e("PlanFileLoadException", e.getMessage());
			e.printStackTrace();
			settings = new JSONArray();
		} catch (JSONException e) {

			Log.e("PlanJsonParsingException", e.getMessage());
			e.printStackTrace();
			settings = new JSONArray();
		}

		return settings;
	}
		
	/**
	 * Maps the whole file read-only into memory and decodes it with the platform default charset.
	 * A failure during mapping or decoding is printed and "" is returned. A missing file throws
	 * from the FileInputStream constructor before the try, so loadSettings sees the IOException.
	 */
	private static String readFileFromSDCard(Context context,String filename) throws IOException {
        File sdcard = Environment.getExternalStorageDirectory();
		File file = new File(sdcard, filename);
		FileInputStream stream = new FileInputStream(file);
		String jString = "";
		try {
		  FileChannel fc = stream.getChannel();
		  MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		  jString = Charset.defaultCharset().decode(bb).toString();
		} catch(Exception e){ 
    		  e.printStackTrace(); 
		}
		finally {
		  stream.close();
		}
		return jString;
    }

	/**
	 * Reads an asset line by line and ends every line with '\n', so a final newline is added even
	 * if the asset had none. An IOException while opening or reading returns "" instead of
	 * propagating; only a failure from close escapes.
	 */
	private static String readFile(Context context, String path) throws IOException {
		StringBuilder buf = new StringBuilder();
		BufferedReader in = null;
		
		try {

			InputStream json = context.getAssets().open(path);
			in = new BufferedReader(new InputStreamReader(json));
			String str;

			while ((str = in.readLine()) != null) {

				buf.append(str).append('\n');
			}
		} catch (IOException e) {

			return "";
		} finally {
			if (in != null) {
				in.close();
			}
		}

		return buf.toString();
	}

	/**
	 * Returns the named nested object, or a new empty object when the key is missing or not an
	 * object, so chained lookups on the result never start from null.
	 */
	public static JSONObject getJSONObjectFromSettings(JSONObject settings, String settingsGroup) {

		JSONObject collection;
		try {

			collection = settings.getJSONObject(settingsGroup);
		} catch (JSONException e) {

			e.printStackTrace();
			collection = new JSONObject();
		}

		return collection;
	}
	
	/**
	 * A missing or non-numeric value yields 0, which callers cannot tell apart from a stored 0.
	 */
	public static double getDoubleFromSettings(JSONObject settings, String fieldNameOrKey) {

		double field;
		try {

			field = settings.getDouble(fieldNameOrKey);
		} catch (JSONException e) {

			e.printStackTrace();
			field = 0;
		}

		return field;
	}
	
	public static JSONArray getArrayFromSettings(JSONObject settings,String fieldNameOrKey) {

		JSONArray field;
		try {

			field = settings.getJSONArray(fieldNameOrKey);
		} catch (JSONException e) {

			e.printStackTrace();
			field = new JSONArray();
		}

		return field;
	}
	
	/**
	 * Wraps the single object stored under the key in a one-element array, or returns an empty
	 * array when it is absent, so callers can iterate the result.
	 */
	public static JSONArray getProductsArrayFromSettings(JSONObject settings,String fieldNameOrKey) {

		JSONArray newProducts = new JSONArray();
		JSONObject product = null;
		try {

			product = settings.getJSONObject(fieldNameOrKey);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		if (product != null)
			newProducts.put(product);

		return newProducts;
	}
	
	/**
	 * A missing key yields "", which callers cannot tell apart from a stored empty string.
	 */
	public static String getStringFromSettings(JSONObject settings, String fieldNameOrKey) {

		String field;
		try {

			field = settings.getString(fieldNameOrKey);
		} catch (JSONException e) {

			e.printStackTrace();
			field = "";
		}

		return field;
	}
	
	/**
	 * Returns a JSONArray from a settings path.
	 * @param settings The settings to search.
	 * @param path A string array of the property path of the array. An empty path yields null.
	 */
	public static JSONArray findArrayInSettings(JSONObject settings, String[] path) {

		JSONArray rtrn = null;
		
		try {
			
			// Path {"a"} reads settings["a"] as an array, giving an empty array if absent. Path
			// {"a","b","c"} walks a then b, then reads array c. Any failure along a longer path is
			// logged and null is returned.
			if (path.length == 1) {
				
				rtrn = getArrayFromSettings(settings, path[0]);
			} else if (path.length != 0) {
			
				JSONObject obj = SettingsHelper.getJSONObjectFromSettings(settings, path[0]);

				for (int x = 1; x < path.length; x++) {

					if (x < path.length - 1) {

						obj = obj.getJSONObject(path[x]);
					} else {

						rtrn = obj.getJSONArray(path[x]);
					}
				}
			}

		} catch (Exception e) {

			Log.e("Bravimex", "Error finding array.", e);
		}
		

		return rtrn;
	}
	public static ProductCategoryListing loadDatabaseForLocale(JSONObject settings) {
		
		Category newCategory;
		Product newProduct;
		ProductCategoryListing listing = new ProductCategoryListing();

		// The loop body runs once, building a single category named "Health" that holds every
		// product read below.
		for (int i = 0; i < 1; i++) {
			try {

				newCategory = new Category("Health");

				// At most one product is read, because getProductsArrayFromSettings returns either
				// zero or one element.
				JSONArray newProducts = getProductsArrayFromSettings(settings,"products");
				if (newProducts != null && newProducts.length() > 0) {
					for (int j = 0; j < newProducts.length(); j++) {
						
						// Parse out the product information.
						JSONObject p = newProducts.getJSONObject(j);
						// Each field falls back to "" or 0 when the product object lacks it.
						newProduct = new Product(getStringFromSettings(p, "name"));
						newProduct.setBv(getDoubleFromSettings(p, "bv"));
						newProduct.setPv(getDoubleFromSettings(p, "pv"));
						newProduct.setDc(getDoubleFromSettings(p, "dc"));
						newProduct.setSr(getDoubleFromSettings(p, "sr"));
						newProduct.setWeighting(getDoubleFromSettings(p, "weighting"));
						newCategory.addProduct(newProduct);
					}
				}
				// The category is added even with no products; a JSONException inside the try
				// skips it and leaves the listing empty.
				listing.addCategory(newCategory);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		// These assignments change the static currency fields for the whole app, so
		// ChangingTranslations reflects the last settings passed here; a missing group or key
		// stores "".
		JSONObject simulatorSettings = SettingsHelper.getJSONObjectFromSettings(settings, "simulatorSettings");
		String currencySymbol = getStringFromSettings(simulatorSettings,"currency");
		String currencySeparator = getStringFromSettings(simulatorSettings,"separator");
		ChangingTranslations.CurrencySymbol = currencySymbol;
		ChangingTranslations.CurrencySeparator = currencySeparator;
		return listing;
	}
}

/*
 * Holds app-wide mutable values as public static fields, each starting empty, so any code can read
 * or assign them without an instance. CurrencySymbol and CurrencySeparator are filled by
 * SettingsHelper.loadDatabaseForLocale from the "simulatorSettings" group, and reading them before
 * that gives "". Because the fields are static, an assignment replaces the value for the whole
 * process rather than for one screen or object.
 */
package com.rennetix.bravimex.am07.model;

import org.json.JSONArray;

public class ChangingTranslations {
	/**
	 * Overwritten with the "currency" value each time loadDatabaseForLocale runs; it becomes "" if
	 * that key is missing.
	 */
	public static String CurrencySymbol = "";
	/**
	 * The numbered slots App_001 to App_075 are Strings except App_059; each holds whatever was
	 * last assigned to it.
	 */
	public static String App_001 = "";
	public static String App_002 = "";
	public static String App_003 = "";
	public static String App_004 = "";
	public static String App_005 = "";
	public static String App_006 = "";
	public static String App_007 = "";
	public static String App_008 = "";
	public static String App_009 = "";
	public static String App_010 = "";
	public static String App_011 = "";
	public static String App_012 = "";
	public static String App_013 = "";
	public static String App_014 = "";
	public static String App_015 = "";
	public static String App_016 = "";
	public static String App_017 = "";
	public static String App_018 = "";
	public static String App_019 = "";
	public static String App_020 = "";
	public static String App_021 = "";
	public static String App_022 = "";
	public static String App_023 = "";
	public static String App_024 = "";
	public static String App_025 = "";
	public static String App_026 = "";
	public static String App_027 = "";
	public static String App_028 = "";
	public static String App_029 = "";
	public static String App_030 = "";
	public static String App_031 = "";
	public static String App_032 = "";
	public static String App_033 = "";
	public static String App_034 = "";
	public static String App_035 = "";
	public static String App_036 = "";
	public static String App_037 = "";
	public static String App_038 = "";
	public static String App_039 = "";
	public static String App_040 = "";
	public static String App_041 = "";
	public static String App_042 = "";
	public static String App_043 = "";
	public static String App_044 = "";
	public static String App_045 = "";
	public static String App_046 = "";
	public static String App_047 = "";
	public static String App_048 = "";
	public static String App_049 = "";
	public static String App_050 = "";
	public static String App_051 = "";
	public static String App_052 = "";
	public static String App_053 = "";
	public static String App_054 = "";
	public static String App_055 = "";
	public static String App_056 = "";
	public static String App_057 = "";
	public static String App_058 = "";
	public static String App_060 = "";
	
	/**
	 * Unlike the other numbered fields this one is a JSONArray, set to an empty array so that
	 * reading its length gives 0 instead of failing on null.
	 */
	public static JSONArray App_059 = new JSONArray();
	public static String App_061 = "";
	public static String App_062 = "";
	public static String App_063 = "";
	public static String App_064 = "";
	public static String App_065 = "";
	public static String App_066 = "";
	public static String App_067 = "";
	public static String App_068 = "";
	public static String App_069 = "";
	public static String App_070 = "";
	public static String App_071 = "";
	public static String App_072 = "";
	public static String App_073 = "";
	public static String App_074 = "";
	public static String App_075 = "";
	/**
	 * Set in the same step as CurrencySymbol, so after loadDatabaseForLocale both come from one
	 * settings object.
	 */
	public static String CurrencySeparator = "";

}

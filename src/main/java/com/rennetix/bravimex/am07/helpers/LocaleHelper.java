package com.rennetix.bravimex.am07.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LocaleHelper {

    public static String getCurrentLocale(Context ctxt) {
        Configuration configuration = ctxt.getResources().getConfiguration();
        String rtrn = "en";
        // The locale is compared with a string, which never matches a Locale, so only the null
        // check has effect here.
        if (configuration.locale != null && !configuration.locale.equals("")) {
            rtrn = configuration.locale.getLanguage();
        }
        return rtrn;
    }

    /**
     * Update the application's locale.
     *
     * @param ctxt Context for the action.
     * @param locale Locale code for the new locale.
     */
    public static Locale updateLocale(Context ctxt, String locale) {
        // Change the locale
        Resources resources = ctxt.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // The country is always "us", so only the language part varies between settings.
        config.locale = new Locale(locale, "us");
        resources.updateConfiguration(config, dm);

        // And store it in the preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);
        // Only the language is stored, which is the same form setLocaleForActivity reads back.
        preferences.edit().putString("locale", config.locale.getLanguage()).commit();

        return config.locale;
    }

    /**
     * Set the Locale for the app. For this app we are using only language tags.
     *
     * @param ctxt Context for the action.
     */
    public static Locale setLocaleForActivity(Context ctxt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);

        // First, check the preferences to see if the preference is there
        String prefLang = prefs.getString("locale", "");

        Log.d("Bravimex", "prefLang: " + prefLang);

        // An empty stored value counts as unset and falls back to English.
        if ((prefLang == null) || (prefLang.equals(""))) {
            // Default to English, if not set...
            prefLang = "en";
        }

        // Store it back if it wasn't there...
        prefs.edit().putString("locale", prefLang).commit();

        // Change the locale
        return updateLocale(ctxt, prefLang);
    }
}

/*
 * Plain holder for a translation file's language locale, country locale and version strings, each
 * with an unchecked getter and setter; all three start null.
 */
package com.rennetix.bravimex.am07.model;

public class TranslationFile {
	private String languageLocale;
	private String countryLocale;
	private String version;


	public void setLanguageLocale(String languageLocale) {
		this.languageLocale = languageLocale;
	}

	public String getCountryLocale() {
		return countryLocale;
	}

	public void setCountryLocale(String countryLocale) {
		this.countryLocale = countryLocale;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLanguageLocale() {
		return languageLocale;

	}

	public String getVersion() {
		return version;
	}
}

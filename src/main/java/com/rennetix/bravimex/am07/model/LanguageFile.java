package com.rennetix.bravimex.am07.model;

/**
 * Plain holder for one language of a country in the country list. All fields stay unset until
 * the setters run.
 */
public class LanguageFile {
	private String name;
	/**
	 * False until set; name and locale stay null until their setters run.
	 */
	private boolean defaultSelection;
	private String locale;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDefaultSelection() {
		return defaultSelection;
	}

	public void setDefaultSelection(boolean defaultSelection) {
		this.defaultSelection = defaultSelection;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}

package com.rennetix.bravimex.am07.model;

import java.util.List;

/**
 * Plain holder for one country of the country list with its languages. All fields stay unset
 * until the setters run.
 */
public class CountryFile {
	private String name;
	/**
	 * False until setDefaultSelection runs.
	 */
	private boolean defaultSelection;
	private String locale;
	/**
	 * Null until setLanguage runs. The setter keeps the list it is given, not a copy.
	 */
	private List<LanguageFile> language;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getDefaultSelection() {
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

	public List<LanguageFile> getLanguage() {
		return language;
	}

	public void setLanguage(List<LanguageFile> language) {
		this.language = language;
	}
}

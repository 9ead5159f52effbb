/*
 * A plain holder for two strings, a version and a country locale, each read and written through
 * its own getter and setter.
 */
package com.rennetix.bravimex.am07.model;

public class ParameterFile {
	
	private String version;
	private String countryLocale;
	
	public String getCountryLocale() {
		return countryLocale;
	}
	public void setCountryLocale(String countryLocale) {
		this.countryLocale = countryLocale;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}


}

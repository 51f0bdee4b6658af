/*
 * Holds two app-wide settings read from JSON: the current year, under the key "currentyear", and
 * the default sort order, under "defaultsortorder".
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SystemSettings implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 if the key is missing from the JSON.
	 */
	@SerializedName("currentyear")
	private int currentYear; 
	@SerializedName("defaultsortorder")
	private String defaultSortOrder;
	public int getCurrentYear() {
		return currentYear;
	}
	public void setCurrentYear(int currentYear) {
		this.currentYear = currentYear;
	}
	public String getDefaultSortOrder() {
		return defaultSortOrder;
	}
	public void setDefaultSortOrder(String defaultSortOrder) {
		this.defaultSortOrder = defaultSortOrder;
	}


}

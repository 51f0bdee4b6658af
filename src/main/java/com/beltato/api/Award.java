/*
 * Read-only Gson holder; both values stay as the text the server sends.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One best-of award of a location: the year and the subcategory it was won in.
 */
public class Award implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A String, so the year is shown as sent with no number parsing.
	 */
	@SerializedName("year")
	private String year;
	@SerializedName("subcategory")
	private String subcategoryName;

	public Award() {
	}

	public String getYear() {
		return year;
	}

	public String getSubcategoryName() {
		return subcategoryName;
	}
}

/*
 * Adds location-level fields to the PropertyRanking it extends. Gson fills the inherited and the
 * declared fields from the same JSON object.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

/**
 * A place (property) in a list, optionally narrowed to one of its locations. The property id and
 * name come from PropertyRanking ("propertyid", "name"), so they are not declared again here.
 */
public class Property extends PropertyRanking {

	/**
	 * Serializable comes through PropertyRanking; this id covers the fields added here.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("locationid")
	private String locationId;
	@SerializedName("locationname")
	private String locationName;
	@SerializedName("address")
	private String address;
	/**
	 * Text as sent; null when the key is absent.
	 */
	@SerializedName("bowinneryear")
	private String boWinnerYear;
	@SerializedName("locationcount")
	private int locationCount;
	/**
	 * Read as sent; 0.0 when the key is absent.
	 */
	@SerializedName("distance")
	private double distance;

	public Property() {
	}

	public String getLocationId() {
		return locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getAddress() {
		return address;
	}

	public String getBoWinnerYear() {
		return boWinnerYear;
	}

	public int getLocationCount() {
		return locationCount;
	}

	public double getDistance() {
		return distance;
	}
}

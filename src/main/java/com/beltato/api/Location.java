/*
 * Gson fills every field except container, which is set afterwards through setContainer. Counts,
 * the average and the three flags read as 0 or false when their keys are absent. The list getters
 * never return null unless the JSON sends an explicit null.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One location of a property, as shown on the place screen ("location/info").
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("propertyid")
	private String propertyId;
	@SerializedName("name")
	private String locationName;
	@SerializedName("address")
	private String address;
	@SerializedName("phone")
	private String locationPhone;
	/**
	 * The lists start empty, so a response without the key still gives an iterable list.
	 */
	@SerializedName("subcategories")
	private List<Subcategory> subcategories = new ArrayList<Subcategory>();
	@SerializedName("awards")
	private List<Award> awards = new ArrayList<Award>();
	@SerializedName("aggregaterankings")
	private List<AggregateRanking> aggregateRankings = new ArrayList<AggregateRanking>();
	@SerializedName("reviewcount")
	private int reviewCount;
	@SerializedName("ratingcount")
	private int ratingCount;
	/**
	 * A double, so an average such as 4.5 keeps its fraction while the two counts stay whole
	 * numbers.
	 */
	@SerializedName("ratingavg")
	private double ratingAvg;
	@SerializedName("locationimages")
	private List<LocationImage> locationImages = new ArrayList<LocationImage>();
	/**
	 * Transient, so Gson never binds the "container" key: APIClient parses it separately, and only
	 * when it is a JSON object.
	 */
	private transient Container container;
	/**
	 * Primitive booleans: a missing key means false.
	 */
	@SerializedName("iscenter")
	private boolean center;
	@SerializedName("istodolist")
	private boolean toDoList;
	@SerializedName("isfavoritelist")
	private boolean favoriteList;

	public Location() {
	}

	public String getPropertyId() {
		return propertyId;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getAddress() {
		return address;
	}

	public String getLocationPhone() {
		return locationPhone;
	}

	public List<Subcategory> getSubcategories() {
		return subcategories;
	}

	public List<Award> getAwards() {
		return awards;
	}

	public List<AggregateRanking> getAggregateRankings() {
		return aggregateRankings;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public double getRatingAvg() {
		return ratingAvg;
	}

	public List<LocationImage> getLocationImages() {
		return locationImages;
	}

	public Container getContainer() {
		return container;
	}

	/**
	 * The only setter; without this call getContainer returns null.
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

	public boolean isCenter() {
		return center;
	}

	public boolean isToDoList() {
		return toDoList;
	}

	public boolean isFavoriteList() {
		return favoriteList;
	}
}

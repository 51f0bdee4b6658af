/*
 * Models one review entry from a review list as Gson reads it, with the review text, the author's
 * screen name, the ids it relates to, its star value and whether the user may edit it. Several
 * Java names differ from their JSON keys, so the @SerializedName values are what must match the
 * server.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReviewListItem implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The JSON key "title" holds the reviewer's screen name, not a review title.
	 */
	@SerializedName("title")
	private String userScreenName;
	/**
	 * The review text arrives under the key "description".
	 */
	@SerializedName("description")
	private String review;
	@SerializedName("reviewid")
	private String reviewId;
	@SerializedName("locationid")
	private String locationId;
	@SerializedName("propertyid")
	private String propertyId; 
	@SerializedName("starvalue")
	private int starValue;
	@SerializedName("canedit")
	private boolean canEdit;
	/**
	 * lastEdit, address and starValue have no setters here, so they get values only by Gson
	 * writing the fields directly, or else keep their defaults.
	 */
	@SerializedName("lastedit")
	private String lastEdit;
	@SerializedName("address1")
	private String address;
	public String getReviewId() {
		return reviewId;
	}
	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}
	public String getUserScreenName() {
		return userScreenName;
	}
	public void setUserScreenName(String userScreenName) {
		this.userScreenName = userScreenName;
	}
	public String getReview() {
		return review;
	}
	public void setReview(String review) {
		this.review = review;
	}
	public String getLastEdit() {
		return lastEdit;
	}
	
	public String getAddress(){
		return address;
	}
	public int getStarValue() {
		return starValue;
	}
	public String getPropertyId() {
		return propertyId;
	}
	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}
	public String getLocationId() {
		return locationId;
	}
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}
	public boolean isCanEdit() {
		return canEdit;
	}
	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}
	
	/**
	 * Returns the review text, so list views show the body rather than the author.
	 */
	@Override
	public String toString(){
		return review;
	}
	
}

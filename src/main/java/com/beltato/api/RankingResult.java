/*
 * Holds the result of a ranking request as Gson reads it from JSON: the ids it applies to, the
 * ranked properties, the subcategories and two sets of share details. It only stores values;
 * nothing here checks or links them.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankingResult implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a String rather than a boolean, so callers compare the text the server sent.
	 */
	private String success;
	@SerializedName("propertyid")
	private String propertyId;
	@SerializedName("subcategoryid")
	private String subcategoryId;
	
	/**
	 * The getters for both lists return the stored list itself, so a caller's changes to it change
	 * this result.
	 */
	@SerializedName("rankedProperties")
	private List<Property> rankedProperties;
	
	@SerializedName("subcategories")
	private List<Subcategory> subcategories;
	private ShareInfo facebookShare;
	private ShareInfo twitterShare;
	
	
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	public String getPropertyId() {
		return propertyId;
	}
	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}
	public String getSubcategoryId() {
		return subcategoryId;
	}
	public void setSubcategoryId(String subcategoryId) {
		this.subcategoryId = subcategoryId;
	}
	public List<Property> getRankedProperties() {
		return rankedProperties;
	}
	public void setRankedProperties(List<Property> rankedProperties) {
		this.rankedProperties = rankedProperties;
	}
	public List<Subcategory> getSubcategories() {
		return subcategories;
	}
	public void setSubcategories(List<Subcategory> subcategories) {
		this.subcategories = subcategories;
	}
	public ShareInfo getFacebookShare() {
		return facebookShare;
	}
	public void setFacebookShare(ShareInfo facebookShare) {
		this.facebookShare = facebookShare;
	}
	public ShareInfo getTwitterShare() {
		return twitterShare;
	}
	public void setTwitterShare(ShareInfo twitterShare) {
		this.twitterShare = twitterShare;
	}
	

	
}

/*
 * Serializable holder for a user's favorites: a map from category key to a list of favorite
 * locations, plus Facebook and Twitter share info. FavoriteLocation is a static nested class, so
 * it can be created on its own and holds no outer reference. Its two ids come from the JSON keys
 * locationid and propertyid.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MyFavorites implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A HashMap, so iterating the categories gives no fixed order. The getter returns this map
	 * itself, not a copy.
	 */
	private HashMap<String, List<FavoriteLocation>> categories;
	
	private ShareInfo facebookShare;
	private ShareInfo twitterShare;

	public HashMap<String, List<FavoriteLocation>> getCategories()
	{
		return categories;
	}
	public void setCategories(HashMap<String, List<FavoriteLocation>> categories)
	{
		this.categories = categories;
	}

	public ShareInfo getFacebookShare()
	{
		return facebookShare;
	}
	public void setFacebookShare(ShareInfo facebookShare)
	{
		this.facebookShare = facebookShare;
	}
	public ShareInfo getTwitterShare()
	{
		return twitterShare;
	}
	public void setTwitterShare(ShareInfo twitterShare)
	{
		this.twitterShare = twitterShare;
	}


	public static class FavoriteLocation implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Not annotated, so Gson matches it by the field name "locationName".
		 */
		private String locationName;
		
		@SerializedName("locationid")
		private String locationId;
		
		@SerializedName("propertyid")
		private String propertyId;
		
		public String getLocationName()
		{
			return locationName;
		}
		public void setLocationName(String locationName)
		{
			this.locationName = locationName;
		}
		public String getLocationId()
		{
			return locationId;
		}
		public void setLocationId(String locationId)
		{
			this.locationId = locationId;
		}
		public String getPropertyId()
		{
			return propertyId;
		}
		public void setPropertyId(String propertyId)
		{
			this.propertyId = propertyId;
		}
	}
}

/*
 * Serializable image record filled from the JSON keys id, url, adminimage and deleteallowed. The
 * admin and delete flags stay ints as received and are not turned into booleans. Identity is the
 * image id alone, so images with the same id collapse in hash sets. toString returns the url.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationImage implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	private String locationImageId;
	
	@SerializedName("url")
	private String url;
	
	/**
	 * An int flag; if the key is absent it stays 0.
	 */
	@SerializedName("adminimage")
	private int adminImage;
	
	@SerializedName("deleteallowed")
	private int deleteAllowed;
	

	public String getLocationImageId()
	{
		return locationImageId;
	}
	public void setLocationImageId(String locationImageId)
	{
		this.locationImageId = locationImageId;
	}
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	public int getAdminImage()
	{
		return adminImage;
	}
	public void setAdminImage(int adminImage)
	{
		this.adminImage = adminImage;
	}
	public int getDeleteAllowed()
	{
		return deleteAllowed;
	}
	public void setDeleteAllowed(int deleteAllowed)
	{
		this.deleteAllowed = deleteAllowed;
	}

	@Override
	public int hashCode()
	{
		return (locationImageId!=null?locationImageId.hashCode():0);
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares only the image id, treating two null ids as equal. url and the flags are
		// ignored.
		return (o instanceof LocationImage && o!=null) && (locationImageId == ((LocationImage)o).locationImageId || (locationImageId!=null && locationImageId.equals(((LocationImage)o).locationImageId)));
	}

	@Override
	public String toString()
	{
		return url;
	}

}

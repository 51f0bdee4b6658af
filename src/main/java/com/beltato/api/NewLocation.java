/*
 * Serializable record of a newly listed location, filled from the JSON keys name, locationid,
 * description and month. address has no annotation and no setter. Equality and hashCode use
 * locationId alone, and toString returns the name.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewLocation implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("name")
	private String name;

	@SerializedName("locationid")
	private String locationId;
	
	/**
	 * The JSON key "description" is stored under a different field name. Renaming the field leaves
	 * the mapping intact; changing the annotation breaks it.
	 */
	@SerializedName("description")
	private String subcategoryDescription;
	
	/**
	 * Kept as the raw string received, not parsed into a date.
	 */
	@SerializedName("month")
	private String month;

	private String address;

	public String getAddress()
	{
		return address;
	}
	public String getLocationId()
	{
		return locationId;
	}
	public void setLocationId(String locationId)
	{
		this.locationId = locationId;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getSubcategoryDescription()
	{
		return subcategoryDescription;
	}
	public void setSubcategoryDescription(String subcategoryDescription)
	{
		this.subcategoryDescription = subcategoryDescription;
	}
	public String getMonth()
	{
		return month;
	}
	public void setMonth(String month)
	{
		this.month = month;
	}

	@Override
	public int hashCode()
	{
		return (locationId!=null?locationId.hashCode():0);
	}

	@Override
	public boolean equals(Object o)
	{
		// Two locations with null ids are equal. Fields other than locationId are ignored.
		return (o instanceof NewLocation && o!=null) && (locationId == ((NewLocation)o).locationId || (locationId!=null && locationId.equals(((NewLocation)o).locationId)));
	}

	@Override
	public String toString()
	{
		return name;
	}

}

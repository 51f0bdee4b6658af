/*
 * Serializable entry of a user's property ranking. It holds the ranking id, an action id from
 * "propertyrankingactionid", the property id and name, and an int rank. Equality and hashCode use
 * propertyRankingId alone.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PropertyRanking implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("propertyrankingid")
	private String propertyRankingId;

	@SerializedName("propertyrankingactionid")
	private String praid;

	@SerializedName("propertyid")
	private String propertyId;
	
	@SerializedName("name")
	private String propertyName;
	
	/**
	 * Not annotated, so Gson reads it from the key "rank". It stays 0 when absent.
	 */
	private int rank;

	public String getPropertyRankingId()
	{
		return propertyRankingId;
	}
	public void setPropertyRankingId(String propertyRankingId)
	{
		this.propertyRankingId = propertyRankingId;
	}
	public String getPraid()
	{
		return praid;
	}
	public void setPraid(String praid)
	{
		this.praid = praid;
	}
	public String getPropertyId()
	{
		return propertyId;
	}
	public void setPropertyId(String propertyId)
	{
		this.propertyId = propertyId;
	}
	public String getPropertyName()
	{
		return propertyName;
	}
	public void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
	}
	public int getRank()
	{
		return rank;
	}
	public void setRank(int rank)
	{
		this.rank = rank;
	}


	@Override
	public int hashCode()
	{
		return (propertyRankingId!=null?propertyRankingId.hashCode():0);
	}

	@Override
	public boolean equals(Object o)
	{
		// Two rankings with null ids are equal. Rank and name do not affect equality.
		return (o instanceof PropertyRanking && o!=null) && (propertyRankingId == ((PropertyRanking)o).propertyRankingId || (propertyRankingId!=null && propertyRankingId.equals(((PropertyRanking)o).propertyRankingId)));
	}

	@Override
	public String toString()
	{
		// Rank 3 with name "Cafe" renders as "#3) Cafe". A null name prints as "null".
		return "#"+rank+ ") " + propertyName;
	}



}

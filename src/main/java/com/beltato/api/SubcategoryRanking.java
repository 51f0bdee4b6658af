/*
 * Models one property's ranking in a subcategory: its name, property id, rank and a ranked flag.
 * Equality and hashing use the property id alone, so two rankings for the same property match
 * whatever their ranks.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubcategoryRanking implements Serializable{

	private static final long serialVersionUID = 1L;
	private String name;
	@SerializedName("propertyid")
	private String propertyId;
	private int rank;
	/**
	 * Stored as an int flag, as the server sends it, rather than a boolean.
	 */
	private int isRanked;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPropertyId() {
		return propertyId;
	}
	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	 public int getIsRanked() {
		return isRanked;
	}
	public void setIsRanked(int isRanked) {
		this.isRanked = isRanked;
	}
	 /**
	  * A null propertyId hashes to 0, matching the null handling in equals.
	  */
	 @Override
	    public int hashCode()
	    {
	        return (propertyId != null) ? propertyId.hashCode() : 0;
	    }

	    /**
	     * For example, two entries with propertyId "12" and ranks 1 and 4 are equal, so a HashSet
	     * keeps only the first.
	     */
	    @Override
	    public boolean equals(Object o)
	    {
	        boolean isEqual = false;
	        if (o instanceof SubcategoryRanking && (o != null))
	        {
	        	SubcategoryRanking other = (SubcategoryRanking) o;
	            if (propertyId == other.propertyId)
	            {
	                isEqual = true;
	            }
	            else if (propertyId != null)
	            {
	                isEqual = propertyId.equals(other.propertyId);
	            }
	        }
	        return isEqual;
	    }
	    @Override
	    public String toString()
	    {
	        return name;
	    }

	
}

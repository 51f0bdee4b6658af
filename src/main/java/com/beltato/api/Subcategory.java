/*
 * Models a subcategory as Gson reads it: its id, its name, the property rankings in it, and rank,
 * vote and count values. Two JSON keys can carry the name and two can carry the count, and the
 * getters pick whichever is set so callers see one value.
 */
package com.beltato.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Subcategory implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("subcategoryid")
	private String subcategoryId;
	@SerializedName("subcategory")
	private String description;
	@Expose (serialize=false)
	@SerializedName("description")
	private String description2;
	@SerializedName("rankings")
	private List<PropertyRanking> propertyRankings;
	@SerializedName("rankof")
	private int rankOf;
	@SerializedName("hasvoted")
	private int hasVoted;
	/**
	 * rank, sid and lid use their field names as keys; sid and lid have no accessors here.
	 */
	private int rank;
	private String sid;
	private String lid;
	/**
	 * Both counts start at 0 so getLocationCount can tell a missing "locationcount" from a real
	 * value.
	 */
	@SerializedName("locationcount")
	private int locationCount = 0;
	@SerializedName("count")
	private int count = 0;
	
	

	public String getSubcategoryId() {
		return subcategoryId;
	}

	public void setSubcategoryId(String subcategoryId) {
		this.subcategoryId = subcategoryId;
	}

	/**
	 * Prefers the "subcategory" value and falls back to "description"; e.g. JSON holding only
	 * "description":"Pools" leaves description null, so this returns "Pools".
	 */
	public String getDescription() {
		return description != null ? description : description2;
	}

	/**
	 * Writes both fields so the two getters agree whichever key filled the object.
	 */
	public void setDescription(String description) {
		this.description = description;
		this.description2 = description;
	}
	
	public int getLocationCount() {
		// Uses "count" when "locationcount" is 0 or absent; e.g. locationCount 0 and count 7 gives
		// 7, and locationCount 3 gives 3.
		return locationCount == 0 ? count : locationCount;
	}

	public void setLocationCount(int locationCount) {
		this.locationCount = locationCount;
	}
	
	/**
	 * Returns exactly what getDescription returns.
	 */
	public String getDescription2() {
		return description != null ? description : description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
		this.description = description2;
	}
	
	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}


	public int getRankOf() {
		return rankOf;
	}

	public void setRankOf(int rankOf) {
		this.rankOf = rankOf;
	}

	
	public int getHasVoted() {
		return hasVoted;
	}

	public void setHasVoted(int hasVoted) {
		this.hasVoted = hasVoted;
	}

	public List<PropertyRanking> getPropertyRankings() {
		return propertyRankings;
	}

	public void setPropertyRankings(List<PropertyRanking> propertyRankings) {
		this.propertyRankings = propertyRankings;
	}

	

	/**
	 * Equality and hashing use subcategoryId only, so one id matches one entry in sets and maps.
	 */
	@Override
    public int hashCode()
    {
        return (subcategoryId != null) ? subcategoryId.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;
        if (o instanceof Subcategory && (o != null))
        {
        	Subcategory other = (Subcategory) o;
            if (subcategoryId == other.subcategoryId)
            {
                isEqual = true;
            }
            else if (subcategoryId != null)
            {
                isEqual = subcategoryId.equals(other.subcategoryId);
            }
        }
        return isEqual;
    }

    /**
     * Reads the description field directly without the fallback, so it returns null when only
     * "description" was sent.
     */
    @Override
    public String toString()
    {
        return description;
    }
}

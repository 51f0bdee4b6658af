/*
 * Models one rating item read from JSON: an id, a display title and the current rating value.
 * Identity for hashing and equality is the id alone, so two instances with different titles or
 * ratings still match when their ids match.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model to support the displaying of default rating types.
 * 
 */
public class Rating implements Serializable
{
    private static final long serialVersionUID = 1L;
    @SerializedName("ratingitemid")
    private String ratingId;
    @SerializedName("title")
    private String title;
    /**
     * Stays 0 when the JSON has no "currentRating" key, because Gson leaves unset int fields at
     * their default.
     */
    @SerializedName("currentRating")
    private int currentRating;

    public String getRatingId()
    {
        return ratingId;
    }

    public void setRatingId(String ratingId)
    {
        this.ratingId = ratingId;
    }
    
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getCurrentRating()
    {
        return currentRating;
    }

    public void setCurrentRating(int currentRating)
    {
        this.currentRating = currentRating;
    }

    /**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Hashes only ratingId, matching equals; a null id hashes to 0.
	 */
	@Override
    public int hashCode()
    {
        return (ratingId != null) ? ratingId.hashCode() : 0;
    }

    /**
     * Both ids null counts as equal; a null id against a non-null one is unequal; otherwise
     * String.equals decides, and title and rating are ignored.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;
        if (o instanceof Rating && (o != null))
        {
            Rating other = (Rating) o;
            if (ratingId == other.ratingId)
            {
                isEqual = true;
            }
            else if (ratingId != null)
            {
                isEqual = ratingId.equals(other.ratingId);
            }
        }
        return isEqual;
    }

    /**
     * Returns the title so the item shows by name in lists, which may be null.
     */
    @Override
    public String toString()
    {
        return title;
    }
}

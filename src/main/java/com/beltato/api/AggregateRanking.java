/*
 * Gson-filled holder with getters only, so a ranking never changes after parsing.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The rank of a location in one subcategory, summed over all users' votes. A rank of 0 means
 * unranked.
 */
public class AggregateRanking implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, so a response without this key also reads as 0.
	 */
	@SerializedName("rank")
	private int rank;
	@SerializedName("description")
	private String description;
	@SerializedName("sid")
	private String sid;

	public AggregateRanking() {
	}

	public int getRank() {
		return rank;
	}

	public String getDescription() {
		return description;
	}

	public String getSid() {
		return sid;
	}
}

/*
 * Wraps the review array of one response; ReviewListActivity also guards against a null ReviewList
 * itself.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reviews of one location.
 */
public class ReviewList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so a response without the key gives no reviews rather than null.
	 */
	@SerializedName("reviews")
	private List<ReviewListItem> reviews = new ArrayList<ReviewListItem>();

	public ReviewList() {
	}

	public List<ReviewListItem> getReviews() {
		return reviews;
	}
}

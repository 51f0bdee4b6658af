/*
 * Read-only Gson holder; ReviewListActivity shows the text only when it is non-null and non-empty.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer to posting or deleting a review: a text to show the user.
 */
public class ReviewResult implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("resulttext")
	private String resultText;

	public ReviewResult() {
	}

	public String getResultText() {
		return resultText;
	}
}

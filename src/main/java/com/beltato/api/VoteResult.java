/*
 * Read-only Gson holder; voteCount is 0 when the key is absent.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer to a vote: the new count of votes in the direction voted.
 */
public class VoteResult implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("votecount")
	private int voteCount;

	public VoteResult() {
	}

	public int getVoteCount() {
		return voteCount;
	}
}

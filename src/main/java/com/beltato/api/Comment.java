/*
 * Read-only Gson holder for one comment; nothing is parsed beyond plain strings.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One comment on an article.
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("commentid")
	private String commentId;
	@SerializedName("screenname")
	private String screenName;
	/**
	 * Kept as text, so the date shows in whatever format the server sends.
	 */
	@SerializedName("commentdate")
	private String commentDate;
	@SerializedName("text")
	private String text;

	public Comment() {
	}

	public String getCommentId() {
		return commentId;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public String getText() {
		return text;
	}
}

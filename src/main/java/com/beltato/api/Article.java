/*
 * Gson binds each field to the JSON key in its annotation. The no-argument constructor and
 * Serializable let one instance be parsed from a response and then passed between screens. Only
 * the id, the comments and the voted flag can change after parsing.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A news article or a notice. Travels in an Intent extra, so it and its comments are
 * Serializable.
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("articleid")
	private String articleId;
	@SerializedName("title")
	private String title;
	@SerializedName("thumbnail")
	private String thumbnail;
	/**
	 * A primitive boolean, so a missing key reads as false.
	 */
	@SerializedName("hasread")
	private boolean hasRead;
	/**
	 * HTML text of a notice.
	 */
	@SerializedName("content")
	private String content;
	@SerializedName("from")
	private String from;
	@SerializedName("image")
	private String image;
	/**
	 * HTML text of an article.
	 */
	@SerializedName("description")
	private String description;
	@SerializedName("url")
	private String url;
	/**
	 * Both counts read as 0 when their keys are absent.
	 */
	@SerializedName("upvotes")
	private int upVotes;
	@SerializedName("downvotes")
	private int downVotes;
	/**
	 * Unlike Location's lists this one has no initial value, so it is null when the key is absent.
	 */
	@SerializedName("comments")
	private List<Comment> comments;
	@SerializedName("hasvoted")
	private boolean hasVoted;

	public Article() {
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public boolean getHasRead() {
		return hasRead;
	}

	public String getContent() {
		return content;
	}

	public String getFrom() {
		return from;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public int getUpVotes() {
		return upVotes;
	}

	public int getDownVotes() {
		return downVotes;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public boolean isHasVoted() {
		return hasVoted;
	}

	public void setHasVoted(boolean hasVoted) {
		this.hasVoted = hasVoted;
	}

	/**
	 * Returns the title, so an ArrayAdapter of articles lists them by title.
	 */
	@Override
	public String toString() {
		return title;
	}
}

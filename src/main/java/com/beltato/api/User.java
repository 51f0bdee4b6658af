/*
 * Gson holder for the signed-in user's screen name, full name and email; only the screen name can
 * change after parsing.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user, read from the "user" object of a response and kept as JSON text in the
 * preferences.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("screenname")
	private String screenName;
	@SerializedName("fullname")
	private String fullName;
	@SerializedName("email")
	private String email;

	public User() {
	}

	public String getScreenName() {
		return screenName;
	}

	/**
	 * The only setter, so a new screen name can be applied locally without parsing a fresh user
	 * object.
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getEmail() {
		return email;
	}
}

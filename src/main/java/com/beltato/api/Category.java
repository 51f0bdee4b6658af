/*
 * Read-only Gson holder for one category; toString returns label, so plain list adapters show the
 * label.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One home-screen category. name is the fixed key the home screen matches ("winners",
 * "eat_drink", ...), label the text shown.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	private String name;
	@SerializedName("label")
	private String label;
	/**
	 * A String field takes a JSON number as well as a string.
	 */
	@SerializedName("typeid")
	private String typeId;

	public Category() {
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Gives the raw text, so a numeric typeid such as 3 arrives here as "3".
	 */
	public String getTypeIdString() {
		return typeId;
	}

	@Override
	public String toString() {
		return label;
	}
}

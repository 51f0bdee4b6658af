/*
 * Read-only Gson holder; toString gives the name, so a plain adapter lists neighborhoods by name.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One neighborhood of a subcategory, with the number of places in it.
 */
public class NeighborhoodListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("neighborhoodid")
	private String neighborhoodId;
	@SerializedName("name")
	private String name;
	/**
	 * Number of places in the neighborhood; 0 when the key is absent.
	 */
	@SerializedName("count")
	private int count;

	public NeighborhoodListItem() {
	}

	public String getNeighborhoodId() {
		return neighborhoodId;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return name;
	}
}

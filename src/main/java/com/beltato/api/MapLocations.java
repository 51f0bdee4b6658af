/*
 * Gson holder for one map: the pins, plus the centre and zoom to show them at. Everything is
 * read-only after parsing.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pins of one map and where to centre it.
 */
public class MapLocations implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so a response without the key shows no pins.
	 */
	@SerializedName("locationpoints")
	private List<PointData> locationPoints = new ArrayList<PointData>();
	/**
	 * Doubles read as 0.0 when absent, so a response without a centre puts it at 0, 0.
	 */
	@SerializedName("centerlat")
	private double centerLat;
	@SerializedName("centerlon")
	private double centerLon;
	/**
	 * A float, like the zoom values map views take; 0 when the key is absent.
	 */
	@SerializedName("usezoom")
	private float useZoom;

	public MapLocations() {
	}

	public List<PointData> getLocationPoints() {
		return locationPoints;
	}

	public double getCenterLat() {
		return centerLat;
	}

	public double getCenterLon() {
		return centerLon;
	}

	public float getUseZoom() {
		return useZoom;
	}

	/**
	 * One pin. pinColor is six hex digits without '#'; winnerYear has four digits when isWinner.
	 */
	public static class PointData implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("locationid")
		private String locationId;
		@SerializedName("name")
		private String name;
		@SerializedName("address")
		private String address;
		@SerializedName("phone")
		private String phone;
		/**
		 * Doubles, unlike the float coordinates of DirectionsResult.Point.
		 */
		@SerializedName("lat")
		private double lat;
		@SerializedName("lng")
		private double lng;
		@SerializedName("iswinner")
		private boolean winner;
		@SerializedName("winneryear")
		private String winnerYear;
		/**
		 * Color.parseColor needs a leading '#', so "ff0000" must become "#ff0000" before it is
		 * parsed.
		 */
		@SerializedName("pincolor")
		private String pinColor;

		public PointData() {
		}

		public String getLocationId() {
			return locationId;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getPhone() {
			return phone;
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}

		public boolean isWinner() {
			return winner;
		}

		public String getWinnerYear() {
			return winnerYear;
		}

		public String getPinColor() {
			return pinColor;
		}
	}
}

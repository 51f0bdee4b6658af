/*
 * Gson maps the response into a tree: a destination Location, then Directions, Route, Leg and
 * Step. Each Step holds a TextValue distance and duration and an encoded Polyline. Every node is
 * read-only after parsing. Point is the only type built in code, for points decoded from a
 * polyline.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Directions to one location. "directions" follows the shape of a directions service answer:
 * routes, each with legs, each with steps. The nested types are static, so a Leg serializes on
 * its own (it travels in an Intent extra).
 */
public class DirectionsResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Inside this class the simple name Location means the nested DirectionsResult.Location, not
	 * com.beltato.api.Location.
	 */
	@SerializedName("location")
	private Location location;
	/**
	 * Null when no directions could be found; directionsMessage then says why.
	 */
	@SerializedName("directions")
	private Directions directions;
	@SerializedName("directionsmessage")
	private String directionsMessage;

	public DirectionsResult() {
	}

	public Location getLocation() {
		return location;
	}

	public Directions getDirections() {
		return directions;
	}

	public String getDirectionsMessage() {
		return directionsMessage;
	}

	/**
	 * The destination.
	 */
	public static class Location implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("name")
		private String name;
		@SerializedName("address")
		private String address;
		/**
		 * Miles, as text (a JSON number is accepted too).
		 */
		@SerializedName("locationdistance")
		private String locationDistance;

		public Location() {
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getLocationDistance() {
			return locationDistance;
		}
	}

	public static class Directions implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("routes")
		private List<Route> routes;

		public Directions() {
		}

		/**
		 * None of these lists is initialised, so each getter returns null when its key is absent.
		 */
		public List<Route> getRoutes() {
			return routes;
		}
	}

	public static class Route implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("legs")
		private List<Leg> legs;

		public Route() {
		}

		public List<Leg> getLegs() {
			return legs;
		}
	}

	public static class Leg implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("steps")
		private List<Step> steps;

		public Leg() {
		}

		public List<Step> getSteps() {
			return steps;
		}
	}

	public static class Step implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * HTML text of the instruction.
		 */
		@SerializedName("html_instructions")
		private String html_instructions;
		/**
		 * Only the display text of distance and duration is kept; no numeric metres or seconds are
		 * read.
		 */
		@SerializedName("distance")
		private TextValue distance;
		@SerializedName("duration")
		private TextValue duration;
		@SerializedName("polyline")
		private Polyline polyline;

		public Step() {
		}

		public String getHtml_instructions() {
			return html_instructions;
		}

		public TextValue getDistance() {
			return distance;
		}

		public TextValue getDuration() {
			return duration;
		}

		public Polyline getPolyline() {
			return polyline;
		}

		/**
		 * Returns the raw HTML instruction, so a plain adapter of steps shows the markup.
		 */
		@Override
		public String toString() {
			return html_instructions;
		}
	}

	/**
	 * A distance or duration as display text, e.g. "0.3 mi" or "2 mins".
	 */
	public static class TextValue implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("text")
		private String text;

		public TextValue() {
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * An encoded polyline (the usual 5-bit chunk encoding, 1e-5 degrees).
	 */
	public static class Polyline implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("points")
		private String points;

		public Polyline() {
		}

		public String getPoints() {
			return points;
		}
	}

	/**
	 * One decoded point of a polyline; not read from JSON.
	 */
	public static class Point implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * float rather than double. At a longitude near 115 the float step is about 7.6e-6
		 * degrees, still finer than the 1e-5 unit of a polyline.
		 */
		private float lat;
		private float lng;

		public Point(float lat, float lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public float getLat() {
			return lat;
		}

		public float getLng() {
			return lng;
		}
	}
}

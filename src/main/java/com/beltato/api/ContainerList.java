/*
 * Serializable tree for a container page. It holds details of the main location with its awards
 * and per-year award entries, lists of other locations and other containers, and two titles. The
 * nested types are inner, non-static classes, so each instance holds a reference to its enclosing
 * object, and serializing one also serializes that object. The lists start empty, and the getters
 * return the same list objects, so callers' changes appear here.
 */
package com.beltato.api;

import java.io.Serializable;
import java.util.ArrayList;

public class ContainerList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until set by deserialization; no default object is created.
	 */
	private ContainerLocation locationInfo;
	private ArrayList<ContainerOtherLocation> locationList = new ArrayList<ContainerOtherLocation>();
	private ArrayList<OtherContainer> otherContainers = new ArrayList<OtherContainer>();
	private String containertitle;
	private String pagetitle;
	
	public ContainerLocation getLocationInfo() {
		return locationInfo;
	}

	public ArrayList<ContainerOtherLocation> getLocationList() {
		return locationList;
	}
	
	public ArrayList<OtherContainer> getOtherContainers() {
		return otherContainers;
	}
	
	public String getContainerTitle() {	return containertitle; }
	
	/**
	 * Declared as CharSequence but returns the String field, which may be null.
	 */
	public CharSequence getPageTitle() {
		return pagetitle;
	}
	
	public class ContainerLocation implements Serializable {

		private static final long serialVersionUID = 1L;
		
		private String address;
		private String locationid;
		private String name;
		private String phone;
		/**
		 * Starts empty; getAwards returns this list itself.
		 */
		private ArrayList<Award> awardsList = new ArrayList<ContainerList.ContainerLocation.Award>(); 
		
		public String getPhoneNumber() {
			return phone;
		}

		public ArrayList<Award> getAwards() {
			return awardsList;
		}
		
		public String getAddress() {
			return address;
		}
		
		public String getName() {
			return name;
		}
		
		public String getLid() {
			return locationid;
		}
		
		public class Award implements Serializable {

			private static final long serialVersionUID = 1L;
			
			private String subcategory;
			private String subcategoryid;
			private Integer yearcount;
			private ArrayList<AwardYear> yearList = new ArrayList<Award.AwardYear>();
			
			public String getSubcategory() {
				return subcategory;
			}
			
			public ArrayList<AwardYear> getAwardYears() {
				// Replaces a null list, such as one left by deserialization, so callers never get
				// null.
				if( yearList == null ) yearList = new ArrayList<Award.AwardYear>();
				return yearList;
			}
			
			public class AwardYear implements Serializable {
				private static final long serialVersionUID = 1L;
				private String description;
				private String imageurl;
				private Integer year;
				
				public int getYear() {
					// year is an Integer, so a null year throws NullPointerException on unboxing.
					return year;
				}
				
				
			}
		}
	}
	
	/**
	 * Only containerid and name have getters.
	 */
	public class OtherContainer implements Serializable {
		private static final long serialVersionUID = 1L;
		private String containerid;
		private String name;
		private Integer propertycount;
		
		public String getContainerId() {	return containerid;		}
		public String getName() {	return name;	}
	}

	public class ContainerOtherLocation implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String name;
		private String type;
		private String typeid;
		
		public String getTypeId() {	return typeid;		}
		public String getName() {	return name;	}
	}

}

/*
 * Serializable page of properties, filled from the JSON keys "pagetitle" and "propertyList", plus
 * an ad link, an ad measurement script and share info. getPropertiesAsListItems turns each
 * Property into a BasicListItem, numbered from 1 in list order. It returns null rather than an
 * empty list when no property list arrived.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertyListResult implements Serializable 
{
	private static final long serialVersionUID = 1L;

	public PropertyListResult()
	{
		
	}

	@SerializedName("pagetitle")
	private String pageTitle;

	@SerializedName("propertyList")
	private List<Property> properties;
	
	/**
	 * Exposed through getAd and setAd.
	 */
	private String adlink;
	private String admeasurejs;
	
	private ShareInfo facebookShare;
	private ShareInfo twitterShare;
	

	public String getPageTitle()
	{
		return pageTitle;
	}
	public void setPageTitle(String pageTitle)
	{
		this.pageTitle = pageTitle;
	}

	public List<Property> getProperties()
	{
		return properties;
	}
	/**
	 * Main text prefers the location name over the property name. The bubble is shown only for
	 * more than one location: 3 gives "3", 1 gives null. data1 holds the property id and data2 the
	 * location id.
	 */
	public List<BasicListItem> getPropertiesAsListItems(boolean ranked)
	{
		if(properties!=null)
		{
			ArrayList<BasicListItem> list = new ArrayList<BasicListItem>();
			int count = 1;
			for(Property p : properties)
			{
				BasicListItem listItem = new BasicListItem();

				listItem.setMainText(p.getLocationName()!=null?p.getLocationName():p.getPropertyName());
				
				listItem.setWinnerYear(p.getBoWinnerYear());

				// count++ yields the value before incrementing. With ranked set, the second item
				// reads "#2 )"; unranked, it reads "2 )".
				listItem.setPreText((ranked?"#":"") + count++ + " )");

				listItem.setSubitemCount(p.getLocationCount());
				listItem.setInfoText1(p.getAddress());
				listItem.setBubbleText(p.getLocationCount()>1? String.valueOf(p.getLocationCount()):null);
				listItem.setData1(p.getPropertyId());
				listItem.setData2(p.getLocationId());
				list.add(listItem);
			}
			return list;
		}
		else
		{
			// Callers must handle null here; an empty list is only returned when the received list
			// is empty.
			return null;
		}
	}
	public void setProperties(List<Property> properties)
	{
		this.properties = properties;
	}

	public String getAd()
	{
		return adlink;
	}
	public String getAdMeasureScript() {
		return admeasurejs;
	}
	public void setAd(String adlink)
	{
		this.adlink=adlink;
	}

	public ShareInfo getFacebookShare()
	{
		return facebookShare;
	}

	public void setFacebookShare(ShareInfo facebookShare)
	{
		this.facebookShare = facebookShare;
	}

	public ShareInfo getTwitterShare()
	{
		return twitterShare;
	}

	public void setTwitterShare(ShareInfo twitterShare)
	{
		this.twitterShare = twitterShare;
	}

	@Override
	public String toString()
	{
		return pageTitle;
	}
}

/*
 * Mutable holder for one row of a list screen: display strings, an int count, and two untyped data
 * slots. The slots carry ids from whoever builds the row to whoever handles its click. Nothing is
 * validated; every field is null or zero until set. toString returns the main text.
 */
package com.beltato.api;

/**
 * Basic data class for simple list items.
 */
public class BasicListItem
{
	private String mainText;
	/**
	 * Untyped slot; readers must cast to what the producer stored. SubcategoryListProvider stores
	 * a subcategory id and reads it back as a String. PropertyListResult puts the property id here
	 * and the location id in data2.
	 */
	private Object data1;
	private Object data2;
	/**
	 * Kept apart from bubbleText. PropertyListResult fills the bubble only when the count is above
	 * 1, while SubcategoryListProvider always fills it.
	 */
	private int subitemCount;
	private String bubbleText;
	private String preText;
	private String address;
	private String infoText1;
	private String infoText2;
	private String inlineImage1;
	private String winnerYear;
	
	public String getPreText()
	{
		return preText;
	}
	public void setPreText(String preText)
	{
		this.preText = preText;
	}
	public String getMainText()
	{
		return mainText;
	}
	public void setMainText(String mainText)
	{
		this.mainText = mainText;
	}
	public String getInfoText1()
	{
		return infoText1;
	}
	public void setInfoText1(String infoText1)
	{
		this.infoText1 = infoText1;
	}

	public String getInfoText2()
	{
		return infoText2;
	}
	public void setInfoText2(String infoText2)
	{
		this.infoText2 = infoText2;
	}
	public String getInlineImage1()
	{
		return inlineImage1;
	}
	public void setInlineImage1(String inlineImage1)
	{
		this.inlineImage1 = inlineImage1;
	}
	
	

	public String getWinnerYear()
	{
		return winnerYear;
	}
	public void setWinnerYear(String winnerYear)
	{
		this.winnerYear = winnerYear;
	}
	public String getBubbleText()
	{
		return bubbleText;
	}
	public void setBubbleText(String bubbleText)
	{
		this.bubbleText = bubbleText;
	}
	public int getSubitemCount()
	{
		return subitemCount;
	}
	public void setSubitemCount(int subitemCount)
	{
		this.subitemCount = subitemCount;
	}
	public Object getData1()
	{
		return data1;
	}
	public void setData1(Object data1)
	{
		this.data1 = data1;
	}
	public Object getData2()
	{
		return data2;
	}
	public void setData2(Object data2)
	{
		this.data2 = data2;
	}
	@Override
	public String toString()
	{
		// Returns null while mainText is unset.
		return mainText;
	}
	public void setAddress(String address)
	{
		this.address = address;		
	}
	public String getAddress()
	{
		return address;
	}
	
	

}

/*
 * Serializable id and name pair, filled from the JSON keys "containerid" and "name" through Gson
 * annotations. Identity is the id alone.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Container implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("containerid")
	private String containerId;

	@SerializedName("name")
	private String name;

	public String getContainerId()
	{
		return containerId;
	}
	public void setContainerId(String containerId)
	{
		this.containerId = containerId;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}


	@Override
	public int hashCode()
	{
		return (containerId!=null?containerId.hashCode():0);
	}

	@Override
	public boolean equals(Object o)
	{
		// Equal when both ids are null or the ids are equal. The name is ignored, so the same id
		// with different names still matches.
		return (o instanceof Container && o!=null) && (containerId == ((Container)o).containerId || (containerId!=null && containerId.equals(((Container)o).containerId)));
	}

	@Override
	public String toString()
	{
		return name;
	}

}

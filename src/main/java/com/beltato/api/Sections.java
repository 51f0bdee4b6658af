/*
 * Holds the content for the navigation sections: separate lists of hotel, casino, mall and
 * category entries plus two category ids. Each entry is a SectionItem with a name, a type, a type
 * id and a count, and most JSON keys are the plain field names.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Model used to hold content for the nav sections.
 * 
 */
public class Sections implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Being a non-static inner class, each SectionItem keeps a hidden reference to an enclosing
     * Sections; building one by hand needs outer.new SectionItem(), and Java serialization of an
     * item also writes that enclosing Sections.
     */
    public class SectionItem implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private String name;
        private String type;
        /**
         * Only this field is renamed; its JSON key is "typeid", while name, type and count use
         * their own names.
         */
        @SerializedName("typeid")
        private String typeId;
        /**
         * Left at 0 when the JSON omits it.
         */
        private int count;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public String getTypeId()
        {
            return typeId;
        }

        public void setTypeId(String typeId)
        {
            this.typeId = typeId;
        }

        public int getCount()
        {
            return count;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

        /**
         * Returns the name so adapters display the item's label.
         */
        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * These keys come from the field names ("hotelList", "casinoList", "mallList",
     * "categoryList"); a missing key leaves the list null rather than empty.
     */
    private List<SectionItem> hotelList;
    private List<SectionItem> casinoList;
    private List<SectionItem> mallList;
    private List<SectionItem> categoryList;
    /**
     * Kept beside the lists so a caller can tie the hotel and casino sections to their category
     * ids.
     */
    private String hotelCategoryId;
    private String casinoCategoryId;

    public List<SectionItem> getHotelList()
    {
        return hotelList;
    }

    public void setHotelList(List<SectionItem> hotelList)
    {
        this.hotelList = hotelList;
    }

    public List<SectionItem> getCasinoList()
    {
        return casinoList;
    }

    public void setCasinoList(List<SectionItem> casinoList)
    {
        this.casinoList = casinoList;
    }

    public List<SectionItem> getMallList()
    {
        return mallList;
    }

    public void setMallList(List<SectionItem> mallList)
    {
        this.mallList = mallList;
    }

    public List<SectionItem> getCategoryList()
    {
        return categoryList;
    }

    public void setCategoryList(List<SectionItem> categoryList)
    {
        this.categoryList = categoryList;
    }

    public String getHotelCategoryId()
    {
        return hotelCategoryId;
    }

    public void setHotelCategoryId(String hotelCategoryId)
    {
        this.hotelCategoryId = hotelCategoryId;
    }

    public String getCasinoCategoryId()
    {
        return casinoCategoryId;
    }

    public void setCasinoCategoryId(String casinoCategoryId)
    {
        this.casinoCategoryId = casinoCategoryId;
    }
}

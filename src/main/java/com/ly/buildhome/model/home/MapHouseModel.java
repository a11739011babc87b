package com.ly.buildhome.model.home;

import com.ly.buildhome.model.BaseModel;

public class MapHouseModel extends BaseModel {
    private String region_name;
    private int house_counts;
    /**
     * Coordinates are Strings and must be parsed before use; null or blank input makes the parse
     * fail.
     */
    private String latitudes;
    private String longitudes;
    /**
     * area_id is a String, not a number.
     */
    private String area_id;

    public String getRegion_name() {
        return region_name;
    }

    public int getHouse_counts() {
        return house_counts;
    }

    public String getLatitudes() {
        return latitudes;
    }

    public String getLongitudes() {
        return longitudes;
    }

    public String getArea_id() {
        return area_id;
    }
}

package com.ly.buildhome.model.home;

import com.ly.buildhome.model.BaseModel;

public class MapVillageModel extends BaseModel {
    private String id;
    private String village_name;
    /**
     * Reads 0 when absent.
     */
    private int house_count;
    /**
     * Latitude and longitude are Strings and need the same parsing as in MapHouseModel.
     */
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public String getVillage_name() {
        return village_name;
    }

    public int getHouse_count() {
        return house_count;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}

package com.ly.buildhome.model.brand;

import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.BaseModel;

public class BrandModel extends BaseModel {
    private String id;
    private String brand_name;
    private String logo;
    private String tel;
    private String address;
    private String business_code;
    /**
     * province, city and area share AreaModel, and each may be null.
     */
    private AreaModel province;
    private AreaModel city;
    private AreaModel area;
    /**
     * Coordinates read 0.0 when absent, which is itself a valid point, so a missing location looks
     * like one at 0,0.
     */
    private double longitude;
    private double latitude;
    private float score;
    /**
     * Counts read 0 when absent.
     */
    private int storeCount;
    private int agentCount;
    private int houseCount;

    public String getId() {
        return id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getLogo() {
        return logo;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getBusiness_code() {
        return business_code;
    }

    public AreaModel getProvince() {
        return province;
    }

    public AreaModel getCity() {
        return city;
    }

    public AreaModel getArea() {
        return area;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getScore() {
        return score;
    }

    public int getStoreCount() {
        return storeCount;
    }

    public int getAgentCount() {
        return agentCount;
    }

    public int getHouseCount() {
        return houseCount;
    }
}

package com.ly.buildhome.model.brand;

import com.ly.buildhome.model.BaseModel;

/**
 * Only id and name. The id is a String here, while the agent models use ints.
 */
public class BrandHomeModel extends BaseModel {
    private String id;
    private String brand_name;

    public String getId() {
        return id;
    }

    public String getBrand_name() {
        return brand_name;
    }
}

package com.ly.buildhome.model.house;

import com.ly.buildhome.model.BaseModel;

public class HouseConfigModel extends BaseModel {
    /**
     * icon is an int here, unlike the String icon and img fields in other models.
     */
    private int icon;
    private String name;

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}

package com.ly.buildhome.model;

import com.ly.buildhome.model.house.HouseModel;

import java.util.List;

public class SearchModel extends BaseModel {
    private List<HouseModel> data;

    /**
     * Returns the field itself, not a copy.
     */
    public List<HouseModel> getData() {
        return data;
    }
}

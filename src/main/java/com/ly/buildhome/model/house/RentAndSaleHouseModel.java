package com.ly.buildhome.model.house;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class RentAndSaleHouseModel extends BaseModel {
    /**
     * total is not tied to data.size(), and data may be null.
     */
    private int total;
    private List<HouseModel> data;

    public int getTotal() {
        return total;
    }

    public List<HouseModel> getData() {
        return data;
    }
}

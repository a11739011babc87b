package com.ly.buildhome.model.brand;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class StoreListModel extends BaseModel {
    /**
     * total is not tied to data.size(), and data may be null.
     */
    private int total;
    private List<AgencyModel> data;

    public int getTotal() {
        return total;
    }

    public List<AgencyModel> getData() {
        return data;
    }
}

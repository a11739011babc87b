package com.ly.buildhome.model.house;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class FootTotalModel extends BaseModel {
    /**
     * total is not tied to data.size(), and data may be null.
     */
    private int total;
    private List<FootAndCollect> data;

    public int getTotal() {
        return total;
    }

    public List<FootAndCollect> getData() {
        return data;
    }

    /**
     * Wraps one HouseModel. house may be null, so check it before reading its fields.
     */
    public static class FootAndCollect extends BaseModel {
        private HouseModel house;

        public HouseModel getHouse() {
            return house;
        }
    }
}

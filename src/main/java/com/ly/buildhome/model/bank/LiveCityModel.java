package com.ly.buildhome.model.bank;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class LiveCityModel extends BaseModel {
    /**
     * Stored apart from data and not derived from its size.
     */
    private int total;
    private List<CityModel> data;

    public int getTotal() {
        return total;
    }

    public List<CityModel> getData() {
        return data;
    }

    public static class CityModel extends BaseModel {
        private String city;

        public String getCity() {
            return city;
        }
    }
}

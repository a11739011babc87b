package com.ly.buildhome.model.bank;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class LiveProvinceModel extends BaseModel {
    /**
     * Stored apart from data and not derived from its size.
     */
    private int total;
    private List<ProvinceModel> data;

    public int getTotal() {
        return total;
    }

    public List<ProvinceModel> getData() {
        return data;
    }

    public static class ProvinceModel extends BaseModel {
        private String province;

        public String getProvince() {
            return province;
        }
    }
}

package com.ly.buildhome.model.bank;

import com.ly.buildhome.model.BaseModel;

public class BankCityModel extends BaseModel {
    /**
     * Read-only city name; no setter.
     */
    private String city;

    public String getCity() {
        return city;
    }
}

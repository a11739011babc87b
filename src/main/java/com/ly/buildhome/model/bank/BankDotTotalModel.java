package com.ly.buildhome.model.bank;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class BankDotTotalModel extends BaseModel {
    /**
     * Returns the held list itself, not a copy.
     */
    private List<BankDotModel> data;

    public List<BankDotModel> getData() {
        return data;
    }
}

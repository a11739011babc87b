package com.ly.buildhome.model.bank;

import com.ly.buildhome.model.BaseModel;

public class BankModel extends BaseModel {
    /**
     * Read-only bank name; no setter.
     */
    private String bank;

    public String getBank() {
        return bank;
    }
}

package com.ly.buildhome.model.bank;

import com.ly.buildhome.model.BaseModel;

public class BankDotModel extends BaseModel {
    private String bank_name;
    /**
     * Both bank name and code are strings, without setters.
     */
    private String bank_code;

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_code() {
        return bank_code;
    }
}

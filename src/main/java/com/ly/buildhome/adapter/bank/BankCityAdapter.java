package com.ly.buildhome.adapter.bank;

import android.content.Context;

import com.ly.buildhome.model.bank.BankCityModel;

import java.util.List;

/**
 * Rows of the cities a bank serves.
 */
public class BankCityAdapter extends BankNameAdapter<BankCityModel> {

    /**
     * A null list is allowed; the base adapter then shows no rows.
     */
    public BankCityAdapter(Context context, List<BankCityModel> listData) {
        super(context, listData);
    }

    @Override
    protected String getName(BankCityModel item) {
        return item.getCity();
    }
}

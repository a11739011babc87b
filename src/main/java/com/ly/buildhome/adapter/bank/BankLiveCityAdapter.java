package com.ly.buildhome.adapter.bank;

import android.content.Context;

import com.ly.buildhome.model.bank.LiveCityModel;

import java.util.List;

/**
 * Rows of the cities of the chosen home province.
 */
public class BankLiveCityAdapter extends BankNameAdapter<LiveCityModel.CityModel> {

    /**
     * A null list is allowed; no rows show until refreshAdapter gives one.
     */
    public BankLiveCityAdapter(Context context, List<LiveCityModel.CityModel> listData) {
        super(context, listData);
    }

    @Override
    protected String getName(LiveCityModel.CityModel item) {
        return item.getCity();
    }
}

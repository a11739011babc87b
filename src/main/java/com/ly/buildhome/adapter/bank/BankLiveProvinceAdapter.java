package com.ly.buildhome.adapter.bank;

import android.content.Context;

import com.ly.buildhome.model.bank.LiveProvinceModel;

import java.util.List;

/**
 * Rows of home provinces.
 */
public class BankLiveProvinceAdapter extends BankNameAdapter<LiveProvinceModel.ProvinceModel> {

    /**
     * A null list is allowed; no rows show until refreshAdapter gives one.
     */
    public BankLiveProvinceAdapter(Context context, List<LiveProvinceModel.ProvinceModel> listData) {
        super(context, listData);
    }

    @Override
    protected String getName(LiveProvinceModel.ProvinceModel item) {
        return item.getProvince();
    }
}

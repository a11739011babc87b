package com.ly.buildhome.adapter.bank;

import android.content.Context;

import com.ly.buildhome.model.bank.BankDotModel;

import java.util.List;

/**
 * Rows of bank branches, by branch name.
 */
public class BankDotAdapter extends BankNameAdapter<BankDotModel> {

    /**
     * A null list is allowed; the base adapter then shows no rows.
     */
    public BankDotAdapter(Context context, List<BankDotModel> listData) {
        super(context, listData);
    }

    @Override
    protected String getName(BankDotModel item) {
        return item.getBank_name();
    }
}

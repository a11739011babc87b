package com.ly.buildhome.adapter.bank;

import android.content.Context;

import com.ly.buildhome.model.bank.BankModel;

import java.util.List;

/**
 * Rows of banks, one bank name each.
 */
public class BankAdapter extends BankNameAdapter<BankModel> {

    /**
     * A null list is allowed; the base adapter then shows no rows.
     */
    public BankAdapter(Context context, List<BankModel> listData) {
        super(context, listData);
    }

    @Override
    protected String getName(BankModel item) {
        return item.getBank();
    }
}

package com.ly.buildhome.model.house;

import com.ly.buildhome.model.BaseModel;

/**
 * One price range option. Both bounds read 0 when absent, and nothing checks min_money <=
 * max_money.
 */
public class PriceModel extends BaseModel {
    private int min_money;
    private int max_money;
    private String describe;
    /**
     * Mutable selection flag that starts false.
     */
    private boolean isChose;

    public int getMin_money() {
        return min_money;
    }

    public int getMax_money() {
        return max_money;
    }

    public String getDescribe() {
        return describe;
    }

    public boolean isChose() {
        return isChose;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }
}

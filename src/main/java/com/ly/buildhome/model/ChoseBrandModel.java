/*
 * Pairs a brand model with a chosen flag, so each brand can be marked selected or not; the flag
 * starts false and the brand starts null.
 */
package com.ly.buildhome.model;

import com.ly.buildhome.model.brand.BrandHomeModel;

public class ChoseBrandModel extends BaseModel {
    private boolean isChose;
    private BrandHomeModel brandModel;

    public boolean isChose() {
        return isChose;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }

    public BrandHomeModel getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(BrandHomeModel brandModel) {
        this.brandModel = brandModel;
    }
}

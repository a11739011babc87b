/*
 * Wraps an AreaModel with a boolean chosen flag; both are set and read through plain accessors,
 * and the flag starts false.
 */
package com.ly.buildhome.model.house;

import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.BaseModel;

public class AddressChoseModel extends BaseModel {
    private boolean isChose;
    private AreaModel areaModel;

    public boolean isChose() {
        return isChose;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }

    public AreaModel getAreaModel() {
        return areaModel;
    }

    public void setAreaModel(AreaModel areaModel) {
        this.areaModel = areaModel;
    }
}

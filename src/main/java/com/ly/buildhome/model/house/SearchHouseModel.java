package com.ly.buildhome.model.house;

import com.ly.buildhome.model.BaseModel;

/**
 * Holds only an id, with a setter and no getter.
 */
public class SearchHouseModel extends BaseModel {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}

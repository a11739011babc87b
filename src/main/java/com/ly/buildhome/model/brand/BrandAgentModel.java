package com.ly.buildhome.model.brand;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class BrandAgentModel extends BaseModel {
    /**
     * No total is kept, unlike the paged models. data may be null.
     */
    private List<StoreAgentModel> data;

    public List<StoreAgentModel> getData() {
        return data;
    }
}

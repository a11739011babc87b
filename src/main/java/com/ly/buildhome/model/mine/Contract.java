package com.ly.buildhome.model.mine;

import com.ly.buildhome.model.BaseModel;

public class Contract extends BaseModel {
    /**
     * Integer rather than int, so id is null, not 0, when absent. Unboxing it then throws.
     */
    private Integer id;
    private String path;

    public Integer getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}

package com.ly.buildhome.model;

public class IDModel extends BaseModel {
    /**
     * Holds a single string id.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

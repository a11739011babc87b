package com.ly.buildhome.model;

/**
 * Read-only id and village name; no setters.
 */
public class VillageChoseModel extends BaseModel {
    private String id;
    private String village_name;

    public String getId() {
        return id;
    }

    public String getVillage_name() {
        return village_name;
    }
}

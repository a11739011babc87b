package com.ly.buildhome.model;

public class ChoseModel extends BaseModel {
    private String id;
    private String name;
    /**
     * Selection flag. id has no setter here.
     */
    private boolean isChose;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChose() {
        return isChose;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }
}

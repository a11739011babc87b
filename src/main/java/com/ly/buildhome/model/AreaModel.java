package com.ly.buildhome.model;

public class AreaModel extends BaseModel {
    private String id;
    private String region_name;
    private String lat;
    private String lng;
    /**
     * Public selection flag with a setter but no getter; read the field directly. lat and lng are
     * kept as strings.
     */
    public boolean chosed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setChosed(boolean chosed) {
        this.chosed = chosed;
    }
}

package com.ly.buildhome.model.brand;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class AgencyModel extends BaseModel {
    private String id;
    private String store_name;
    private String xs_address;
    private String tel;
    /**
     * Distance is a String, so parse it before sorting or comparing.
     */
    private String distance;
    /**
     * Reads 0.0 when absent.
     */
    private float score;
    private String image;
    /**
     * Null when absent. The getter returns the list without copying it.
     */
    private List<AgentModel> agent;

    public String getId() {
        return id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getXs_address() {
        return xs_address;
    }

    public String getTel() {
        return tel;
    }

    public String getDistance() {
        return distance;
    }

    public float getScore() {
        return score;
    }

    public String getImage() {
        return image;
    }

    public List<AgentModel> getAgent() {
        return agent;
    }

    public static class AgentModel extends BaseModel {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }
}

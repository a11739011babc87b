package com.ly.buildhome.model.brand;

import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.BaseModel;

/**
 * An agent with store and area. The int id and house_count read 0 when absent.
 */
public class StoreAgentModel extends BaseModel {
    private int id;
    private String user_name;
    private String phone;
    private String icon;
    private int house_count;
    /**
     * Holds only the store name and is null when absent.
     */
    private StoreBean store;
    /**
     * Same AreaModel type as BrandModel; each level may be null.
     */
    private AreaModel province;
    private AreaModel city;
    private AreaModel area;

    public int getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getIcon() {
        return icon;
    }

    public int getHouse_count() {
        return house_count;
    }

    public StoreBean getStore() {
        return store;
    }

    public AreaModel getProvince() {
        return province;
    }

    public AreaModel getCity() {
        return city;
    }

    public AreaModel getArea() {
        return area;
    }

    public static class StoreBean extends BaseModel {
        private String store_name;

        public String getStore_name() {
            return store_name;
        }
    }
}

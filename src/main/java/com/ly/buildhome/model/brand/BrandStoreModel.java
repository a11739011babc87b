package com.ly.buildhome.model.brand;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class BrandStoreModel extends BaseModel {
    private String id;
    private String brand_name;
    /**
     * Null when absent.
     */
    private List<StoreModel> store;

    public String getId() {
        return id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public List<StoreModel> getStore() {
        return store;
    }

    /**
     * Store entry with a String id. It is separate from StoreAgentModel.StoreBean, which holds
     * only a name.
     */
    public static class StoreModel extends BaseModel {
        private String id;
        private String store_name;

        public String getId() {
            return id;
        }

        public String getStore_name() {
            return store_name;
        }
    }
}

package com.ly.buildhome.model.user;

import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.BaseModel;

import java.util.List;

// birth date, yyyy-MM-dd
public class AgentInfoModel extends BaseModel {
    /**
     * Reads 0 when absent.
     */
    private int id;
    private String icon;
    private String nick_name;
    private String phone;
    private String user_name;
    private String card_number;
    private String address;
    /**
     * age is a String; parse it before any arithmetic.
     */
    private String age;
    private String sex;
    /**
     * These ids read 0 when absent. Nothing ties them to the nested store and brand objects.
     */
    private int store_id;
    private int brand_id;
    /**
     * Each area level may be null.
     */
    private AreaModel province;
    private AreaModel city;
    private AreaModel area;
    private BrandBean brand;
    private StoreBean store;
    /**
     * Null when absent and returned without copying.
     */
    private List<String> aptitude_img;

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getAddress() {
        return address;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public int getStore_id() {
        return store_id;
    }

    public int getBrand_id() {
        return brand_id;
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

    public BrandBean getBrand() {
        return brand;
    }

    public StoreBean getStore() {
        return store;
    }

    public List<String> getAptitude_img() {
        return aptitude_img;
    }

    /**
     * Name-only views, separate from BrandModel and StoreAgentModel.StoreBean.
     */
    public static class BrandBean extends BaseModel {
        private String brand_name;

        public String getBrand_name() {
            return brand_name;
        }
    }

    public static class StoreBean extends BaseModel {
        private String store_name;

        public String getStore_name() {
            return store_name;
        }
    }
}

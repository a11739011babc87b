package com.ly.buildhome.model.user;

import com.ly.buildhome.model.BaseModel;

/**
 * Getters only: nothing in this class sets a field, so an unfilled one reads 0 or null.
 */
public class UserInfoModel extends BaseModel {
    private int id;
    private String icon;
    private String nick_name;
    private String phone;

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
}

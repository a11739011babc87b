package com.ly.buildhome.model.user;

import com.ly.buildhome.model.BaseModel;

public class LoginModel extends BaseModel {
    /**
     * Both token Strings may be null, and nothing here checks them.
     */
    private String access_token;
    private String token_type;
    /**
     * Null when absent; check it before reading user fields.
     */
    private UserInfoBean userInfo;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public static class UserInfoBean extends BaseModel {
        /**
         * A separate token from access_token.
         */
        private String ry_token;
        /**
         * Reads 0 when absent.
         */
        private int id;
        private String nick_name;
        private String icon;
        private String phone;

        public String getRy_token() {
            return ry_token;
        }

        public int getId() {
            return id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getIcon() {
            return icon;
        }

        public String getPhone() {
            return phone;
        }
    }
}

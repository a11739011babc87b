package com.ly.buildhome.model.mine;

import com.ly.buildhome.model.BaseModel;
import com.ly.buildhome.model.house.HouseModel;

import java.util.List;

public class OrderModel extends BaseModel {
    /**
     * total is not tied to data.size(), and data may be null.
     */
    private int total;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends BaseModel {
        /**
         * An int, so it reads 0 when absent.
         */
        private int expire_time;
        private int term;
        /**
         * A String, as in UserLoanModel; parse it before arithmetic.
         */
        private String loanAmt;
        private String loanApplyNo;
        /**
         * Reuses HouseModel and may be null.
         */
        private HouseModel house;
        private ZsUser zs_user;

        public int getExpire_time() {
            return expire_time;
        }

        public int getTerm() {
            return term;
        }

        public String getLoanAmt() {
            return loanAmt;
        }

        public String getLoanApplyNo() {
            return loanApplyNo;
        }

        public HouseModel getHouse() {
            return house;
        }

        public ZsUser getZs_user() {
            return zs_user;
        }

        /**
         * Separate from UserLoanModel.ZsUser. Here id is a String and only name and mobile are
         * kept.
         */
        public static class ZsUser extends BaseModel {
            private String id;
            private String customerName;
            private String mobileNo;

            public String getId() {
                return id;
            }

            public String getCustomerName() {
                return customerName;
            }

            public String getMobileNo() {
                return mobileNo;
            }
        }
    }
}

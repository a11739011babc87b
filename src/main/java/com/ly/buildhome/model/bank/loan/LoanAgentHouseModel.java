package com.ly.buildhome.model.bank.loan;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

/**
 * Paged loan list. Nothing ties total to data.size(), so index by data.size().
 */
public class LoanAgentHouseModel extends BaseModel {
    private int total;
    /**
     * Null when absent; check it before iterating.
     */
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends BaseModel {
        /**
         * Reads 0 when absent. Nothing ties it to the nested house object.
         */
        private int house_id;
        private AgentHouseModel house;
        private ZsUserBean zs_user;

        public int getHouse_id() {
            return house_id;
        }

        public AgentHouseModel getHouse() {
            return house;
        }

        public ZsUserBean getZs_user() {
            return zs_user;
        }

        /**
         * A house shape of its own, separate from HouseModel. Area, room, hall, storey and price
         * are Strings, so parse them before comparing; parsing fails on null or blank.
         */
        public static class AgentHouseModel extends BaseModel {
            private String house_name;
            private String house_area;
            private String house_room;
            private String house_hall;
            private String house_storey;
            private String house_storey_max;
            private String price;
            private String house_logo;
            /**
             * These int codes read 0 when absent, so a 0 cannot be told apart from a missing
             * value.
             */
            private int type;
            private int rental_type;
            private int renovation_type;
            private HouseOrientationBean house_orientation;
            private VillageBean village;
            /**
             * Null when absent. The getter returns the list without copying it.
             */
            private List<HouseHaracteristicBean> house_haracteristic;

            public String getHouse_name() {
                return house_name;
            }

            public String getHouse_area() {
                return house_area;
            }

            public String getHouse_room() {
                return house_room;
            }

            public String getHouse_hall() {
                return house_hall;
            }

            public String getHouse_storey() {
                return house_storey;
            }

            public String getHouse_storey_max() {
                return house_storey_max;
            }

            public String getPrice() {
                return price;
            }

            public String getHouse_logo() {
                return house_logo;
            }

            public int getType() {
                return type;
            }

            public int getRental_type() {
                return rental_type;
            }

            public int getRenovation_type() {
                return renovation_type;
            }

            public HouseOrientationBean getHouse_orientation() {
                return house_orientation;
            }

            public VillageBean getVillage() {
                return village;
            }

            public List<HouseHaracteristicBean> getHouse_haracteristic() {
                return house_haracteristic;
            }

            public static class HouseOrientationBean extends BaseModel {
                private String name;

                public String getName() {
                    return name;
                }
            }

            public static class VillageBean extends BaseModel {
                private String village_name;

                public String getVillage_name() {
                    return village_name;
                }
            }

            public static class HouseHaracteristicBean extends BaseModel {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }

        /**
         * Not the same class as UserLoanModel.ZsUser or OrderModel's ZsUser. This one carries only
         * an int user_id.
         */
        public static class ZsUserBean extends BaseModel {
            private int user_id;

            public int getUser_id() {
                return user_id;
            }
        }
    }
}

package com.ly.buildhome.model.house;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

/**
 * Shared by the home, footprint, manager, rent-and-sale and order models, so a change here reaches
 * all of them.
 */
public class HouseModel extends BaseModel {
    private String id;
    /**
     * These int codes read 0 when absent, so a 0 cannot be told apart from a missing value.
     */
    private int type;
    private int house_type;
    private int payment_type;
    private int rental_type;
    private int renovation_type;
    private int price_type;
    private int lease_term;
    private int is_deal;
    /**
     * Reads 0 when absent. It has no setter, so a local change in collection state is not kept on
     * this object.
     */
    private int collectStatus;
    private String house_name;
    private String address;
    private String house_logo;
    /**
     * Area, room, hall, toilet, kitchen, storey and price are Strings. Parse them before comparing
     * or doing arithmetic, and expect null.
     */
    private String house_area;
    private String house_room;
    private String house_hall;
    private String house_toilet;
    private String house_kitchen;
    private String house_storey;
    private String house_storey_max;
    private String price;
    /**
     * Lists are null when absent and are returned without copying.
     */
    private List<String> house_banner;
    private Orientation house_orientation;
    private Village village;
    private Agent agent;
    private List<HouseHaracteristic> house_haracteristic;
    private List<Furniture> house_furniture;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getHouse_type() {
        return house_type;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public int getRental_type() {
        return rental_type;
    }

    public int getRenovation_type() {
        return renovation_type;
    }

    public int getPrice_type() {
        return price_type;
    }

    public int getLease_term() {
        return lease_term;
    }

    public int getIs_deal() {
        return is_deal;
    }

    public int getCollectStatus() {
        return collectStatus;
    }

    public String getHouse_name() {
        return house_name;
    }

    public String getAddress() {
        return address;
    }

    public String getHouse_logo() {
        return house_logo;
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

    public String getHouse_toilet() {
        return house_toilet;
    }

    public String getHouse_kitchen() {
        return house_kitchen;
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

    public List<String> getHouse_banner() {
        return house_banner;
    }

    public Orientation getHouse_orientation() {
        return house_orientation;
    }

    public Village getVillage() {
        return village;
    }

    public Agent getAgent() {
        return agent;
    }

    public List<HouseHaracteristic> getHouse_haracteristic() {
        return house_haracteristic;
    }

    public List<Furniture> getHouse_furniture() {
        return house_furniture;
    }

    /**
     * Coordinates here are Strings, unlike the doubles in BrandModel.
     */
    public static class Village extends BaseModel {
        private String id;
        private String village_name;
        private String latitude;
        private String longitude;

        public String getId() {
            return id;
        }

        public String getVillage_name() {
            return village_name;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    public static class HouseHaracteristic extends BaseModel {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Furniture extends BaseModel {
        private String id;
        private String name;
        private String img;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }
    }

    public static class Orientation extends BaseModel {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Only id and phone; phone may be null, so check it before use.
     */
    public static class Agent extends BaseModel {
        private String id;
        private String phone;

        public String getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }
    }
}

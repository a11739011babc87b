package com.ly.buildhome.model.house;

import com.ly.buildhome.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

// House-list filter; "1" in floorType/houseRoomType/moneyType means no range is set
public class ChoseLimitModel extends BaseModel {
    /**
     * All fields without an initialiser start null, meaning unset.
     */
    private String province;
    private String city;
    private String area;
    /**
     * There is no setter, so nothing in this class writes search.
     */
    private String search;
    /**
     * order and sort are free Strings; nothing here checks their values.
     */
    private String order;
    private String sort;
    /**
     * min_floor and max_floor take effect only once floorType is moved off "1". Setting the bounds
     * alone still reads as no range.
     */
    private String floorType = "1";
    private String min_floor;
    private String max_floor;
    /**
     * houseRoom pairs with houseRoomType the same way.
     */
    private String houseRoomType = "1";
    private String houseRoom;
    private String house_type;
    private String payment_type;
    /**
     * min_money and max_money pair with moneyType the same way. They stay Strings here, while
     * PriceModel holds them as ints.
     */
    private String moneyType = "1";
    private String min_money;
    private String max_money;
    private String house_orientation_id;
    /**
     * Starts empty, so getFurniture() is non-null until setFurniture(null) is called. The list is
     * stored and returned without copying, so callers share it.
     */
    private List<HouseConfigPicModel> furniture = new ArrayList<>();

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSearch() {
        return search;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFloorType() {
        return floorType;
    }

    public void setFloorType(String floorType) {
        this.floorType = floorType;
    }

    public String getMin_floor() {
        return min_floor;
    }

    public void setMin_floor(String min_floor) {
        this.min_floor = min_floor;
    }

    public String getMax_floor() {
        return max_floor;
    }

    public void setMax_floor(String max_floor) {
        this.max_floor = max_floor;
    }

    public String getHouseRoomType() {
        return houseRoomType;
    }

    public void setHouseRoomType(String houseRoomType) {
        this.houseRoomType = houseRoomType;
    }

    public String getHouseRoom() {
        return houseRoom;
    }

    public void setHouseRoom(String houseRoom) {
        this.houseRoom = houseRoom;
    }

    public String getHouse_type() {
        return house_type;
    }

    public void setHouse_type(String house_type) {
        this.house_type = house_type;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public String getMin_money() {
        return min_money;
    }

    public void setMin_money(String min_money) {
        this.min_money = min_money;
    }

    public String getMax_money() {
        return max_money;
    }

    public void setMax_money(String max_money) {
        this.max_money = max_money;
    }

    public String getHouse_orientation_id() {
        return house_orientation_id;
    }

    public void setHouse_orientation_id(String house_orientation_id) {
        this.house_orientation_id = house_orientation_id;
    }

    public List<HouseConfigPicModel> getFurniture() {
        return furniture;
    }

    public void setFurniture(List<HouseConfigPicModel> furniture) {
        this.furniture = furniture;
    }
}

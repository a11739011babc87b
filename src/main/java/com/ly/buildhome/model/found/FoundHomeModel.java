/*
 * Data holder for a found-home screen response. Two lists, collected items and footprint items,
 * share the element type MyCollectModel, which pairs a record id and a user name with a
 * HouseModel. The lists are stored and returned by reference through plain getters and setters, so
 * callers share one list and see each other's changes.
 */
package com.ly.buildhome.model.found;

import com.ly.buildhome.model.BaseModel;
import com.ly.buildhome.model.house.HouseModel;

import java.io.Serializable;
import java.util.List;

public class FoundHomeModel extends BaseModel {

    private List<MyCollectModel> myCollect;
    private List<MyCollectModel> myFootprint;

    public List<MyCollectModel> getMyCollect() {
        return myCollect;
    }

    public void setMyCollect(List<MyCollectModel> myCollect) {
        this.myCollect = myCollect;
    }

    public List<MyCollectModel> getMyFootprint() {
        return myFootprint;
    }

    public void setMyFootprint(List<MyCollectModel> myFootprint) {
        this.myFootprint = myFootprint;
    }

    /**
     * Non-static inner class, so in Java code each instance must be created through an enclosing
     * FoundHomeModel.
     */
    public class MyCollectModel implements Serializable {
        private String id;
        private String user_name;
        private HouseModel house;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public HouseModel getHouse() {
            return house;
        }

        public void setHouse(HouseModel house) {
            this.house = house;
        }
    }
}

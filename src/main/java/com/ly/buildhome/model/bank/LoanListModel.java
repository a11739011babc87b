package com.ly.buildhome.model.bank;

import com.ly.buildhome.model.BaseModel;
import com.ly.buildhome.model.house.HouseModel;

import java.util.List;

/**
 * Each LoanData pairs an id with its HouseModel. total is not derived from the list size.
 */
public class LoanListModel extends BaseModel {
    private int total;
    private List<LoanData> data;

    public int getTotal() {
        return total;
    }

    public List<LoanData> getData() {
        return data;
    }

    public static class LoanData extends BaseModel {
        private int id;
        private HouseModel house;

        public int getId() {
            return id;
        }

        public HouseModel getHouse() {
            return house;
        }
    }
}

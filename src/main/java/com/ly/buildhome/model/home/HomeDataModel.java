package com.ly.buildhome.model.home;

import com.ly.buildhome.model.BaseModel;
import com.ly.buildhome.model.house.HouseModel;

import java.util.ArrayList;
import java.util.List;

public class HomeDataModel extends BaseModel {
    /**
     * notice and banner are typed ArrayList and their getters expose that type. Changing them to
     * List breaks callers that rely on it.
     */
    private ArrayList<NoticeModel> notice;
    private ArrayList<BannerModel> banner;
    /**
     * Each list is null when absent.
     */
    private List<HouseModel> wantlike;
    private List<HouseModel> goodHouse;

    public ArrayList<NoticeModel> getNotice() {
        return notice;
    }

    public ArrayList<BannerModel> getBanner() {
        return banner;
    }

    public List<HouseModel> getWantlike() {
        return wantlike;
    }

    public List<HouseModel> getGoodHouse() {
        return goodHouse;
    }
}

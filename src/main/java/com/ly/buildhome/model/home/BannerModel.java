package com.ly.buildhome.model.home;

import com.ly.buildhome.model.BaseModel;

/**
 * Every field is a String, including updated_at, which stays unparsed. Any field may be null.
 */
public class BannerModel extends BaseModel {
    private String image;
    private String url;
    private String title;
    private String updated_at;
    private String content;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getContent() {
        return content;
    }
}

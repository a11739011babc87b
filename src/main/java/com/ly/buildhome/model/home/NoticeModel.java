package com.ly.buildhome.model.home;

import com.ly.buildhome.model.BaseModel;

/**
 * Every field is a String; id is not numeric here and updated_at stays unparsed.
 */
public class NoticeModel extends BaseModel {
    private String id;
    private String title;
    private String updated_at;
    private String content;

    public String getId() {
        return id;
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

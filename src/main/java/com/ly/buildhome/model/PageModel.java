package com.ly.buildhome.model;

public class PageModel extends BaseModel {
    /**
     * No setter; content stays null until filled.
     */
    private String content;

    public String getContent() {
        return content;
    }
}

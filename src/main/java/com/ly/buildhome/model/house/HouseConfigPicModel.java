package com.ly.buildhome.model.house;

import com.ly.buildhome.model.BaseModel;

public class HouseConfigPicModel extends BaseModel {
    /**
     * Fully settable. ChoseLimitModel keeps a list of these as its furniture filter.
     */
    private String id;
    private String name;
    private String img;
    /**
     * Mutable selection flag that starts false. The bean property is "clicked", through
     * isClicked/setClicked.
     */
    private boolean isClicked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }
}

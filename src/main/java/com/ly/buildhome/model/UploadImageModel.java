/*
 * Keeps two URL strings, a save one and a show one, each set on its own; either stays null until
 * its setter runs.
 */
package com.ly.buildhome.model;

public class UploadImageModel extends BaseModel {
    private String save_url;
    private String show_url;

    public String getSave_url() {
        return save_url;
    }

    public void setSave_url(String save_url) {
        this.save_url = save_url;
    }

    public String getShow_url() {
        return show_url;
    }

    public void setShow_url(String show_url) {
        this.show_url = show_url;
    }
}

package com.mivovel.entity;

/**
 * The details of an image shown by ImageDetailsDialog; a null field hides its row.
 */
public class Photo extends Bean {
    private String path;
    private String camera;
    /**HTML snippet*/
    private String date;
    private String pixel;
    private String name;
    private String size;
    private String source;
    /**"lng,lat"*/
    private String location;
    private String address;

    /**
     * All fields are preformatted strings that nothing here parses or checks, so callers format
     * values before setting them.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCamera() {
        return camera;
    }

    public void setCamera(String camera) {
        this.camera = camera;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPixel() {
        return pixel;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Expected as "lng,lat", longitude first; the text is kept exactly as given.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

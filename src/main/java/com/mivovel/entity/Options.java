package com.mivovel.entity;

import java.util.ArrayList;

/**
 * A node of a cascading picker (province, city, county); the wheel shows toString(), the name.
 */
public class Options extends Bean {
    private String name;
    private String code;
    private boolean isEmpty;
    /**
     * Created here and final, so getOptions never returns null.
     */
    private final ArrayList<Options> options = new ArrayList<>();

    public Options() {
    }

    public Options(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * An empty node is a placeholder shown when a level has no children.
     */
    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * Returns this so a placeholder can be built in one expression, e.g. new
     * Options(name).setEmpty(true).
     */
    public Options setEmpty(boolean empty) {
        isEmpty = empty;
        return this;
    }

    /**
     * The live list of child nodes, never null.
     */
    public ArrayList<Options> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // The wheel text is the name as is, so a node without a name shows null.
        return name;
    }
}

package com.mivovel.common.constant;

/**
 * Base for constant holders; subclasses inherit PACKAGE_NAME.
 */
public class Constant {

    /**
     * The library package name
     */
    public static final String PACKAGE_NAME = "com.mivovel";

}

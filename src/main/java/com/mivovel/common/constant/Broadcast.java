/*
 * Holds the intent action strings for the framework broadcast and for the media deleted, selected,
 * canceled and changed broadcasts. Because it extends Constant, PACKAGE_NAME is also reachable
 * through this class.
 */
package com.mivovel.common.constant;

public final class Broadcast extends Constant {
    /**
     * Framework broadcast filter
     */
    public static final String FRAMEWORK_BROADCAST_FILTER = "futil.intent.action.FUTIL_BROADCAST_FRAMEWORK";
    /**
     * Media broadcasts
     */
    public static final String BROADCAST_MEDIA_DELETED = "futil.intent.action.MEDIA_DELETED";
    public static final String BROADCAST_MEDIA_SELECTED = "futil.intent.action.MEDIA_SELECTED";

    public static final String BROADCAST_MEDIA_CANCELED = "futil.intent.action.MEDIA_CANCELED";
    public static final String BROADCAST_MEDIA_CHANGED = "futil.intent.action.MEDIA_CHANGED";
}

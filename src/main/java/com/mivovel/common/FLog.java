/*
 * Wraps android.util.Log in static methods named after log levels, and every one of them goes
 * through print. print writes nothing unless the isDebug switch is on. A null or blank tag is
 * replaced by the shared default tag. Lists and Maps are joined into comma-separated text before
 * logging. Both the switch and the default tag are static, so setDebug and setTag change logging
 * for every caller in the process.
 */
package com.mivovel.common;

import android.util.Log;

import com.mivovel.BuildConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * instead of Log
 *
 * 日志打印
 */

public class FLog {
    /**
     * Default tag used whenever a caller passes a null or blank tag. It starts as the simple class
     * name "FLog" until setTag replaces it.
     */
    private static String TAG = FLog.class.getSimpleName();
    /**
     * Starts from the build type, so a release build logs nothing until setDebug(true) is called.
     */
    private static boolean isDebug = BuildConfig.DEBUG;

    private FLog() {
    }

    /**
     * @param debug True show
     */
    public final static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void setTag(String tag) {
        TAG = tag;
    }

    public final static void v(Object msg) {
        v(null, msg);
    }

    public final static void v(String tag, Object msg) {
        print(VERBOSE, tag, msg);
    }

    public final static void d(Object msg) {
        d(null, msg);
    }

    public final static void d(String tag, Object msg) {
        print(DEBUG, tag, msg);
    }

    public final static void i(Object msg) {
        i(null, msg);
    }

    public final static void i(String tag, Object msg) {
        print(INFO, tag, msg);
    }

    public final static void w(Object msg) {
        w(null, msg);
    }

    public final static void w(String tag, Object msg) {
        print(WARN, tag, msg);
    }

    public final static void e(Object msg) {
        e(null, msg);
    }

    public final static void e(String tag, Object msg) {
        print(ERROR, tag, msg);
    }

    private final static void print(String flag, String tag, Object msg) {
        if (isDebug) {
            // Blank means empty after trimming, so a tag of "  " also falls back to TAG.
            if (tag == null || tag.trim().equals("")) {
                tag = TAG;
            }
            String printMsg;
            if (msg != null) {
                if (msg instanceof List) {
                    printMsg = "";
                    int count = 0;
                    List<?> list = (List<?>) msg;
                    for (Object obj : list) {
                        if (obj != null) {
                            printMsg += obj.toString();
                        } else {
                            printMsg += "null";
                        }
                        // Adds a comma between items but not after the last one. For example, a
                        // list [a, null, b] prints as "a,null,b".
                        if (count != list.size() - 1) {
                            printMsg += ",";
                        }
                        count++;
                    }
                    // An empty list leaves the loop body unrun, so this fixed placeholder is used
                    // instead of logging an empty string.
                    if (list.size() <= 0) {
                        printMsg = "list size is zero";
                    }
                } else if (msg instanceof Map) {
                    printMsg = "";
                    int count = 0;
                    Map maps = (Map) msg;
                    // Each entry prints as "key = value" in the map's own iteration order. For
                    // example, a map yielding x=1 then y=2 prints "x = 1,y = 2".
                    Set<Map.Entry> entries = maps.entrySet();
                    for (Map.Entry entry : entries) {
                        if (entry != null) {
                            printMsg += entry.getKey() + " = " + entry.getValue();
                        } else {
                            printMsg += "null";
                        }
                        if (count != maps.size() - 1) {
                            printMsg += ",";
                        }
                        count++;
                    }
                    if (maps.size() <= 0) {
                        printMsg = "maps size is zero";
                    }
                } else {
                    printMsg = msg.toString();
                }
            } else {
                // A null message is still logged, as the literal text "null".
                printMsg = "null";
            }
            switch (flag) {
                case VERBOSE:
                    Log.v(tag, printMsg);
                    break;
                case DEBUG:
                    Log.d(tag, printMsg);
                    break;
                case INFO:
                    Log.i(tag, printMsg);
                    break;
                case WARN:
                    Log.w(tag, printMsg);
                    break;
                // Any flag not matched above, which includes ERROR, is written with Log.e.
                default:
                    Log.e(tag, printMsg);
                    break;
            }
        }
    }

    /**
     * These level flags are the switch labels in print, so each must be a distinct compile-time
     * constant string.
     */
    private static final String VERBOSE = "v"; // 最低级别
    private static final String DEBUG = "d"; // 调试级别
    private static final String INFO = "i"; // 信息级别
    private static final String WARN = "w"; // 警告级别
    private static final String ERROR = "e"; // 错误级别
}

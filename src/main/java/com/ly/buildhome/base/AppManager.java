package com.ly.buildhome.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live BaseActivity screens, so that "close all and open login" can finish them all.
 */
public class AppManager {
    private static AppManager instance;
    /**
     * Order of creation. BaseActivity adds in onCreate and removes in onDestroy.
     */
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    /**
     * Synchronized so two first calls cannot create two stacks.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every screen on the stack; a screen started afterwards becomes the only one.
     */
    public void finishAllActivity() {
        // Copied and cleared first, so removeActivity calls made while screens finish never touch
        // the list being looped over.
        List<Activity> all = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

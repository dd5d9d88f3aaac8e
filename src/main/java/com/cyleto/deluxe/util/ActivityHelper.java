package com.cyleto.deluxe.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of the open pages. Each page registers itself in onCreate (addActivity,
 * removeFinished, setCurrentActivity); activityStack lists the page classes, the current page
 * first.
 */
public class ActivityHelper {
    private static final List<Activity> activities = new ArrayList<Activity>();
    public static List<Class<?>> activityStack = new ArrayList<Class<?>>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Forgets the tracked pages that were closed.
     */
    public static void removeFinished() {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                iterator.remove();
            }
        }
    }

    /**
     * Puts the page class at the front of activityStack.
     */
    public static void setCurrentActivity(Class<?> page) {
        activityStack.remove(page);
        activityStack.add(0, page);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void clearActivities() {
        activities.clear();
    }
}

/*
 * A process-wide singleton list of activities. Callers register each activity with addActivity.
 * finishActivity removes and finishes every registered instance of a class. currentActivity walks
 * back from the newest entry.
 */
package com.brinebex.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 结束栈中该类的所有实例
     */
    public void finishActivity(Class<?> cls) {
        // The loop iterates over a copy because entries are removed from the live list inside it;
        // removing while iterating the list itself would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 栈顶（最后加入且未结束）的 Activity，没有则为 null
     */
    public Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Finishing or destroyed activities stay in the list until finishActivity removes
            // them, so they are skipped here.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }
}

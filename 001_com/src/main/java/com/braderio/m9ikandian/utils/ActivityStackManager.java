package com.braderio.m9ikandian.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * A stack of the pages that put themselves on it: a page pushes itself when it opens and pops
 * the top entry when it closes.
 */
public class ActivityStackManager {

    private static ActivityStackManager instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.push(activity);
    }

    /**
     * Removes the top entry; does nothing on an empty stack.
     */
    public void popActivity() {
        if (!activities.isEmpty()) {
            activities.pop();
        }
    }
}

/*
 * Tracks open activities in a static stack, so code anywhere can find the top activity, check for
 * a class, or finish groups of activities. The first pushActivity creates the stack. The other
 * methods check it for null, except getTopActivity and finishActivity, which need a prior push.
 * All state sits in the public static field, not in the singleton, so every caller shares one
 * stack.
 */
package com.evdalix.ekinglink.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;

    public static Stack<Activity> activities;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.push(activity);
    }

    /**
     * 获取当前Activity
     */
    public Activity getTopActivity() {
        // Needs a non-empty stack; an empty Stack makes lastElement throw NoSuchElementException.
        return activities.lastElement();
    }

    /**
     * Removes the activity, then finishes it; the stack must already exist.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * 从栈中移除Activity但没有结束
     */
    public void removeActivity(Activity activity) {
        if (activities != null && activity != null) {
            activities.remove(activity);
        }
    }

    public boolean hasActivity(Class<?> cls) {
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity.getClass().equals(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finishAllExcept(Class<?> cls) {
        if (activities != null) {
            // Copying first avoids changing the stack while iterating it, since finishActivity
            // removes entries. Reversing finishes the most recently pushed activity first. Every
            // instance of cls is kept.
            ArrayList<Activity> tempList = new ArrayList<Activity>();
            for (Activity activity : activities) {
                if (!activity.getClass().equals(cls)) {
                    tempList.add(activity);
                }
            }
            Collections.reverse(tempList);
            for (Activity activity : tempList) {
                finishActivity(activity);
            }
            tempList.clear();
        }
    }

    public void finishAll() {
        if (activities != null) {
            // Walks from top to bottom finishing each activity, then clears the stack in one step
            // instead of removing entries one by one.
            for (int j = activities.size() - 1; j >= 0; j--) {
                final Activity activity = activities.get(j);
                if (activity != null) {
                    activity.finish();
                }
            }
            activities.clear();
        }
    }

    public void exitApp(Context pContext) {
        try {
            finishAll();
            // Kills this process right after finishing the activities; any exception is only
            // printed.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

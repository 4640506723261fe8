/*
 * Keeps a lazily created, process-wide list of activities. addActivity appends to it and
 * removeActivity removes by identity, so callers can find the newest activity or finish them all.
 */
package com.obrilor.video.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * One list per process of the screens that are open, in the order they were added.
 */
public class ActivityHolder { //实现一个类似任务栈的功能
	private static final String TAG = "ActivityHolder";
	private static ActivityHolder activityHolder = null;

	private ArrayList<Activity> activityList;

	private ActivityHolder() {
		activityList = new ArrayList<Activity>();
	}

	public static synchronized ActivityHolder getInstance() {
		if (activityHolder == null) {
			activityHolder = new ActivityHolder();
		}
		return activityHolder;
	}

	public void addActivity(Activity activity) {
		if (activity != null) {
			activityList.add(activity);
		}
	}

	/**
	 * Removes this very instance; BaseActivity.equals makes two screens of one class equal, so
	 * list.remove would take the wrong one.
	 */
	public void removeActivity(Activity activity) {
		// Scanning from the end removes the most recently added occurrence and then stops. An
		// activity that was never added is ignored.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i) == activity) {
				activityList.remove(i);
				return;
			}
		}
	}

	public void finishAllActivity() {
		// The list is copied and cleared before any finish call, so a removal triggered while
		// finishing finds nothing and the loop runs over its own copy. One activity throwing does
		// not stop the rest from finishing.
		ArrayList<Activity> activities = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : activities) {
			try {
				activity.finish();
			} catch (Exception e) {
				LogUtil.e(TAG, "" + e.getMessage());
			}
		}
	}

	public int getActivityNumber() {
		return activityList.size();
	}

	public Activity getLastActivity() {
		return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
	}
}

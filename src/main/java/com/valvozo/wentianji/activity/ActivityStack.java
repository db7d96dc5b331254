/*
 * Keeps one lazily created list of live activities, newest first. add inserts at index 0, so
 * getTop returns the most recently added activity or null when the list is empty, and remove drops
 * an activity only if present. check reports whether any MainActivity (MARK_MAIN) or NewsActivity
 * (MARK_NEWS) is in the list; any other mark, or an empty list, gives false.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

	public static final String TAG = "ActivityStack";

	private static ActivityStack stack;

	private List<Activity> activityList;

	public static ActivityStack getInstance() {
		if (stack == null) {
			stack = new ActivityStack();
		}
		return stack;
	}

	private ActivityStack() {
		activityList = new LinkedList<Activity>();
	}

	public void add(Activity activity) {
		activityList.add(0, activity);
	}

	public void remove(Activity activity) {
		if (activityList.contains(activity)) {
			activityList.remove(activity);
		}
	}

	public Activity getTop() {
		return activityList.size() > 0 ? activityList.get(0) : null;
	}

	public void clear() {
		if (activityList.size() > 0) {
			activityList.clear();
		}
	}

	public static final int MARK_MAIN = 0;
	public static final int MARK_NEWS = 1;

	public boolean check(int mark) {
		boolean result = false;
		if (activityList == null || activityList.size() == 0) {
			return result;
		}
		if (mark == MARK_MAIN) {
			for (Activity activity : activityList) {
				if (activity instanceof MainActivity) {
					result = true;
					break;
				}
			}
		}
		if (mark == MARK_NEWS) {
			for (Activity activity : activityList) {
				if (activity instanceof NewsActivity) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

}

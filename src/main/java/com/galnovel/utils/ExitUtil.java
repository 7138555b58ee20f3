package com.galnovel.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that ask for it, so that exit() can close the whole app by finishing them.
 */
public class ExitUtil {

	private static ExitUtil instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitUtil() {
	}

	public static ExitUtil getInstance() {
		if (instance == null) {
			instance = new ExitUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 结束所有已加入的Activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

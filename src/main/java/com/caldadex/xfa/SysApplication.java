/*
 * Keeps one process-wide list of the activities that registered themselves, so exit() can finish
 * them all at once. Activities stay in the list until exit() clears it.
 */
package com.caldadex.xfa;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the opened activities, so exit() can close them all.
 */
public class SysApplication {

	private static SysApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Created lazily; synchronized so that two threads cannot create two instances.
	 */
	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

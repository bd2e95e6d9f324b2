/*
 * Process-wide list of open activities, kept in a lazily created singleton; exit finishes them
 * all.
 */
package com.bratevex.dianshang.android.command;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出时统一关闭
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有打开的界面
	 */
	public void exit() {
		List<Activity> open;
		synchronized (this) {
			// The list is copied and cleared under the lock, and finish runs outside it.
			// removeActivity can then take the lock from onDestroy without changing the list being
			// walked.
			open = new LinkedList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : open) {
			activity.finish();
		}
	}
}

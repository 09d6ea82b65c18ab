package com.telvolia.mcslibrary;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object: holds the session's keys and the open activities.
 */
public class MCApplication extends Application {
	/**
	 * Set in onCreate to the running application; getInstance hands back this object from then on.
	 */
	private static MCApplication instance;
	private final List<Activity> activities = new ArrayList<>();

	public String AuthKey = "";
	public String CryptAESKey = "";
	public String CryptAESIV = "";

	public static MCApplication getInstance() {
		if (instance == null)
			instance = new MCApplication();
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Registers an activity so exit() can finish it; finished ones are dropped.
	 */
	public void addActivity(Activity activity) {
		// Walks from the end so that removing an entry does not shift the ones still to be
		// checked.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing())
				activities.remove(i);
		}
		if (!activities.contains(activity))
			activities.add(activity);
	}

	/**
	 * Finishes every registered activity; the process keeps running.
	 */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing())
				activity.finish();
		}
		// Cleared after the loop, because removing entries while the for-each walks the list would
		// throw.
		activities.clear();
	}
}

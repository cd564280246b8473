/*
 * Receives every activity lifecycle event of the application to keep a count of started activities
 * and a reference to the most recently resumed BaseActivity. init creates the instance, which
 * registers itself with the Application, and getInstance returns it. It also owns a receiver for
 * screen on, screen off and user-present broadcasts, which setScreenReceiverEnabled registers or
 * unregisters on the Application.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.base.BaseActivity;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	
	/**
	 * Null until init runs; each init call replaces it and registers one more callback object with
	 * the Application.
	 */
	public static ActivityTracker instance;
	public ScreenOffReceiver screenReceiver;
	
	public Application application;
	/**
	 * Incremented on start and decremented on stop, so it counts activities started but not yet
	 * stopped.
	 */
	public int activityCount;
	/**
	 * Set only for BaseActivity instances on resume, and cleared only when that same activity is
	 * destroyed, so it can still point at a paused or stopped activity.
	 */
	public Activity currentActivity;
	
	public ActivityTracker(Application app) {
		this.application = app;
		this.screenReceiver = new ScreenOffReceiver();
		
		long t = System.currentTimeMillis();
		app.registerActivityLifecycleCallbacks(this);
	}
	
	public static void init(Application app) {
		instance = new ActivityTracker(app);
	}
	
	@Override
	public void onActivityCreated(Activity activity,
			Bundle savedInstanceState) {
		String name = activity.getClass().getSimpleName();
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {
		String name = activity.getClass().getSimpleName();
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}
	
	@Override
	public void onActivityPaused(Activity activity) {
		String name = activity.getClass().getSimpleName();
	}
	
	@Override
	public void onActivityResumed(Activity activity) {
		String name = activity.getClass().getSimpleName();
		
		// Other activities leave the previous reference in place.
		if(activity instanceof BaseActivity) {
			currentActivity = activity;
		}
	}
	
	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {
		String name = activity.getClass().getSimpleName();
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		String name = activity.getClass().getSimpleName();
		activityCount++;
	}
	
	@Override
	public void onActivityStopped(Activity activity) {
		String name = activity.getClass().getSimpleName();
		activityCount--;
		// Reaching 0 means the last started activity has stopped and none of the app's activities
		// is started.
		if (activityCount == 0) {  
			long t = System.currentTimeMillis();
			String stoppedName = activity.getClass().getSimpleName();
		}
	} 
	
	public static ActivityTracker getInstance() {
		return instance;
	}
	
	public void setScreenReceiverEnabled(int enable) {
		// Only the value 101 registers the receiver; any other value unregisters it.
		if(enable == 101) {
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
			localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			localIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
			application.registerReceiver(screenReceiver, localIntentFilter);
		}
		else {
			application.unregisterReceiver(screenReceiver);
		}
	}
	
	public class ScreenOffReceiver extends BroadcastReceiver {
		
		public String screenAction = null;

		public void onReceive(Context context, Intent intent) {
			this.screenAction = intent.getAction();
			// A screen-off broadcast with no tracker initialised throws; every action is recorded
			// in screenAction first.
			if (Intent.ACTION_SCREEN_OFF.equals(screenAction) && ActivityTracker.instance == null) {
				throw new NullPointerException();
			}
		}
	}
	
}

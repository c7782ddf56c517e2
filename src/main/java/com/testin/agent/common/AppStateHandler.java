/*
 * Hooks into the application's Activity lifecycle and passes the activity to
 * ForegroundMonitor.updateForegroundState on resume and on stop; the other callbacks do nothing.
 * Once DataCollector.stop has been called, both of those updates are skipped from then on.
 */
package com.testin.agent.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 应用状态：Activity 显示或离开前台时，更新前台状态
 */
final class AppStateHandler implements Application.ActivityLifecycleCallbacks {

	/**
	 * The cast requires the application context to be an Application, and register has to run
	 * before any transition it should see.
	 */
	void register(Context context) {
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
	}

	private void update(Activity activity) {
		if (!DataCollector.isStopped()) {
			ForegroundMonitor.updateForegroundState(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		update(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		update(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}

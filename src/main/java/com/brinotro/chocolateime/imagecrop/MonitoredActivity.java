package com.brinotro.chocolateime.imagecrop;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An Activity that tells its lifecycle listeners when it starts, stops and is destroyed, so work
 * it runs in the background (CropActivity's ProgressTask) can hide, show and drop its dialog in
 * step.
 */
public class MonitoredActivity extends Activity {

	private final ArrayList<LifecycleAdapter> listeners = new ArrayList<LifecycleAdapter>();

	/**
	 * Each listener is kept until the activity is gone.
	 */
	public void addLifecycleListener(LifecycleAdapter listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (LifecycleAdapter listener : listeners) {
			listener.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifecycleAdapter listener : listeners) {
			listener.onActivityStopped(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifecycleAdapter listener : listeners) {
			listener.onActivityDestroyed(this);
		}
	}

	/**
	 * A lifecycle listener; override the events of interest.
	 */
	public static class LifecycleAdapter {

		public void onActivityStarted(MonitoredActivity activity) {
		}

		public void onActivityStopped(MonitoredActivity activity) {
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
		}
	}
}

/*
 * Forwards every touch on the sound list to the fragment's gesture detector and reports the event
 * consumed exactly when the detector does.
 */
package com.brinotro.chocolateime.fragment;

import android.view.MotionEvent;
import android.view.View;

class SoundTouchListener implements View.OnTouchListener {
	final SoundListFragment fragment;
	SoundTouchListener(SoundListFragment parent) {
		fragment = parent;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return fragment.gestureDetector.onTouchEvent(event);
	}
}

package com.dradelin.photo.gestures;

import android.view.MotionEvent;

/**
 * Installing or consuming scrolls or stretches with a known interface
 *
 */
public interface GestureDetector {
	public boolean onTouchEvent(MotionEvent ev);

	/**
	 * Reports whether a scale gesture is currently in progress.
	 */
	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);
}

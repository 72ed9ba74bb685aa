package com.dradelin.photo.gestures;

/**
 * Interface of the listener to listen for events scrolls or stretches
 */
public interface OnGestureListener {

	public void onDrag(float dx, float dy);

	/**
	 * Receives the point where the fling started and its velocity on each axis.
	 */
	public void onFling(float startX, float startY, float velocityX, float velocityY);

	public void onScale(float scaleFactor, float focusX, float focusY);
}

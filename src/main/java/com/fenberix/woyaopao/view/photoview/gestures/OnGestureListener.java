/*
 * Callbacks a gesture detector fires with drag deltas, fling start point and velocity, and scale
 * factor around a focus.
 */
package com.fenberix.woyaopao.view.photoview.gestures;

public interface OnGestureListener {

	public abstract void onDrag(float dx, float dy);

	public abstract void onFling(float startX, float startY, float velocityX,
			float velocityY);

	public abstract void onScale(float scaleFactor, float focusX, float focusY);

}

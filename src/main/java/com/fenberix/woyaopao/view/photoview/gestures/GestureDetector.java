/*
 * Contract for a touch-gesture detector that consumes MotionEvents, reports active scaling, and
 * notifies a listener.
 */
package com.fenberix.woyaopao.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract boolean isScaling();

	public abstract void setOnGestureListener(
			OnGestureListener onGestureListener);

}

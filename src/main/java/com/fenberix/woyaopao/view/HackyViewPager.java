/*
 * A ViewPager whose intercept step catches IllegalArgumentException. It logs the error and does
 * not intercept that event.
 */
package com.fenberix.woyaopao.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的ViewPager：多点缩放时ViewPager拦截事件可能抛出IllegalArgumentException，这里吃掉它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false leaves the event with the child view, so the child's gesture
			// continues.
			return false;
		}
	}
}

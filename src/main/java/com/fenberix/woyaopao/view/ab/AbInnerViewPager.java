/*
 * ViewPager that stops its parent from intercepting touches on DOWN, then allows interception
 * again once a move turns mostly vertical beyond the touch slop, or when the gesture ends.
 */
package com.fenberix.woyaopao.view.ab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 放在ListView等可滚动控件里的ViewPager：横向滑动时不让外层拦截
 */
public class AbInnerViewPager extends ViewPager {

	private float mDownX, mDownY;
	private final int mTouchSlop;

	public AbInnerViewPager(Context context) {
		this(context, null);
	}

	public AbInnerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Minimum travel in px, scaled for the device, before a move counts as a vertical scroll.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Blocking interception from the start lets horizontal swipes reach the pager even
			// inside a scrolling list.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// 竖向为主时交还给外层滚动
			if (dy > mTouchSlop && dy > dx) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			// UP and CANCEL allow interception again for the next gesture.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}

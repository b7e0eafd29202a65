/*
 * Pages through an effectively endless calendar. It reports Integer.MAX_VALUE pages and cycles a
 * small fixed array of views, so a page's view is chosen by its position modulo the array length.
 */
package com.fenberix.woyaopao.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 日历翻页：页数很大，三个日历View轮流使用（第position页用views[position % 3]）
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

	private V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three views, page 7 uses views[1], and so do pages 1 and 4.
		V view = views[position % views.length];
		// A view can have only one parent. When its slot comes round again, it is detached from
		// where it was before being added.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// View被下一页复用，这里不移除
	}

	public V[] getAllItems() {
		return views;
	}
}

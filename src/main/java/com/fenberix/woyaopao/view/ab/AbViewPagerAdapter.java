/*
 * PagerAdapter whose pages are the View objects of a list owned by the caller. The list is read
 * live, so changes to it show after notifyDataSetChanged.
 */
package com.fenberix.woyaopao.view.ab;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以View列表为页面的PagerAdapter
 */
public class AbViewPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	public AbViewPagerAdapter(List<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mListViews.get(position);
		// A View can have only one parent, so a page that is still attached elsewhere is removed
		// before it is added to the pager.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变了就重新建页面
		return POSITION_NONE;
	}
}

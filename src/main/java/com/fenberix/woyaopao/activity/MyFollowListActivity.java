/*
 * Shows the user's followed items in three swipeable tabs, one per entry in the titles array.
 * onCreate reads an optional "index" extra to choose the starting tab, then initView wires the
 * back button and gives the ViewPager its adapter before binding the tab strip to it. The adapter
 * creates each tab's fragment on first request and keeps it in the activity's fields for reuse.
 */
package com.fenberix.woyaopao.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.view.PagerSlidingTabStrip;

public class MyFollowListActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private String[] titles = { "赛事", "活动", "文章"};
	
	private int index = 0;
	/**
	 * Holds this activity from onCreate onward and is null before then.
	 */
	public MyFollowListActivity activityInstance = null;
	private MyFollowTourListFrag followTourListFrag;
	private MyFollowActiveListFrag followActiveListFrag;
	private MyFollowNewListFrag followNewListFrag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollowlist);
		activityInstance = this;
		// Falls back to the field's initial value of 0, the first tab, when the extra is absent.
		index = this.getIntent().getIntExtra("index", index);
		initView();
	}
	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的关注");
		
		// Assigned on the class itself rather than on the tabs instance.
		PagerSlidingTabStrip.tabTextColor = 0xffe73a0b;
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 4 is more than the three pages, so every created fragment stays alive while
		// swiping.
		pager.setOffscreenPageLimit(4);//默认保存的Fragment的数量
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager(),titles);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index);
		tabs.setViewPager(pager);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
/**
 * Its page count and labels both come from the titles array, so adding a tab needs a new title and
 * a new case in getItem.
 */
private class MyAdapter extends FragmentPagerAdapter {
		
		String[] _titles;
		
		public MyAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			_titles = titles;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return _titles[position];
		}
		
		@Override
		public int getCount() {
			return _titles.length;
		}
		
		@Override
		public Fragment getItem(int position){
			switch (position) {
			case 0:
				if (followTourListFrag == null) {
					followTourListFrag = new MyFollowTourListFrag();
				}
				return followTourListFrag;
			case 1:
				if (followActiveListFrag == null) {
					followActiveListFrag = new MyFollowActiveListFrag();
				}
				return followActiveListFrag;
			case 2:
				if (followNewListFrag == null) {
					followNewListFrag = new MyFollowNewListFrag();
				}
				return followNewListFrag;
			// Not reached in practice, because getCount limits positions to 0 through 2.
			default:
				 return new MyFollowTourListFrag();
			}
		}
	}
}

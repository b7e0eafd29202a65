/*
 * Shows the user's received and sent evaluations as two swipeable pages under a tab strip.
 * initView sets MyAdapter on a ViewPager, and the adapter serves one fragment per entry in titles.
 * The tab strip is then bound to the pager, so the tab labels come from getPageTitle.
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

/**
 * 我的评价
 * 
 */
public class MyCommentListActivity extends BaseActivity implements
		View.OnClickListener {
	public static MyCommentListActivity activityInstance = null;// 全局实例对象

	/**
	 * titlebar的相关属性
	 */
	private RelativeLayout titlebar_btn_back;// 标题栏左边按钮
	private TextView titlebar_title;// 标题栏文本

	private PagerSlidingTabStrip tabs;// tabstrip
	private ViewPager pager;// 页面Viewpager
	private MycommentReceiveListFrag mycommentReceiveListFrag;
	private MycommentSendListFrag mycommentSendListFrag;
	/**
	 * The array order fixes the page order, with 0 as received and 1 as sent, and its length is
	 * the page count.
	 */
	private String[] titles = { "收到的评价", "发出的评价" };

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mycommentlist);
		activityInstance = this;
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的评价");// 界面标题

		// tabTextColor is static, so the value is set on the class rather than on this strip and
		// stays for the rest of the process.
		PagerSlidingTabStrip.tabTextColor = 0xffe73a0b;// 设置字体颜色
		// 初始化tabs
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 is more than the two pages, so both fragments stay attached while swiping.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));
		// 设置tabitem背景
		int tabBackgroundResId[] = new int[] { R.drawable.background_tab_red1,
				R.drawable.background_tab_red3, };
		tabs.setTabBackground(tabBackgroundResId);
		tabs.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	public class MyAdapter extends FragmentPagerAdapter {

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
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				// Each fragment is kept in an activity field, so repeated getItem calls for the
				// same position return the same instance.
				if (mycommentReceiveListFrag == null) {
					mycommentReceiveListFrag = new MycommentReceiveListFrag();
				}
				return mycommentReceiveListFrag;
			case 1:
				if (mycommentSendListFrag == null) {
					mycommentSendListFrag = new MycommentSendListFrag();
				}
				return mycommentSendListFrag;
			// Not reached while getCount is 2; any other position would get a new, uncached
			// fragment.
			default:
				return new MycommentReceiveListFrag();
			}

		}
	}
}

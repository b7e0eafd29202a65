/*
 * Shows two tabbed pages of activity lists, with title-bar buttons to go back, search or create.
 * initView binds the title-bar buttons to this activity's onClick and attaches a ViewPager, fed by
 * MyAdapter, to the tab strip. The adapter builds one fragment per title and caches it in this
 * activity's fields. onClick starts the search or create screen, using the static instance as the
 * Intent context.
 */
package com.fenberix.woyaopao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.view.PagerSlidingTabStripActive;

public class ActiveListActivity extends BaseActivity implements View.OnClickListener  {
	/**私有变量*/
	private RelativeLayout titlebar_btn_back;	//标题栏返回按钮
	private PagerSlidingTabStripActive tabs;
	private ViewPager pager;
	/**
	 * Set to the newest instance in onCreate and used by onClick as the Intent context.
	 */
	public static ActiveListActivity activityInstance = null;
	private CompanyActiveFrag companyActiveFrag;
	private PersonalActiveFrag personalActiveFrag;
	private RelativeLayout titlebar_btn_right;	//标题栏发布按钮
	private RelativeLayout  titlebar_btn_right2; //标题栏搜索按钮
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		activityInstance = this;
		setContentView(R.layout.activity_activelistnew);
		initView();	
	}
	/**
	 * The order sets tab positions: index 0 maps to CompanyActiveFrag and index 1 to
	 * PersonalActiveFrag in getItem, and the length sets the page count.
	 */
	private String[] titles = new String[]{"企业","个人"};
	private void initView(){
		// 返回
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		// 发布
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		
		
		tabs = (PagerSlidingTabStripActive) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 is above the two pages, so both fragments stay alive while swiping.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));
		// Two transparent entries, matching the two titles.
		int[] tabBackgroundResId = new int[]{R.color.transparent, R.color.transparent};
		tabs.setTabBackground(tabBackgroundResId);
		tabs.setViewPager(pager);

		// 发布
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		
		// 搜索
		titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		titlebar_btn_right2.setOnClickListener(this);
		
	}
	/**
	 * Dispatches on the clicked view's id; other ids do nothing.
	 */
	public void onClick(View v) {
		// 返回键
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
			// 搜索键
		} else if (v.getId() == R.id.titlebar_btn_right2) {
			Intent intent = new Intent(activityInstance, SearchActiveActivity.class);
			startActivity(intent);
			// 发布键
		} else if (v.getId() == R.id.titlebar_btn_right) {
			Intent intent = new Intent(activityInstance, CreateActiveActivity.class);
			startActivity(intent);
			
		} 	
	}
	
	
public class MyAdapter extends FragmentPagerAdapter {
		
		/**
		 * Keeps the passed array itself, so the titles and count follow it.
		 */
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
			Fragment fragment;
			switch (position) {
			case 0:
				 if(companyActiveFrag == null){
					 companyActiveFrag = new CompanyActiveFrag();
						}fragment = companyActiveFrag;
				break;
			case 1:
				 if(personalActiveFrag== null){
					 personalActiveFrag= new PersonalActiveFrag();
						}
				fragment = personalActiveFrag;
				break;
		
			default:
				fragment = new CompanyActiveFrag();
				break;
			}
			return fragment;
		}
		
	}


}

package com.fenberix.woyaopao.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.utils.BackHandledInterface;
import com.fenberix.woyaopao.view.BackHandledFragment;

/**
 * 主页: 首页、商城、跑步、我的 四个底部标签
 */
public class MainActivity extends BaseActivity implements BackHandledInterface,
		ShopFragment.BackListener, View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older activity being destroyed never clears a newer one.
	 */
	public static MainActivity activityInstance;
	/** 为true时回到主页即切到跑步标签(报名详情里点"开始跑步") */
	public static boolean isRun = false;

	/**
	 * Tab constants are indexes into tabs and fragments and, as strings "0" to "3", the fragment
	 * tags; keep them contiguous from 0.
	 */
	private static final int TAB_HOME = 0;
	private static final int TAB_SHOP = 1;
	private static final int TAB_RUN = 2;
	private static final int TAB_SETTING = 3;

	private TextView[] tabs = new TextView[4];
	private Fragment[] fragments = new Fragment[4];
	/**
	 * -1 means no tab has been shown yet, so showTab has nothing to hide.
	 */
	private int currentTab = -1;
	private BackHandledFragment mBackHandedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activityInstance = this;
		findViewById(R.id.btn_container_home).setOnClickListener(this);
		findViewById(R.id.btn_container_shop).setOnClickListener(this);
		findViewById(R.id.btn_container_run).setOnClickListener(this);
		findViewById(R.id.btn_container_setting).setOnClickListener(this);
		tabs[TAB_HOME] = (TextView) findViewById(R.id.btn_tab_home);
		tabs[TAB_SHOP] = (TextView) findViewById(R.id.btn_tab_shop);
		tabs[TAB_RUN] = (TextView) findViewById(R.id.btn_tab_run);
		tabs[TAB_SETTING] = (TextView) findViewById(R.id.btn_tab_setting);
		// After a restore the fragment manager re-adds the old fragments itself; finding them by
		// tag reuses them instead of adding duplicates, and hiding them all keeps tabs from
		// overlapping.
		if (savedInstanceState != null) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
				if (fragments[i] != null) {
					trx.hide(fragments[i]);
				}
			}
			trx.commit();
		}
		showTab(TAB_HOME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before switching so the jump to the run tab happens once.
		if (isRun) {
			isRun = false;
			showTab(TAB_RUN);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_container_home) {
			showTab(TAB_HOME);
		} else if (v.getId() == R.id.btn_container_shop) {
			showTab(TAB_SHOP);
		} else if (v.getId() == R.id.btn_container_run) {
			showTab(TAB_RUN);
		} else if (v.getId() == R.id.btn_container_setting) {
			showTab(TAB_SETTING);
		}
	}

	/**
	 * 切换标签: 第一次显示时添加Fragment,之后只显示/隐藏
	 */
	private void showTab(int index) {
		// Choosing the tab already shown does nothing, including no refresh.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			trx.hide(fragments[currentTab]);
			tabs[currentTab].setSelected(false);
		}
		// Read before newFragment so the refresh below runs only when the tab had been shown
		// before.
		boolean added = fragments[index] != null;
		if (!added) {
			fragments[index] = newFragment(index);
			trx.add(R.id.fragment_container, fragments[index], String.valueOf(index));
		} else {
			trx.show(fragments[index]);
		}
		trx.commit();
		tabs[index].setSelected(true);
		currentTab = index;
		// Only when the stored isLogin value parses to 1.
		if (index == TAB_SETTING && added
				&& Integer.parseInt(new SP(this).getLoginMessage().get("isLogin").toString()) == 1) {
			// 再次显示"我的"时刷新数量(首次显示由其onResume拉取)
			fragments[index].setUserVisibleHint(true);
		}
	}

	private Fragment newFragment(int index) {
		switch (index) {
		case TAB_SHOP:
			return new ShopFragment();
		case TAB_RUN:
			return new RunFragment();
		case TAB_SETTING:
			return new PersonalFragment();
		// Any other index gives the home fragment.
		default:
			return new HomeFragment();
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// The selected fragment gets the back key only while it is visible; if it is absent or
		// returns false, the default back handling runs.
		if (mBackHandedFragment == null || mBackHandedFragment.isHidden()
				|| !mBackHandedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * 离开商城: 回到首页
	 */
	@Override
	public void onBackListener() {
		showTab(TAB_HOME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}
}

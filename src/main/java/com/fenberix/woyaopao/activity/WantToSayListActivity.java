/*
 * Shows a tabbed list of runner posts whose tabs come from a server list of news types. initView
 * hides the tab row and calls getNewsType, which posts a request on a background thread and sends
 * the outcome to the handler on the main thread. For a success message, the handler rebuilds
 * newsTypes and attaches MyAdapter, which only then makes the tabs visible. MyAdapter gives each
 * of the first three positions a cached fragment whose "newstype" argument is that type's dcvalue.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.NewsType;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WantToSayListActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout titlebar_btn_back, titlebar_btn_right2;
	private TextView titlebar_title;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	public WantToSayListActivity activityInstance = null;
	private Dialog dialog;
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	private int PF = 1000;
	/**
	 * Filled only by the handler's OK branch; this same list instance is passed to MyAdapter, so
	 * the adapter sees whatever the handler last put here.
	 */
	private List<NewsType> newsTypes = new ArrayList<NewsType>();
	private LinearLayout tabsview;
	private ImageView titlebar_img;
	/**
	 * The adapter writes these three fields, so each of pages 0 to 2 is created at most once per
	 * activity instance and then reused.
	 */
	private WantToSayListFragFirst wantToSayListFragFirst;
	private WantToSayListFragSencond wantToSayListFragSencond;
	private WantToSayListFragThird wantToSayListFragThird;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_wanttosaylist);
		// Kept as the Context for the dialog, the network check and every toast in this class.
		activityInstance = this;
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		initView();
	}

	private void initView() {
		// Assigned to a static field, so the colour applies to every PagerSlidingTabStrip created
		// after this point, not just this one.
		PagerSlidingTabStrip.tabTextColor = 0xfff08200;
		tabsview = (LinearLayout) findViewById(R.id.tabsview);
		// Stays hidden until the handler has a type list to show; on a failed request the row
		// never appears.
		tabsview.setVisibility(View.GONE);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		titlebar_btn_right2.setOnClickListener(this);
		// The publish button is hidden here, so onClick's second branch only runs if something
		// makes this view visible again.
		titlebar_btn_right2.setVisibility(View.GONE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("跑者说");
		titlebar_img = (ImageView) findViewById(R.id.titlebar_img);
		titlebar_img.setImageResource(R.drawable.fabu);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		pager = (ViewPager) findViewById(R.id.pager);
		// With a limit of 3, a pager of up to three tabs keeps all pages attached, so switching
		// tabs does not destroy and recreate their views.
		pager.setOffscreenPageLimit(3);
		getNewsType();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.titlebar_btn_right2) {
			// 发布跑者说
			Intent intent = new Intent(this, FabuWantTosayActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Page count and titles come from the list given to the constructor, but the fragments
	 * themselves come from the activity's cache fields.
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		private List<NewsType> newsTypes;

		public MyAdapter(FragmentManager fm, List<NewsType> newsTypes) {
			super(fm);
			this.newsTypes = newsTypes;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The tab label uses dcode, while the value passed to the fragment in getItem is
			// dcvalue.
			return newsTypes.get(position).getDcode();
		}

		@Override
		public int getCount() {
			return newsTypes.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// The argument Bundle is built only on first creation; a later call returns the
				// cached fragment with its original newstype.
				if (wantToSayListFragFirst == null) {
					wantToSayListFragFirst = new WantToSayListFragFirst();
					Bundle bundle = new Bundle();
					bundle.putString("newstype", newsTypes.get(0).getDcvalue());
					wantToSayListFragFirst.setArguments(bundle);
				}
				fragment = wantToSayListFragFirst;
				break;
			case 1:
				if (wantToSayListFragSencond == null) {
					wantToSayListFragSencond = new WantToSayListFragSencond();
					Bundle bundle = new Bundle();
					bundle.putString("newstype", newsTypes.get(1).getDcvalue());
					wantToSayListFragSencond.setArguments(bundle);
				}
				fragment = wantToSayListFragSencond;
				break;
			case 2:
				if (wantToSayListFragThird == null) {
					wantToSayListFragThird = new WantToSayListFragThird();
					Bundle bundle = new Bundle();
					bundle.putString("newstype", newsTypes.get(2).getDcvalue());
					wantToSayListFragThird.setArguments(bundle);
				}
				fragment = wantToSayListFragThird;
				break;
			// A fourth or later type gets a fresh WantToSayListFragFirst with no arguments, so its
			// newstype stays "" and it is not cached.
			default:
				fragment = new WantToSayListFragFirst();
				break;
			}
			return fragment;
		}
	}

	/**
	 * 获取所有的新闻类型
	 */
	private void getNewsType() {
		// Without a network connection, no request is made and no progress dialog is shown; only a
		// toast appears.
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.showProgressDialog(dialog);
			new Thread() {
				@Override
				public void run() {
					String url = HttpManager.urlnewsType();
					System.out.println(url);
					// A null result is treated as no server response and is reported with the
					// timeout toast through FailServer.
					String result = HttpManager.doPost(url, null);
					if (result == null) {
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							// Only status "1" counts as success; any other status passes the
							// server's "msg" text on to be shown as a toast.
							if (jo.optString("status").equals("1")) {
								jo.optString("msg");
								String data = jo.getString("data");
								Message msg = new Message();
								msg.what = OK;
								msg.obj = data;
								handler.sendMessage(msg);
							} else {
								String message = jo.optString("msg");
								Message msg = new Message();
								msg.what = Fail;
								msg.obj = message;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// A malformed response body is reported as a Fail message with a fixed
							// error text instead of the server message.
							handler.obtainMessage(Fail, "解析错误").sendToTarget();
							e.printStackTrace();
						}
					}
					// Runs after the message has been sent, so the dialog is closed in the null,
					// success, error-status and parse-error paths alike.
					CommonUtils.exitProgressDialog(dialog);
				}
			}.start();
		} else {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and can touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OK:
				String returnData = msg.obj.toString();
				try {
					// Cleared before parsing, so a repeated OK rebuilds the tabs from scratch
					// rather than appending duplicates.
					newsTypes.clear();
					JSONArray ja = new JSONArray(returnData);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						NewsType newsType = new NewsType();
						newsType.setDcode(jo.optString("dcode"));
						newsType.setDcvalue(jo.optString("dcvalue"));
						newsTypes.add(newsType);
					}
					tabsview.setVisibility(View.VISIBLE);
					// The adapter is attached only after newsTypes is filled; the tab strip then
					// reads its titles from the pager.
					pager.setAdapter(new MyAdapter(getSupportFragmentManager(),
							newsTypes));
					tabs.setViewPager(pager);
					// One transparent background for each of the three cached pages.
					int[] tabBackgroundResId = new int[] {
							R.color.transparent, R.color.transparent,
							R.color.transparent };
					tabs.setTabBackground(tabBackgroundResId);

				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}

				break;
			case FailServer:
				CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
				break;
			case Fail:
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(activityInstance, returnMessage);
				break;
			}
		};
	};
}

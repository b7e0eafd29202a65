/*
 * Shows a paged list of activities waiting to start and opens a detail screen when a row is
 * tapped. onCreate builds the list and asks for page 0; pull-to-refresh and load-more also go
 * through getData after a 500 ms delay. getData picks a URL based on the stored login state and
 * runs getWillActivitylistRequest. That task posts the URL off the main thread, sorts the reply
 * into resultCode, and passes the payload to initResult. initResult rebuilds or extends the
 * actives list behind the adapter and moves CurrentPage forward.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.SignupActiveListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Active;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待开始的活动
 */
public class WaitToBeginActivelistActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private static final int Fail = 1003;
	private static final int FailServer = 1002;
	private static final int OK = 1001;
	/**
	 * Set by onPostExecute just before each initResult call and read there to pick a toast or
	 * parsing; the literals 1001, 1002 and 1003 tested in initResult equal OK, FailServer and
	 * Fail.
	 */
	private int resultCode = 1000;// 标识请求的结果
	private SP sp;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Static, so it is shared by every instance of this activity. A value of 0 means the next
	 * successful reply replaces the list, and it only advances after a full page of 10 rows.
	 */
	private static int CurrentPage = 0;// 当前的页
	private Handler mHandler;
	public WaitToBeginActivelistActivity activityInstance = null;
	private XListView listview;
	private SignupActiveListAdapter activeListAdapter;
	/** 活动列表 */
	private List<Active> actives = new ArrayList<Active>();
	private Dialog dialog;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		activityInstance = this;
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		setContentView(R.layout.activity_mylaunchactive);
		listview = (XListView) findViewById(R.id.listview);
		activeListAdapter = new SignupActiveListAdapter(activityInstance, actives);
		listview.setAdapter(activeListAdapter);
		listview.setXListViewListener(this);
		// Load-more stays off until a reply brings back a full page.
		listview.setPullLoadEnable(false);				
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);		
		titlebar_btn_back.setVisibility(View.VISIBLE);		
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("待开始的活动");
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 列表第0项是下拉刷新头
				if (arg2 > 0) {
					Intent intent = new Intent(activityInstance, SignUpActiveInfoActivity.class);
					// Rows are shifted by one, so list position 1 maps to actives index 0.
					intent.putExtra("modeid", actives.get(arg2 - 1).getActivityinfoid());// 活动id
					intent.putExtra("activityappyid", actives.get(arg2 - 1).getActivityappyid());// 报名id
					startActivity(intent);
				}
			}
		});
		getData(WHAT_DID_REFRESH);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.titlebar_btn_back:
			finish();
			break;
		}
	}

	/**
	 * 请求服务器的数据json 1为刷新 2为加载更多
	 */
	private void getData(int refreshtype) {
		// When offline, only a toast is shown and the pull animations are stopped; CurrentPage and
		// the list are left unchanged.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
			onLoad();
		} else {
			if (refreshtype == WHAT_DID_REFRESH) {// 刷新
				CurrentPage = 0;
			}
			// An isLogin value of 0 requests the list with an empty uid and no token. Otherwise
			// the stored uid is used and the token is appended as a query parameter. parseInt
			// throws NumberFormatException if the stored value is not an integer.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				getWillActivitylistRequest activitylistRequest = new getWillActivitylistRequest();
				String url = HttpManager.urlgetWillActivityList(CurrentPage, 10,
						"");
				activitylistRequest.execute(url);
				System.out.println(url);
			} else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String uid = sp.getLoginMessage().get("id").toString();
				getWillActivitylistRequest activitylistRequest = new getWillActivitylistRequest();
				String url = HttpManager.urlgetWillActivityList(CurrentPage,
						10, uid)
						+ "&oxhidetkn=" + oxhidetkn;
				activitylistRequest.execute(url);
			}
		}
	}

	/**
	 * 根据请求结果提示或解析列表数据
	 */
	private void initResult(String returnMessage, String returnData) {
		if (resultCode == 1002) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (resultCode == 1003) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (resultCode == 1001) {
			// 成功解析json 正常逻辑在这里
			try {
				// Page 0 means a refresh or the first load, so the old rows are dropped. Later
				// pages append to what is already shown.
				if (CurrentPage == 0) {
					actives.clear();
				}
				String list = new JSONObject(returnData).optString("list");
				JSONArray ja = new JSONArray(list);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jolist = ja.optJSONObject(i);
					Active active = new Active();
					active.setActivityaddress(jolist
							.optString("activityaddress"));
					active.setActivityapplyenddate(jolist
							.optString("activityapplyenddate"));
					active.setActivityapplystartdate(jolist
							.optString("activityapplystartdate"));
					active.setActivitycreatetime(jolist
							.optString("activitycreatetime"));
					active.setActivitycreator(jolist
							.optString("activitycreator"));
					active.setActivityenddate(jolist
							.optString("activityenddate"));
					active.setActivityinfoid(jolist.optString("activityinfoid"));
					// Unlike the optString calls, getString throws when activitystartdate is
					// absent, which sends the whole parse to the catch and its error toast.
					active.setActivitystartdate(jolist
							.getString("activitystartdate"));
					active.setActivitystatus(jolist.optInt("activitystatus"));
					active.setActivitytitle(jolist.optString("activitytitle"));
					active.setFile_path(jolist.optString("file_path"));
					active.setFollownum(jolist.optInt("follownum"));
					active.setFollowstatus(jolist.optInt("followstatus"));
					active.setToarea(jolist.optString("toarea"));
					active.setTocity(jolist.optString("tocity"));
					active.setToplace(jolist.optString("toplace"));
					active.setToprovince(jolist.optString("toprovince"));
					active.setEnlistnum(jolist.optInt("enlistnum"));
					active.setActivityappyid(jolist.optString("activityappyid"));					
					actives.add(active);
				}
				// With a page size of 10: a first reply of 10 rows enables load-more and sets
				// CurrentPage to 1. A later reply of 4 rows disables load-more and keeps
				// CurrentPage at 1.
				if (ja.length() < 10) {
					listview.setPullLoadEnable(false);

				} else {
					listview.setPullLoadEnable(true);
					CurrentPage = CurrentPage + 1;

				}
				onLoad();
				activeListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Both pull callbacks wait 500 ms on the main-thread handler before requesting.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_REFRESH);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_MORE);
			}
		}, 500);
	}

	/**
	 * 停止刷新和加载更多
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * 获取待开始活动列表的请求
	 */
	private class getWillActivitylistRequest extends
			AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			// The blocking dialog appears only for page 0, so load-more after the first page runs
			// without it.
			if (CurrentPage == 0) {
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String result = HttpManager.doPost(url, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null body or a body of just ERROR both count as a server failure and give the
			// timeout toast.
			if (result == null) {
				resultCode = FailServer;
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				resultCode = FailServer;
				initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.optInt("status");
					int errorcode = jo.optInt("errorcode");
					// errorcode 1 is checked before status, and initResult is not called on this
					// path, so the list stays as it was. A login error opens the login-timeout
					// dialog; any other error text is toasted.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils
									.ShowToast(activityInstance, error);
						}

					} else {
						if (status == 1) {
							resultCode = OK;
							String msg = jo.optString("msg");
							// getString throws if data is missing, so even a status of 1 without
							// data ends in the parse-error toast.
							String data = jo.getString("data");
							initResult(msg, data);
						} else {
							resultCode = Fail;
							String message = jo.optString("msg");
							initResult(message, "");
						}
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// Runs after every branch, so the pull animations stop and the dialog closes even on
			// errors.
			onLoad();
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
	}
}

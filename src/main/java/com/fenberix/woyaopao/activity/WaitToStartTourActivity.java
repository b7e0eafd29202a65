/*
 * Shows the signed-in user's paged list of races waiting to start and opens a race detail screen
 * when a row is tapped. Loading happens in onResume while the static refresh flag is true, and
 * also on pull-to-refresh or load-more. getData requires a logged-in user and runs GetlistRequest
 * with the stored uid and token. The task's reply sets resultCode, and initResult uses it to fill
 * tours, advance CurrentPage and clear refresh.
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
import com.fenberix.woyaopao.adapter.SignupTourListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Tour;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待开始的赛事
 */
public class WaitToStartTourActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private static final int Fail = 1003;
	private static final int FailServer = 1002;
	private static final int OK = 1001;
	private int resultCode = 1000;// 标识请求的结果
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Static and shared across instances. 0 makes the next successful reply replace tours; it
	 * advances by one only after a full page of 10.
	 */
	private static int CurrentPage = 0;// 当前的页
	private Handler mHandler;
	private XListView listview;

	/** 赛事列表 */
	private List<Tour> tours = new ArrayList<Tour>();
	public static WaitToStartTourActivity activityInstance = null;
	private SignupTourListAdapter signupListAdapter;
	private Dialog dialog;
	private SP sp;
	/**
	 * Because it is public static, any class can set it; when it is true, the next onResume
	 * reloads page 0.
	 */
	public static boolean refresh = true;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mylaunchactive);
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		// Reset on each create so the first onResume always loads.
		refresh = true;
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		listview = (XListView) findViewById(R.id.listview);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);		
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("待开始赛事");
		signupListAdapter = new SignupTourListAdapter(activityInstance, tours);
		listview.setAdapter(signupListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 列表第0项是下拉刷新头
				if (arg2 > 0) {
					Intent intent = new Intent(WaitToStartTourActivity.activityInstance,
							SignUpTourInfoActivity.class);
					intent.putExtra("modeid", tours.get(arg2 - 1)
							.getMatchinfoid());// 赛事ID
					intent.putExtra("matchapplyid", tours.get(arg2 - 1)
							.getMatchapplyid());// 报名ID
					intent.putExtra("type", 1);// 判断是哪种状态
					startActivity(intent);
				}
			}
		});
		listview.setXListViewListener(this);
		// Load-more starts disabled and is enabled only by a full page.
		listview.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.titlebar_btn_back:// 返回
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so this is where the first fetch happens. Later resumes
		// refetch only while refresh is still true.
		if (refresh) {
			getData(WHAT_DID_REFRESH); // 刷新进行第一页的网络提交
		}

	}

	/**
	 * 请求服务器的数据json 1为刷新 2为加载更多
	 */
	private void getData(int refreshtype) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
			onLoad();
		} else {
			if (refreshtype == WHAT_DID_REFRESH) {// 刷新
				CurrentPage = 0;
			}
			// A user who is not logged in gets the login dialog instead, and no request is sent.
			if (Integer
					.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String uid = sp.getLoginMessage().get("id").toString();
				GetlistRequest getlistRequest = new GetlistRequest();
				// Unlike the activity list, the token is passed to the URL builder rather than
				// appended here.
				String url = HttpManager.urlmatchAppWaitStart(CurrentPage,
						10, uid, oxhidetkn);
				getlistRequest.execute(url);
			}
		}
	}

	/**
	 * 根据请求结果提示或解析列表数据
	 */
	private void initResult(String returnMessage, String returnData) {
		if (resultCode == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (resultCode == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (resultCode == OK) {
			// 成功解析json 正常逻辑在这里
			try {
				// Page 0 clears the old rows before the new page is added.
				if (CurrentPage == 0) {
					tours.clear();
				}
				String jobject = new JSONObject(returnData)
						.optString("listWaitMatch");// 提取json数据数组
				JSONArray ja = new JSONArray(jobject);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jolist = ja.optJSONObject(i);
					Tour tour = new Tour();

					tour.setMatchapplyid(jolist.optString("matchapplyid"));
					tour.setMatchinfoid(jolist.optString("matchinfoid"));
					tour.setMatchname(jolist.optString("matchname"));
					tour.setMatchstarttime(jolist.optString("matchstarttime"));
					tour.setMatchstate(jolist.optInt("matchstate"));
					// The banner path is stored in the file_path field.
					tour.setFile_path(jolist.optString("pathbanner"));
					tours.add(tour);
				}
				// With a page size of 10: 10 rows on page 0 enable load-more and make CurrentPage
				// 1. A following reply of 7 rows disables it and leaves CurrentPage at 1.
				if (ja.length() < 10) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
					CurrentPage = CurrentPage + 1;
				}
				onLoad();
				signupListAdapter.notifyDataSetChanged();
				// Cleared only after a successful parse, so a failed load leaves it true and the
				// next onResume retries.
				refresh = false;
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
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
	 * 获取待开始赛事列表的请求
	 */
	private class GetlistRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			// The progress dialog appears only for page 0, not for later load-more pages.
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
			// Only null counts as a server failure here. Any other body goes to JSON parsing, so
			// non-JSON text ends in the parse-error toast.
			if (result == null) {
				resultCode = FailServer;
				initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.optInt("status");
					int errorcode = jo.optInt("errorcode");
					// errorcode 1 takes priority over status and skips initResult, so the current
					// rows and the refresh flag stay unchanged.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}

					} else {
						if (status == 1) {
							resultCode = OK;
							String msg = jo.optString("msg");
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
			// Runs after every branch, so the pull animations stop and the dialog is dismissed
			// whatever the outcome.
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

/*
 * Shows a paged list of people waiting for review on one match. Both "modeid" and "traminfoid" are
 * read from the intent, but only traminfoid goes into the request URL. getData builds the URL from
 * the stored login values, GetListRequest posts it in the background, and initCResult maps each
 * entry of the reply's "list" array to a Member in the list the adapter shows. PF passes the
 * outcome from onPostExecute to initCResult and must be set before each call. The static
 * CurrentPage is shared by all instances of this screen.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.ActiveTeamMemberListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Member;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待审核赛事成员
 */
public class WaitToVerifyTourMemberActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	// 返回结果状态
	private static final int OK = 1001;
	// 服务器故障
	private static final int FailServer = 1002;
	// 请求失败
	private static final int Fail = 1003;
	// 响应结果
	private int PF = 1000;

	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title; // 标题

	private Dialog dialog;

	private String modeid;
	private String traminfoid;

	/**
	 * The adapter holds this same list, so clearing or adding here followed by
	 * notifyDataSetChanged updates the screen.
	 */
	private List<Member> members = new ArrayList<Member>();
	/**
	 * Next page to ask for; 0 after a refresh, raised by one only when a full page of 10 arrives.
	 */
	private static int CurrentPage = 0;
	/**
	 * Given to the adapter as its mode value.
	 */
	private int modetype = 1;
	public static WaitToVerifyTourMemberActivity activityInstance = null;

	private ActiveTeamMemberListAdapter activeTeamMemberListAdapter;

	private XListView listview;

	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private SP sp;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_viewteammember);
		// Assigned before the dialog and the SP store are built, since both take activityInstance.
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		modeid = getIntent().getStringExtra("modeid");
		traminfoid = getIntent().getStringExtra("traminfoid");
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("待审核");

		listview = (XListView) findViewById(R.id.listview);

		// 列表内容
		activeTeamMemberListAdapter = new ActiveTeamMemberListAdapter(
				activityInstance, members, true, modetype);
		listview.setAdapter(activeTeamMemberListAdapter);
		// Enabled later only once a page returns 10 rows.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes back to the front the list is fetched again from page 0.
		getData(WHAT_DID_REFRESH);
	}

	/**
	 * Shows a toast and stops when there is no network. A refresh zeroes the page before the URL
	 * is made, and when the stored isLogin is 0 the login dialog is shown and no request is sent.
	 * The URL asks for 10 rows per page, the count initCResult compares against.
	 */
	private void getData(int whatDidRefresh) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					activityInstance.getString(R.string.net_error));
		} else {
			if (whatDidRefresh == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken")
						.toString();
				GetListRequest getListRequest = new GetListRequest();
				String url = HttpManager.urlmyMatchAppWaitMember(CurrentPage,
						10, uid, accesstoken, oxhidetkn, traminfoid);
				getListRequest.execute(url);
				System.out.println(url);
			}
		}
	}

	private class GetListRequest extends AsyncTask<Object, Void, String> {

		private String url;

		@Override
		protected void onPreExecute() {
			// Only a page-0 load shows the progress dialog; load-more does not.
			if (CurrentPage == 0) {
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// Executed off the UI thread; onPostExecute treats a null or "ERROR" result as a
			// server failure.
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// Sets PF before each initCResult call: FailServer for no reply or "ERROR", OK with
			// "data" when status is "1", and Fail with "msg" for any other status. An errorcode of
			// 1 does not reach initCResult; it shows the login-timeout dialog if error equals
			// HttpManager.err_Login, or else the error text.
			if (result == null) {
				PF = FailServer;
				// 数据响应
				initCResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					// 数据响应
					initCResult("", "");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String status = jo.optString("status");
						// check err token 秘钥验证是否失败
						if (jo.optInt("errorcode") == 1) {
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils
										.showLoginTimeOutDialog(activityInstance);
							} else {
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else {
							// 请求成功
							if (status.equals("1")) {
								PF = OK;
								String msg = jo.optString("msg");
								// A missing "data" key throws here and ends in the parse-error
								// toast below.
								String data = jo.getString("data");
								// 数据响应
								initCResult(msg, data);
							} else {
								PF = Fail;
								// 返回错误
								String message = jo.optString("msg");
								// 数据响应
								initCResult(message, "");
							}
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}
			// Always reached, even after an error toast, so the list indicators stop and the
			// dialog closes.
			onLoad();
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Relies on PF from the caller. On OK it reads the "list" field of the "data" object as a JSON
	 * array of applicants.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			JSONArray ja;
			try {
				String info = new JSONObject(returnData).optString("list");
				ja = new JSONArray(info);

				// Page 0 replaces the shown rows; any later page adds to them.
				if (CurrentPage == 0) {
					members.clear();
				}

				for (int i = 0; i < ja.length(); i++) {
					JSONObject jolist = ja.optJSONObject(i);
					Member member = new Member();
					member.setNickname(jolist.optString("username"));
					member.setHeadurl(jolist.optString("file_path"));
					member.setApplytime(jolist.optString("matchapplydate"));

					// 报名记录的主键id
					member.setActivityappyid(jolist
							.optString("matchapplyid"));
					// 赛事id
					member.setActivityid(jolist.optString("matchid"));
					// 成员id
					member.setMemberid(jolist.optString("uid"));
					member.setUname(jolist.optString("username"));
					// 待审核成员
					member.setTeammembertype(1);
					members.add(member);
				}

				// Fewer than 10 rows ends paging. For example, page 0 with 10 rows sets
				// CurrentPage to 1 and enables load-more; page 1 with 3 rows keeps CurrentPage at
				// 1 and disables it.
				if (ja.length() < 10) {
					listview.setPullLoadEnable(false);
				} else {
					CurrentPage += 1;
					listview.setPullLoadEnable(true);
				}
				onLoad();
				// 设置列表list
				activeTeamMemberListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Defers the reload by 500 ms on the Handler created in onCreate.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_REFRESH);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// Also deferred by 500 ms, but keeps CurrentPage so the following page is fetched.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_MORE);
			}
		}, 500);
	}

	/**
	 * Ends both list animations and sets the refresh-time label.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}

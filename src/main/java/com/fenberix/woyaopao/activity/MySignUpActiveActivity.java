/*
 * Shows the signed-in user's activity sign-ups as a paged pull-to-refresh list and opens a detail
 * screen for a tapped row. getData checks the network and login state, then builds a URL for page
 * CurrentPage with 10 rows and the stored token, and runs GetlistRequest. Its onPostExecute sets
 * resultState and passes the reply's data object to initResult, which turns activitylist into
 * Active objects in actives. The adapter holds that same list, so after each parse only
 * notifyDataSetChanged is needed.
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
 * 报名的活动列表
 */
public class MySignUpActiveActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Result codes that GetlistRequest.onPostExecute writes to resultState just before initResult
	 * reads it; the starting value 1000 matches none of them.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;


	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private XListView listview;
	private SignupActiveListAdapter signupListAdapter;
	public static MySignUpActiveActivity activityInstance = null;
	/**
	 * Zero-based page index sent to the server. It is static, so every instance of this activity
	 * shares it. A refresh sets it to 0, and initResult increments it only after a page of at
	 * least 10 rows.
	 */
	private static int CurrentPage = 0;
	private int resultState = 1000;
	private Dialog dialog;
	private SP sp;
	private List<Active> actives = new ArrayList<Active>();
	/**
	 * onResume reloads only while this is true. onCreate sets it true and a successful parse sets
	 * it false, so returning to the screen keeps the loaded list unless the flag is set true
	 * again.
	 */
	public static boolean isRefreshlist=true;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylaunchactive);
		activityInstance = this;
		mHandler=new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		isRefreshlist=true;
		initView();
	}

	private void initView() {
		listview = (XListView) findViewById(R.id.listview);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("报名的活动");
		signupListAdapter = new SignupActiveListAdapter(activityInstance, actives);
		listview.setAdapter(signupListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions are offset by one because position 0 is not a data row, so
				// position 3 opens actives.get(2).
				if(position>0){
					String activityappyid=actives.get(position-1).getActivityappyid();
					Intent intent = new Intent(activityInstance, SignUpActiveInfoActivity.class);
					intent.putExtra("modeid", actives.get(position - 1).getActivityinfoid());
					intent.putExtra("activityappyid", activityappyid);
					startActivity(intent);
				}
			}
		});
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(false);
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

	@Override
	protected void onResume() {
		super.onResume();
		if(isRefreshlist){
			getData(WHAT_DID_REFRESH);
		}	
	}
	
	private void getData(int type) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			// No request will run, so onLoad is what stops the pull animation that triggered this
			// call.
			onLoad();
		} else {
			if (type == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}
			// isLogin is parsed as an int; 0 shows the login dialog instead of sending a request.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
				onLoad();
			}else{
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String uid=sp.getLoginMessage().get("id").toString();
				GetlistRequest getlistRequest = new GetlistRequest();
				String url = HttpManager.urlapplyactivitylist(CurrentPage, 10,uid)+"&oxhidetkn="+oxhidetkn;
				getlistRequest.execute(url);
			}
		}
	}

	private void initResult(String returnMessage, String returnData) {
		if (resultState == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (resultState == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (resultState == OK) {
			try {
				// Page 0 means a first load or refresh, so old rows are dropped; later pages are
				// appended.
				if (CurrentPage == 0) {
					actives.clear();
				}
				JSONObject jdata = new JSONObject(returnData);
				String list = jdata.optString("activitylist");
				JSONArray ja = new JSONArray(list);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jolist = ja.optJSONObject(i);
					Active active = new Active();
					active.setActivityaddress(jolist.optString("activityaddress"));
					active.setActivityapplyenddate(jolist.optString("activityapplyenddate"));
					active.setActivityapplystartdate(jolist.optString("activityapplystartdate"));
					active.setActivitycreatetime(jolist.optString("activitycreatetime"));
					active.setActivitycreator(jolist.optString("activitycreator"));
					active.setActivityenddate(jolist.optString("activityenddate"));
					active.setActivityinfoid(jolist.optString("activityinfoid"));
					// Unlike the optString calls, getString throws when activitystartdate is
					// missing. The parse error toast is then shown, and rows added before that one
					// stay in actives.
					active.setActivitystartdate(jolist.getString("activitystartdate"));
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
					actives.add(active); // 活动所有信息
				}

				// A page shorter than 10 rows is the last one. With 7 rows, load-more is turned
				// off and CurrentPage stays as it is. With 10 rows, load-more is turned on and
				// CurrentPage moves from 0 to 1 for the next onLoadMore.
				if (ja.length() < 10) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
					CurrentPage++;
				}
				isRefreshlist=false;
				onLoad();
				signupListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}

	}

	private class GetlistRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			// The blocking dialog appears only while nothing is listed; a refresh over existing
			// rows relies on the list's own header.
			if (actives.isEmpty()) {
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both a null reply and the literal reply ERROR count as FailServer.
			if (result == null) {
				resultState = FailServer;
				initResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					resultState = FailServer;
					initResult("", "");
				} else {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						int status = jo.optInt("status"); // 状态
						int errorcode = jo.optInt("errorcode");
						// errorcode 1 takes priority over status. It shows a login-timeout dialog
						// or a toast and skips initResult, so the list and CurrentPage stay
						// unchanged.
						if (errorcode == 1) {
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							}else{
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else {
							if (status == 1) {
								resultState = OK;
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								initResult(msg, data);
							} else {
								resultState = Fail;
								String message = jo.optString("msg"); // 服务端返回错误信息
								initResult(message, "");
							}
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}

				}
			}
			// Every path reaches this point, including the JSON error paths, so the indicators
			// stop and the dialog closes whatever the reply.
			onLoad();
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	// 刷新的
	@Override
	public void onRefresh() {
		// mHandler was created in onCreate, so getData runs 500 ms later on the main thread, where
		// AsyncTask.execute must be called.
		mHandler.postDelayed(new Runnable() {
			public void run() {
                getData(WHAT_DID_REFRESH);
            }
        }, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
                getData(WHAT_DID_MORE);
            }
        }, 500);
	}
	/**
	 * Ends both list animations and resets the refresh-time label. On success it runs twice,
	 * because both initResult and onPostExecute call it.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}

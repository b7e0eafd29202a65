/*
 * Shows the signed-in user's match sign-ups as a paged pull-to-refresh list and opens
 * SignUpTourInfoActivity with type 2 for a tapped row. getData checks the network and login state
 * and requests page CurrentPage of 10 rows. GetlistRequest posts that request off the main thread,
 * then sets resultState and hands the reply's data object to initResult. initResult turns
 * listMyMatch into Tour objects in tours, the list the adapter also holds.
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
 * 我的赛事列表
 */
public class MySignUpTourActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Written by onPostExecute right before initResult branches on resultState; the initial 1000
	 * matches no branch.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private XListView listview;
	private SignupTourListAdapter signupListAdapter;
	public static MySignUpTourActivity activityInstance = null;
	/**
	 * Static page index shared by every instance of this activity. It is reset to 0 by a refresh
	 * and advanced only after a full page of 10 rows.
	 */
	private static int CurrentPage = 0;
	private int resultState = 1000;
	private Dialog dialog;
	private SP sp;
	private List<Tour> tours = new ArrayList<Tour>();
	/**
	 * onResume reloads only while this is true, and a successful parse sets it false, so a plain
	 * return to the screen keeps the current list.
	 */
	public static boolean refresh=true;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylaunchactive);
		activityInstance = this;
		mHandler=new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		refresh=true;
		initView();
	}

	private void initView() {
		listview = (XListView) findViewById(R.id.listview);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的赛事");
		signupListAdapter = new SignupTourListAdapter(activityInstance, tours);
		listview.setAdapter(signupListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not a data row, so position 2 opens tours.get(1).
				if(position>0){
					Intent intent = new Intent(activityInstance, SignUpTourInfoActivity.class);
					intent.putExtra("modeid", tours.get(position - 1).getMatchinfoid());
					intent.putExtra("matchapplyid", tours.get(position - 1).getMatchapplyid());
					intent.putExtra("type", 2);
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
		if(refresh){
			getData(WHAT_DID_REFRESH);
		}	
	}
	
	private void getData(int type) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			onLoad();
		} else {
			if (type == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}
			// A stored isLogin of 0 shows the login dialog; the pull animation is stopped because
			// no request will run.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
				onLoad();
			}else{
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String uid=sp.getLoginMessage().get("id").toString();
				GetlistRequest getlistRequest = new GetlistRequest();
				// The token is passed to the URL builder as an argument, and the page size is
				// fixed at 10.
				String url = HttpManager.urlmatchAppMyMatch(CurrentPage, 10, uid, oxhidetkn);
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
				// CurrentPage 0 means a first load or refresh, so existing rows are replaced;
				// other pages are appended.
				if (CurrentPage == 0) {
					tours.clear();
				}
				JSONObject jdata = new JSONObject(returnData);
				String list = jdata.optString("listMyMatch");
				JSONArray ja = new JSONArray(list);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jolist = ja.optJSONObject(i);
					Tour tour=new Tour();
					tour.setMatchapplyid(jolist.optString("matchapplyid"));
					tour.setMatchinfoid(jolist.optString("matchinfoid"));
					tour.setMatchname(jolist.optString("matchname"));
					tour.setMatchstarttime(jolist.optString("matchstarttime"));
					tour.setMatchstate(jolist.optInt("matchstate"));
					// The banner path from pathbanner is stored as the tour's file path.
					tour.setFile_path(jolist.optString("pathbanner"));
					tours.add(tour);
				}

				// Fewer than 10 rows ends paging. A full page of 10 moves CurrentPage from 1 to 2,
				// and the next onLoadMore asks for page 2.
				if (ja.length() < 10) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
					CurrentPage++;
				}
				onLoad();
				signupListAdapter.notifyDataSetChanged();
				refresh=false;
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
			// The dialog is keyed on the page index, so it is shown on every first load and
			// refresh, even when rows are already listed.
			if (CurrentPage == 0) {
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
			// Only a null reply counts as FailServer; any other text goes to the JSON parser.
			if (result == null) {
				resultState = FailServer;
				initResult("", "");
			} else {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					int status = jo.optInt("status"); // 状态
					int errorcode = jo.optInt("errorcode");
					// errorcode 1 is checked before status. It shows a login-timeout dialog or a
					// toast without calling initResult, so tours is left unchanged.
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
							// getString throws when data is absent, which leads to the parse error
							// toast instead of initResult.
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
			// Every reply path reaches this point, so the list indicators stop and the dialog is
			// dismissed.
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
		// The 500 ms post runs getData on the main thread, because the handler was made there in
		// onCreate.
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
	 * Stops both XListView animations and resets the refresh-time label. It is called from
	 * initResult and again from onPostExecute.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}

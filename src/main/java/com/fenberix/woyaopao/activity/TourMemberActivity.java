/*
 * Shows one page at a time of an event team's members, with a header describing the team. onCreate
 * reads the team id from the intent and builds the views, then getData checks the network and
 * login state and starts a GetListRequest that posts the paged URL. Its onPostExecute records the
 * outcome in resultCode and hands the reply to initCResult, which fills members and the header and
 * refreshes the adapter. Pull-to-refresh and load-more both reach getData after a 500 ms delay.
 * CurrentPage is static, so all instances of the class share it, and a refresh resets it to 0.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.ActiveTeamMemberListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Member;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;
import com.fenberix.woyaopao.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourMemberActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Set in onCreate and used as the Context for the dialog, toasts, SP and the adapter.
	 */
	public static TourMemberActivity activityInstance = null;

	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	
	/**
	 * Zero-based page index sent with each request. initCResult advances it only after a full
	 * page, and onPreExecute shows the progress dialog only while it is 0.
	 */
	private static int CurrentPage = 0;
	
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private XListView listview;
	private LinearLayout head_layout;
	private CircularImage myteamhead;
	private TextView teamnametv;
	private TextView teaminfo;
	private BitmapUtils bitmapUtils;

	private List<Member> members = new ArrayList<Member>();
	private ActiveTeamMemberListAdapter activeTeamMemberListAdapter;

	private Dialog dialog;
	private Handler mHandler;
	private String traminfoid;
	private String modeid;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	/**
	 * onPostExecute sets this before each initCResult call, and initCResult branches on it. The
	 * starting value 1000 matches none of the three outcome codes.
	 */
	private int resultCode = 1000;
	private SP sp;
	/**
	 * Passed to the adapter constructor. Nothing here changes it, so it stays 1.
	 */
	private int modetype = 1;
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_viewteammember);
		activityInstance = this;

		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		modeid = getIntent().getStringExtra("modeid");
		traminfoid = getIntent().getStringExtra("traminfoid");
		bitmapUtils = new BitmapUtils(activityInstance);
		initView();
	}

	private void initView() {

		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("赛事团队成员");

		listview = (XListView) findViewById(R.id.listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.tourteam_member_head, null);
		head_layout = (LinearLayout) header.findViewById(R.id.head_layout);
		myteamhead = (CircularImage) header.findViewById(R.id.myteamhead);
		teamnametv = (TextView) header.findViewById(R.id.teamname);
		teaminfo = (TextView) header.findViewById(R.id.teaminfo);
		// The adapter is given the same members list, so changes made in initCResult show once
		// notifyDataSetChanged is called.
		activeTeamMemberListAdapter = new ActiveTeamMemberListAdapter(
				activityInstance, members, false,modetype);

		listview.addHeaderView(header);
		listview.setAdapter(activeTeamMemberListAdapter);
		// Load-more stays off until a reply brings a full page of 10.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		getData(WHAT_DID_REFRESH);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		case R.id.titlebar_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Type decides whether paging restarts at page 0. When no request is sent (no network, or not
	 * logged in), onLoad is called here, because nothing else would stop the list's refresh and
	 * load indicators.
	 */
	private void getData(int Type) {

		if (HttpManager.isNetworkAvailable(activityInstance) == false) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
			onLoad();
		} else {
			if(Type == WHAT_DID_REFRESH){
				CurrentPage = 0;
			}
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
				onLoad();
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
				GetListRequest getListRequest = new GetListRequest();
				// Asks for 10 rows per page, matching the full-page check in initCResult.
				String url = HttpManager.urlmyMatchAppAllMember(CurrentPage,10, uid, accesstoken, oxhidetkn, traminfoid);
				getListRequest.execute(url);
			}

		}

	}

	/**
	 * returnData is the reply's "data" string, holding a "list" array and an optional "team"
	 * object.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (resultCode == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if(resultCode == Fail){
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (resultCode == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String list = jo.optString("list");
				String team = jo.optString("team");
				// If "list" is absent, optString gives "" and this constructor throws. The catch
				// below then skips every update, and the onLoad in onPostExecute still closes the
				// indicators.
				JSONArray ja = new JSONArray(list);
				
				// Clearing only for page 0 lets load-more append to the rows already shown.
				if(CurrentPage == 0){
					members.clear();
				}
				
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jolist = ja.optJSONObject(i);
					Member member = new Member();
					member.setNickname(jolist.optString("username"));
					member.setUname(jolist.optString("username"));
					member.setHeadurl(jolist.optString("file_path"));
					member.setApplytime(jolist.optString("matchapplydate"));
					member.setTeammembertype(jolist.optInt("teammembertype"));
					members.add(member);
				}
				
				// For example, 10 rows on page 0 set CurrentPage to 1 and enable load-more. A
				// following reply of 4 rows turns load-more off and leaves the page at 1.
				if (ja.length() < 10) {
					listview.setPullLoadEnable(false);
				} else {
					CurrentPage++;
					listview.setPullLoadEnable(true);
				}
				
				// The header is filled only when the reply carries a team; otherwise it keeps its
				// layout state.
				if (!Util.isEmpty(team)) {
					head_layout.setVisibility(View.VISIBLE);
					JSONObject teamjo = new JSONObject(team);
					String filepath = teamjo.optString("filepath");
					String neralynumber = teamjo.optString("neralynumber");
					String teamdescription = teamjo.optString("teamdescription");
					String teamname = teamjo.optString("teamname");
					String teampersonnum = teamjo.optString("teampersonnum");
					bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.display(myteamhead,new StringBuilder(String.valueOf(HttpManager.m_serverAddress)).append(filepath).toString());
					// With teamname A, neralynumber 3 and teampersonnum 8, this reads 我的团队:A(3/8).
					teamnametv.setText(new StringBuilder("我的团队:").append(teamname)
							.append("(").append(neralynumber).append("/")
							.append(teampersonnum).append(")").toString());
					if (!Util.isEmpty(teamdescription)) {
						teaminfo.setText(new StringBuilder("团队简介:").append(
								teamdescription).toString());
					} else {
						teaminfo.setText("团队简介:暂无");
					}
				}
				
				onLoad();
				activeTeamMemberListAdapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onRefresh() {
		// The getData call runs on the main thread after 500 ms, through the Handler created in
		// onCreate.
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
	 * Stopping both states works whichever one is active. Each path that ends a load calls this.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * doInBackground posts the URL off the main thread, and onPostExecute handles the reply on the
	 * UI thread.
	 */
	private class GetListRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			if(CurrentPage == 0){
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

			// A null result and the literal text ERROR are both reported as a server timeout.
			if (result == null) {
				resultCode = FailServer;
				initCResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				resultCode = FailServer;
				initCResult("", "");
			} else {

				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					// errorcode 1 is checked before status. On this branch initCResult is not
					// called, so resultCode and the list keep their previous values.
					if (jo.optInt("errorcode") == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else if (status.equals("1")) {
						resultCode = OK;
						String msg = jo.optString("msg");
						// Unlike optString, getString throws if "data" is missing, which leads to
						// the parse-error toast.
						String data = jo.getString("data");
						initCResult(msg, data);

					} else {
						resultCode = Fail;
						String message = jo.optString("msg");
						initCResult(message, "");

					}

				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}

			// Runs on every path, including parse errors, so the list indicators and the progress
			// dialog are always closed.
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

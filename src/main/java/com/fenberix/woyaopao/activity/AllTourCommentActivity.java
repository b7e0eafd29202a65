/*
 * Shows the comments for one race (the "modeid" intent extra) in a pull-to-refresh XListView, with
 * a header of four average star ratings. onCreate binds the views and loads the first page.
 * getData builds a URL that depends on the saved login state and runs GetCommentListRequest. Its
 * onPostExecute sorts the response into the PF codes and passes it to initCResult, which fills the
 * list, advances paging and sets the stars. onRefresh and onLoadMore reach getData after a 500 ms
 * delay. CurrentPage is static, so every instance of this screen shares it.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.ActiveCommentListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveComment;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事评价
 */
public class AllTourCommentActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Result codes written to PF by onPostExecute and read by initCResult; PF starts at 1000,
	 * which matches none of them, so initCResult does nothing until a request sets it.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int PF = 1000;
	private Handler mHandler;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Zero-based page index sent with each request; getData resets it to 0 on refresh, and
	 * initCResult increments it after a full page of 10.
	 */
	private static int CurrentPage = 0;
	/**
	 * Set to false once a page parses successfully; nothing in this class sets it back to true.
	 */
	public static boolean refresh_comment_all = true;// 刷新为true
	/**
	 * Set in onCreate and used as the Context for dialogs, toasts, the adapter and SP.
	 */
	public static AllTourCommentActivity activityInstance=null;
	private TextView bujivaluetv, servicevaluetv, saidaovaluetv,
			tourzuzhivaluetv,titlebar_title;
	/**
	 * Five boxes per rating category; initCResult checks the first N of them to draw a rating of N
	 * stars.
	 */
	private CheckBox saidao_1, saidao_2, saidao_3, saidao_4, saidao_5,
			tourzuzhi_1, tourzuzhi_2, tourzuzhi_3, tourzuzhi_4, tourzuzhi_5,
			buji_1, buji_2, buji_3, buji_4, buji_5, fuwu_1, fuwu_2, fuwu_3,
			fuwu_4, fuwu_5;
	private Dialog dialog;
	private String modeid = "";
	/**
	 * Owned by this activity and handed to the adapter, which is why initCResult changes it in
	 * place and then calls notifyDataSetChanged.
	 */
	private List<ActiveComment> comments = new ArrayList<ActiveComment>();
	private ActiveCommentListAdapter activeCommentListAdapter;
	private XListView listview;
	private View addHeaderView;
	private SP sp;
	private RelativeLayout titlebar_btn_back,head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler=new Handler();
		activityInstance=this;
		dialog = new Dialog(activityInstance,
				R.style.MyDialog);
		sp = new SP(activityInstance);
		// This id is passed into both the logged-out and logged-in request URLs.
		modeid = getIntent().getStringExtra("modeid");
		setContentView(R.layout.activity_allactivecomment);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("赛事评价");
		addHeaderView=((LayoutInflater) activityInstance
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tourcomment_header2, null);
		listview = (XListView) findViewById(R.id.listview);
		activeCommentListAdapter = new ActiveCommentListAdapter(
				activityInstance, comments);
		listview.addHeaderView(addHeaderView);
		listview.setAdapter(activeCommentListAdapter);
		// Load-more stays off until a page comes back with a full 10 items.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);

		saidaovaluetv = (TextView) addHeaderView.findViewById(R.id.saidaovaluetv);
		tourzuzhivaluetv = (TextView) addHeaderView.findViewById(R.id.tourzuzhivaluetv);
		bujivaluetv = (TextView) addHeaderView.findViewById(R.id.bujivaluetv);
		servicevaluetv = (TextView) addHeaderView.findViewById(R.id.servicevaluetv);
		saidao_1 = (CheckBox) findViewById(R.id.saidao_1);
		saidao_2 = (CheckBox) findViewById(R.id.saidao_2);
		saidao_3 = (CheckBox) findViewById(R.id.saidao_3);
		saidao_4 = (CheckBox) findViewById(R.id.saidao_4);
		saidao_5 = (CheckBox) findViewById(R.id.saidao_5);
		tourzuzhi_1 = (CheckBox) findViewById(R.id.tourzuzhi_1);
		tourzuzhi_2 = (CheckBox) findViewById(R.id.tourzuzhi_2);
		tourzuzhi_3 = (CheckBox) findViewById(R.id.tourzuzhi_3);
		tourzuzhi_4 = (CheckBox) findViewById(R.id.tourzuzhi_4);
		tourzuzhi_5 = (CheckBox) findViewById(R.id.tourzuzhi_5);
		buji_1 = (CheckBox) findViewById(R.id.buji_1);
		buji_2 = (CheckBox) findViewById(R.id.buji_2);
		buji_3 = (CheckBox) findViewById(R.id.buji_3);
		buji_4 = (CheckBox) findViewById(R.id.buji_4);
		buji_5 = (CheckBox) findViewById(R.id.buji_5);
		fuwu_1 = (CheckBox) findViewById(R.id.fuwu_1);
		fuwu_2 = (CheckBox) findViewById(R.id.fuwu_2);
		fuwu_3 = (CheckBox) findViewById(R.id.fuwu_3);
		fuwu_4 = (CheckBox) findViewById(R.id.fuwu_4);
		fuwu_5 = (CheckBox) findViewById(R.id.fuwu_5);
		head = (RelativeLayout) findViewById(R.id.head);
		// The first load uses the refresh path so that CurrentPage starts at 0.
		getData(WHAT_DID_REFRESH);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:
			finish();
			break;
		}
	}

	/**************** 获取评论数据 ****************/
	private void getData(int type) {
		// With no network it shows a toast and calls onLoad to stop any refresh or load-more
		// spinner, and sends no request.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));	
			onLoad();
			return;		
		} if (type == WHAT_DID_REFRESH) {
			// Load-more keeps whatever page initCResult last advanced to.
			CurrentPage = 0;
		}
		// An isLogin of 0 uses the request with empty credentials; any other value sends the
		// stored id, accesstoken and oxhidetkn instead.
		if(Integer.parseInt(sp.getLoginMessage().get("isLogin").toString())==0){
			GetCommentListRequest commentListRequest = new GetCommentListRequest();
			// The page size of 10 must match the ja.length() == 10 check in initCResult, which
			// decides whether more pages exist.
			String url=HttpManager.ulrActivecomminfos("", "", "", modeid, CurrentPage, 10);
			commentListRequest.execute(url);
			System.out.println(url);			
		}else{
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
			GetCommentListRequest commentListRequest = new GetCommentListRequest();
			String url=HttpManager.ulrcomminfoAppAll(uid, accesstoken, oxhidetkn, modeid, CurrentPage, 10);
			commentListRequest.execute(url);
			System.out.println(url);
		}
	}

	/**
	 * Runs the POST off the main thread, then interprets the response on the main thread.
	 */
	private class GetCommentListRequest extends AsyncTask<Object, Void, String> {
		
		private String url;

		@Override
		protected void onPreExecute() {
			// The blocking dialog appears only for the first page, so loading more pages keeps the
			// list usable.
			if (CurrentPage == 0) {
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];

			// All parameters travel in the URL, so no body is passed.
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result and the literal "ERROR" are both treated as a server failure, which
			// shows the timeout toast.
			if (result == null) {
				PF = FailServer;
				initCResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initCResult("", "");
				} else {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String status = jo.optString("status");
						// errorcode 1 is checked before status. A login error opens the re-login
						// dialog, any other error is shown as a toast, and initCResult is not
						// called, so the list keeps its contents.
						int error=jo.optInt("errorcode");
						if(error==1){
							String error_msg = jo
									.optString("error");
							if(HttpManager.err_Login.equals(error_msg)){
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							}else{
								CommonUtils.ShowToast(activityInstance,
										error_msg);
							}
						}else{
							// Only status "1" counts as success; any other status shows msg
							// through initCResult's Fail branch.
							if (status.equals("1")) {
								PF = OK;
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								initCResult(msg, data);
							} else {
								PF = Fail;
								String message = jo.optString("msg");
								initCResult(message, "");
							}
						}						
					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}
			// Runs after every outcome, including parse errors, so the spinners and the dialog are
			// always cleared.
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
	 * Acts on the code stored in PF. Only OK parses returnData, which must be an object holding a
	 * commslist array and an average object.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance,
					returnMessage);
		} else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				// optString returns the nested JSON as text, which is parsed again below; a
				// missing key yields "" and makes the parse throw.
				String commslist = jo.optString("commslist");
				String average=jo.optString("average");
				// The total count is read but not used; paging relies only on the size of each
				// page.
				jo.optInt("commssize");
				JSONArray ja = new JSONArray(commslist);
				JSONObject joaverage=new JSONObject(average);
				String givenStar = joaverage.optString("givenStar");
				String organStar = joaverage.optString("organStar");
				String roadStar = joaverage.optString("roadStar");
				String serviseStar = joaverage.optString("serviseStar");
				// Page 0 replaces the list and later pages append. Example: a refresh returns 10
				// items and CurrentPage goes from 0 to 1; load-more then returns 4, the list holds
				// 14, and load-more turns off while CurrentPage stays at 1.
				if (0 == CurrentPage) {
					comments.clear();
				}
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jocomms = ja.optJSONObject(i);
					ActiveComment activeComment = new ActiveComment();
					activeComment.setAppraisecontent(jocomms
							.optString("appraisecontent"));
					activeComment.setAppraiserrname(jocomms
							.optString("appraiserrname"));
					activeComment.setAppraisetime(jocomms
							.optString("appraisetime"));
					activeComment.setCommentinfoid(jocomms
							.optString("commentinfoid"));
					activeComment.setUserheadurl(jocomms
							.optString("userheadurl"));
					activeComment.setUserid(jocomms.optString("userid"));
					comments.add(activeComment);
				}
				if (ja.length() == 10) {
					listview.setPullLoadEnable(true);
					CurrentPage++;
				} else {
					listview.setPullLoadEnable(false);
				}
				refresh_comment_all = false;
				// The header is shown once there is at least one comment; nothing here hides it
				// again.
				if (comments.size() > 0) {
					head.setVisibility(View.VISIBLE);
				}
				// The labels show the raw strings from the server, while the boxes below react
				// only to exact values.
				saidaovaluetv.setText(roadStar);
				tourzuzhivaluetv.setText(organStar);
				bujivaluetv.setText(givenStar);
				servicevaluetv.setText(serviseStar);
				// Only "1.0" to "5.0" change the boxes. For example, "3.0" checks boxes 1 to 3 and
				// clears 4 and 5. Values such as "4.5", "0.0" or "" match no branch and leave the
				// boxes as they were.
				if(("5.0").equals(roadStar)){
					saidao_1.setChecked(true);
					saidao_2.setChecked(true);
					saidao_3.setChecked(true);
					saidao_4.setChecked(true);
					saidao_5.setChecked(true);
				}else if(("4.0").equals(roadStar)){
					saidao_1.setChecked(true);
					saidao_2.setChecked(true);
					saidao_3.setChecked(true);
					saidao_4.setChecked(true);
					saidao_5.setChecked(false);
				}else if(("3.0").equals(roadStar)){
					saidao_1.setChecked(true);
					saidao_2.setChecked(true);
					saidao_3.setChecked(true);
					saidao_4.setChecked(false);
					saidao_5.setChecked(false);
				}else if(("2.0").equals(roadStar)){
					saidao_1.setChecked(true);
					saidao_2.setChecked(true);
					saidao_3.setChecked(false);
					saidao_4.setChecked(false);
					saidao_5.setChecked(false);
				}else if(("1.0").equals(roadStar)){
					saidao_1.setChecked(true);
					saidao_2.setChecked(false);
					saidao_3.setChecked(false);
					saidao_4.setChecked(false);
					saidao_5.setChecked(false);
				}
				if(("5.0").equals(organStar)){
					tourzuzhi_1.setChecked(true);
					tourzuzhi_2.setChecked(true);
					tourzuzhi_3.setChecked(true);
					tourzuzhi_4.setChecked(true);
					tourzuzhi_5.setChecked(true);
				}else if(("4.0").equals(organStar)){
					tourzuzhi_1.setChecked(true);
					tourzuzhi_2.setChecked(true);
					tourzuzhi_3.setChecked(true);
					tourzuzhi_4.setChecked(true);
					tourzuzhi_5.setChecked(false);
				}else if(("3.0").equals(organStar)){
					tourzuzhi_1.setChecked(true);
					tourzuzhi_2.setChecked(true);
					tourzuzhi_3.setChecked(true);
					tourzuzhi_4.setChecked(false);
					tourzuzhi_5.setChecked(false);
				}else if(("2.0").equals(organStar)){
					tourzuzhi_1.setChecked(true);
					tourzuzhi_2.setChecked(true);
					tourzuzhi_3.setChecked(false);
					tourzuzhi_4.setChecked(false);
					tourzuzhi_5.setChecked(false);
				}else if(("1.0").equals(organStar)){
					tourzuzhi_1.setChecked(true);
					tourzuzhi_2.setChecked(false);
					tourzuzhi_3.setChecked(false);
					tourzuzhi_4.setChecked(false);
					tourzuzhi_5.setChecked(false);
				}
				if(("5.0").equals(givenStar)){
					buji_1.setChecked(true);
					buji_2.setChecked(true);
					buji_3.setChecked(true);
					buji_4.setChecked(true);
					buji_5.setChecked(true);
				}else if(("4.0").equals(givenStar)){
					buji_1.setChecked(true);
					buji_2.setChecked(true);
					buji_3.setChecked(true);
					buji_4.setChecked(true);
					buji_5.setChecked(false);
				}else if(("3.0").equals(givenStar)){
					buji_1.setChecked(true);
					buji_2.setChecked(true);
					buji_3.setChecked(true);
					buji_4.setChecked(false);
					buji_5.setChecked(false);
				}else if(("2.0").equals(givenStar)){
					buji_1.setChecked(true);
					buji_2.setChecked(true);
					buji_3.setChecked(false);
					buji_4.setChecked(false);
					buji_5.setChecked(false);
				}else if(("1.0").equals(givenStar)){
					buji_1.setChecked(true);
					buji_2.setChecked(false);
					buji_3.setChecked(false);
					buji_4.setChecked(false);
					buji_5.setChecked(false);
				}
				if(("5.0").equals(serviseStar)){
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(true);
					fuwu_3.setChecked(true);
					fuwu_4.setChecked(true);
					fuwu_5.setChecked(true);
				}else if(("4.0").equals(serviseStar)){
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(true);
					fuwu_3.setChecked(true);
					fuwu_4.setChecked(true);
					fuwu_5.setChecked(false);
				}else if(("3.0").equals(serviseStar)){
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(true);
					fuwu_3.setChecked(true);
					fuwu_4.setChecked(false);
					fuwu_5.setChecked(false);
				}else if(("2.0").equals(serviseStar)){
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(true);
					fuwu_3.setChecked(false);
					fuwu_4.setChecked(false);
					fuwu_5.setChecked(false);
				}else if(("1.0").equals(serviseStar)){
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(false);
					fuwu_3.setChecked(false);
					fuwu_4.setChecked(false);
					fuwu_5.setChecked(false);
				}
				// The adapter is notified only after the list has changed, so new rows appear in
				// one redraw.
				onLoad();
				activeCommentListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// The Handler was created on the main thread in onCreate, so getData and the AsyncTask
		// start from the main thread after the 500 ms delay.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getData(WHAT_DID_REFRESH);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// Uses the same delay as refresh, but keeps the current page index so the next page is
		// fetched.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getData(WHAT_DID_MORE);
			}
		}, 500);
	}
	/**
	 * Stops both the pull-down and the load-more indicators, because the caller may not know which
	 * one started the request.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}

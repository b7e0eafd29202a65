/*
 * Shows a paged list of comments for the item whose id arrives as the "modeid" argument, with a
 * header showing three average star ratings. Loading starts when the fragment becomes visible with
 * an empty list, or from pull-to-refresh and load-more. getData builds an anonymous or logged-in
 * URL from the login data in SP, and GetCommentListRequest posts it. onPostExecute sorts the reply
 * into a PF code, then initCResult parses the data and updates the list, paging and star rows.
 * CurrentPage is static, so every instance of this fragment shares one page counter.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ActiveCommentFrag extends Fragment implements XListView.IXListViewListener {

	/**
	 * Request kinds for getData: refresh restarts from page 0, more keeps the current page.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private XListView listview;
	private View addHeaderView;
	private View view;
	private ActiveCommentListAdapter activeCommentListAdapter;
	/**
	 * Result codes stored in PF by onPostExecute before it calls initCResult; PF starts at 1000,
	 * which matches none of them.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int PF = 1000;
	private Dialog dialog;
	private SP sp;
	/**
	 * Reset to 0 by a refresh and raised by one after each full page of 10, so load-more asks for
	 * the next page.
	 */
	private static int CurrentPage = 0;
	private String modeid = "";
	private Handler mHandler;
	private TextView organvaluetv,typevaluetv,servicevaluetv;
	private CheckBox activetype_1,activetype_2,activetype_3,activetype_4,activetype_5;
	private CheckBox zuzhi_1,zuzhi_2,zuzhi_3,zuzhi_4,zuzhi_5;
	private CheckBox fuwu_1,fuwu_2,fuwu_3,fuwu_4,fuwu_5;
	/**
	 * The adapter is given this same list, so clearing or adding in place and then calling
	 * notifyDataSetChanged updates the view.
	 */
	private List<ActiveComment> comments = new ArrayList<ActiveComment>(); //所有的评论
	/**
	 * Public and static; this class only sets it to false after a successful parse.
	 */
	public static boolean refresh_comment_all = true;
	private RelativeLayout head;//头部
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		// Shown by the task only when page 0 is loading, and dismissed in onPostExecute.
		dialog = new Dialog(getActivity(),R.style.MyDialog);
		sp=new SP(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tournamentcomment, container,
				false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Stays "" when there are no arguments; that empty id is then sent in the URL.
			modeid = bundle.getString("modeid");
		}

		LayoutInflater inflater2 = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 返回类期对象，返回的Object，进行强制转换
		addHeaderView = inflater2.inflate(R.layout.activecomment_header2, null);
		listview = (XListView) view.findViewById(R.id.listview);
		activeCommentListAdapter = new ActiveCommentListAdapter(getActivity(),
				comments);
		listview.addHeaderView(addHeaderView);
		listview.setAdapter(activeCommentListAdapter);
		// Load-more stays off until a page comes back with exactly 10 comments.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		typevaluetv = (TextView) addHeaderView.findViewById(R.id.typevaluetv);
		organvaluetv = (TextView) addHeaderView.findViewById(R.id.organvaluetv);
		servicevaluetv = (TextView) addHeaderView.findViewById(R.id.servicevaluetv);
		
		
		// The star checkboxes and head come from the fragment layout, while the three value
		// TextViews come from the list header.
		head = (RelativeLayout) view.findViewById(R.id.head);
		activetype_1 = (CheckBox) view.findViewById(R.id.activetype_1);
		activetype_2 = (CheckBox) view.findViewById(R.id.activetype_2);
		activetype_3 = (CheckBox) view.findViewById(R.id.activetype_3);
		activetype_4 = (CheckBox) view.findViewById(R.id.activetype_4);
		activetype_5 = (CheckBox) view.findViewById(R.id.activetype_5);
		
		zuzhi_1 = (CheckBox) view.findViewById(R.id.zuzhi_1);
		zuzhi_2 = (CheckBox) view.findViewById(R.id.zuzhi_2);
		zuzhi_3 = (CheckBox) view.findViewById(R.id.zuzhi_3);
		zuzhi_4 = (CheckBox) view.findViewById(R.id.zuzhi_4);
		zuzhi_5 = (CheckBox) view.findViewById(R.id.zuzhi_5);
		
		fuwu_1 = (CheckBox) view.findViewById(R.id.fuwu_1);
		fuwu_2 = (CheckBox) view.findViewById(R.id.fuwu_2);
		fuwu_3 = (CheckBox) view.findViewById(R.id.fuwu_3);
		fuwu_4 = (CheckBox) view.findViewById(R.id.fuwu_4);
		fuwu_5 = (CheckBox) view.findViewById(R.id.fuwu_5);
		
		
		return view;

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// 当Fragment展示给用户的时候，才加载数据
		if (isVisibleToUser ) {
			// Loads only while the list is empty, so becoming visible again does not refetch
			// loaded comments.
			if (comments.size() == 0) {
				getData(WHAT_DID_REFRESH);
		}}
	}

	private void getData(int type) {

		// With no network, only a toast is shown and CurrentPage is left unchanged.
		if (!HttpManager.isNetworkAvailable(getActivity())) {
			CommonUtils.ShowToast(getActivity(), getString(R.string.net_error));
			return;
		} else {
			if(type==WHAT_DID_REFRESH){CurrentPage = 0;}
			// An "isLogin" value of 0 sends empty uid, token fields; any other value reads id,
			// accesstoken and oxhidetkn from the saved login data. The page size of 10 here must
			// match the check in initCResult.
			if(Integer.parseInt(sp.getLoginMessage().get("isLogin").toString())==0){
			GetCommentListRequest commentListRequest = new GetCommentListRequest();
			String url = "";
			url = HttpManager.ulrActivecomminfos("", "", "", modeid, CurrentPage, 10);
			commentListRequest.execute(url);
			System.out.println(url);
			}else{
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			GetCommentListRequest commentListRequest = new GetCommentListRequest();
			String url = HttpManager.ulrActivecomminfos(uid, accesstoken, oxhidetkn, modeid, CurrentPage, 10);
			commentListRequest.execute(url);
			System.out.println(url);
		}}
	}

	private class GetCommentListRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			// Skips the blocking dialog on load-more pages, when CurrentPage is already above 0.
			if(CurrentPage == 0){
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();
		}

		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// The query travels in the URL; the post body is null.
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply and a reply of "ERROR" are both treated as a server failure and give
			// the timeout toast.
			if (result == null) {
				PF = FailServer;
				initCResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initCResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");

					// errorcode 1 is checked before status. An expired login shows the login
					// dialog, and any other error shows a toast. PF is not changed here and
					// initCResult is not called.
					if (jo.optInt("errorcode") == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(getActivity());
						} else {
							CommonUtils.ShowToast(getActivity(), error);
						}
					} else if (status.equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						// getString throws if "data" is missing, which lands in the catch below
						// and shows the parse-error toast.
						String data = jo.getString("data");
						initCResult(msg, data);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initCResult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(getActivity(), "解析错误");
					e.printStackTrace();
				}
			}
			// Runs on every branch, so the list's refresh and load-more indicators and the dialog
			// always stop.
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
	 * Acts on PF. On OK it expects data with a "commslist" array and an "average" object that
	 * holds organstar, servstar and typestar. Each array element's "comms" string is parsed again
	 * as its own JSON object.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(getActivity(), "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(getActivity(), returnMessage);
		} else if (PF == OK) {
			try {
				JSONObject jo  = new JSONObject(returnData);
				String commslist = jo.optString("commslist");
				String average = jo.optString("average");
				JSONArray ja = new JSONArray(commslist);
				JSONObject joaverage = new JSONObject(average);
				String organstar = joaverage.optString("organstar");
				String servstar = joaverage.optString("servstar");
				String typestar = joaverage.optString("typestar");
				// CurrentPage is still the requested page here, because it is only raised below. A
				// refresh (page 0) therefore replaces the list instead of appending to it.
				if (CurrentPage == 0) {
					comments.clear();
				}
				for (int i = 0; i < ja.length(); i++) {
					String comms = ja.optJSONObject(i).optString("comms");
					JSONObject jocomms = new JSONObject(comms);
					ActiveComment activeComment = new ActiveComment();
					activeComment.setAppraisecontent(jocomms.optString("appraisecontent"));
					activeComment.setAppraiserrname(jocomms.optString("appraiserrname"));
					activeComment.setAppraisetime(jocomms.optString("appraisetime"));
					activeComment.setCommentinfoid(jocomms.optString("commentinfoid"));
					activeComment.setUserheadurl(jocomms.optString("userheadurl"));
					activeComment.setUserid(jocomms.optString("userid"));
					comments.add(activeComment);

				}

				// Example: a refresh returns 10 items, so load-more turns on and the page becomes
				// 1. The next load-more returns 4, so load-more turns off and the page stays 1.
				if (ja.length() == 10) {
					listview.setPullLoadEnable(true);
					CurrentPage++;

				} else {
					listview.setPullLoadEnable(false);

				}
				refresh_comment_all = false;
				
				// head is only made visible here; nothing in this class hides it again.
				if(comments.size() >0){
				head.setVisibility(View.VISIBLE);
				
				}

				typevaluetv.setText(typestar);
				organvaluetv.setText(organstar);
				servicevaluetv.setText(servstar);
				
				// The rating must exactly match "1.0" to "5.0"; "4.0", for example, checks boxes 1
				// to 4 and clears 5. Any other text, such as "4.5" or "", leaves the boxes in
				// their previous state. The two blocks below follow the same rule.
				if("5.0".equals(typestar)){
					activetype_1.setChecked(true);
					activetype_2.setChecked(true);
					activetype_3.setChecked(true);
					activetype_4.setChecked(true);
					activetype_5.setChecked(true);
				}else if("4.0".equals(typestar)){					
					activetype_1.setChecked(true);
					activetype_2.setChecked(true);
					activetype_3.setChecked(true);
					activetype_4.setChecked(true);
					activetype_5.setChecked(false);
				}else if("3.0".equals(typestar)){
					activetype_1.setChecked(true);
					activetype_2.setChecked(true);					
					activetype_3.setChecked(true);
					activetype_4.setChecked(false);
					activetype_5.setChecked(false);							
				}else if("2.0".equals(typestar)){
					activetype_1.setChecked(true);
					activetype_2.setChecked(true);					
					activetype_3.setChecked(false);	
					activetype_4.setChecked(false);
					activetype_5.setChecked(false);							
				}else if("1.0".equals(typestar)){
					activetype_1.setChecked(true);
					activetype_2.setChecked(false);					
					activetype_3.setChecked(false);
					activetype_4.setChecked(false);
					activetype_5.setChecked(false);						
				}
				
				
				
				if("5.0".equals(organstar)){
					zuzhi_1.setChecked(true);
					zuzhi_2.setChecked(true);
					zuzhi_3.setChecked(true);
					zuzhi_4.setChecked(true);
					zuzhi_5.setChecked(true);
				}else if("4.0".equals(organstar)){					
					zuzhi_1.setChecked(true);
					zuzhi_2.setChecked(true);
					zuzhi_3.setChecked(true);
					zuzhi_4.setChecked(true);
					zuzhi_5.setChecked(false);
				}else if("3.0".equals(organstar)){
					zuzhi_1.setChecked(true);
					zuzhi_2.setChecked(true);					
					zuzhi_3.setChecked(true);
					zuzhi_4.setChecked(false);
					zuzhi_5.setChecked(false);							
				}else if("2.0".equals(organstar)){
					zuzhi_1.setChecked(true);
					zuzhi_2.setChecked(true);					
					zuzhi_3.setChecked(false);	
					zuzhi_4.setChecked(false);
					zuzhi_5.setChecked(false);							
				}else if("1.0".equals(organstar)){
					zuzhi_1.setChecked(true);
					zuzhi_2.setChecked(false);					
					zuzhi_3.setChecked(false);
					zuzhi_4.setChecked(false);
					zuzhi_5.setChecked(false);						
				}
				
				
				
				if("5.0".equals(servstar)){
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(true);
					fuwu_3.setChecked(true);
					fuwu_4.setChecked(true);
					fuwu_5.setChecked(true);
				}else if("4.0".equals(servstar)){					
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(true);
					fuwu_3.setChecked(true);
					fuwu_4.setChecked(true);
					fuwu_5.setChecked(false);
				}else if("3.0".equals(servstar)){
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(true);					
					fuwu_3.setChecked(true);
					fuwu_4.setChecked(false);
					fuwu_5.setChecked(false);							
				}else if("2.0".equals(servstar)){
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(true);					
					fuwu_3.setChecked(false);	
					fuwu_4.setChecked(false);
					fuwu_5.setChecked(false);							
				}else if("1.0".equals(servstar)){
					fuwu_1.setChecked(true);
					fuwu_2.setChecked(false);					
					fuwu_3.setChecked(false);
					fuwu_4.setChecked(false);
					fuwu_5.setChecked(false);						
				}
				
				

				// onPostExecute calls onLoad again afterwards, so stopping the indicators happens
				// twice on success.
				onLoad();
				activeCommentListAdapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/*************** 刷新 *******************/
	@Override
	public void onRefresh() {

		// Waits 500 ms on the fragment's handler before starting the request.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_REFRESH);
			}
		}, 500);
	}

	/*************** 加载更多 *******************/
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
	 * Stops both the refresh and load-more indicators, whichever one started, and sets the refresh
	 * label to "刚刚".
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

}

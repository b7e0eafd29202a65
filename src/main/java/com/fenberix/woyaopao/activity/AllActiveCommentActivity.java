/*
 * Shows every comment for one activity, identified by the "modeid" intent extra, in a
 * pull-to-refresh list. Above the list sits a header with the average type, organisation and
 * service scores, each drawn as a row of five star checkboxes. getData builds the request URL from
 * the login state and the current page and starts GetCommentListRequest. Its onPostExecute sets
 * the result code PF and then calls initCResult, which parses the page and updates the list, the
 * header and the load-more state. Paging state lives in the static CurrentPage, which refresh
 * resets and a full page advances.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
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

public class AllActiveCommentActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{

	/**
	 * Zero-based page index sent with each request. Being static, it is shared by every instance
	 * of this screen and outlives the activity. getData resets it to 0 on refresh, and it only
	 * advances after a full page arrives.
	 */
	private static int CurrentPage = 0;
	public static AllActiveCommentActivity activityInstance = null;
	public static boolean refresh_comment_all = true;

	/**
	 * The result codes work out to OK = 1001, FailServer = 1002 and Fail = 1003.
	 */
	private static final int OK = 1001;
	private static final int FailServer = OK + 1;
	private static final int Fail = FailServer + 1;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	/**
	 * Result code that onPostExecute writes just before it calls initCResult. The starting value
	 * 1000 matches none of the three codes, so initCResult ignores any call made before a response
	 * has set it.
	 */
	private int PF = 1000;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private String modeid = "";
	private SP sp;
	private XListView listview;
	private Dialog dialog;
	private ActiveCommentListAdapter activeCommentListAdapter;
	/**
	 * The adapter holds this same list, so initCResult changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<ActiveComment> comments = new ArrayList<ActiveComment>();
	private Handler mHandler;

	private TextView typevaluetv,organvaluetv,servicevaluetv;
	private RelativeLayout head;
	//添加头部组件
	private View addHeaderView;
	private CheckBox activetype_1,activetype_2,activetype_3,activetype_4,activetype_5,
	zuzhi_1,zuzhi_2,zuzhi_3,zuzhi_4,zuzhi_5,
	fuwu_1,fuwu_2,fuwu_3,fuwu_4,fuwu_5;
    private TextView allcomment;
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mHandler = new Handler();
		activityInstance = this;
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		modeid = getIntent().getStringExtra("modeid");
		setContentView(R.layout.activity_allactivecomment);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("活动评价");
		
		LayoutInflater layoutInflater= (LayoutInflater) activityInstance.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the list view adopts it as a header, not as a child of
		// the layout.
		addHeaderView = layoutInflater.inflate(R.layout.activecomment_header2, null);
		
		listview = (XListView) findViewById(R.id.listview);
		activeCommentListAdapter = new ActiveCommentListAdapter(activityInstance, comments);
		// The header is added before setAdapter, the order ListView-style header support expects.
		listview.addHeaderView(addHeaderView);
		listview.setAdapter(activeCommentListAdapter);
		// Load-more stays off until a response brings back a full page of 10.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		
		typevaluetv=(TextView) addHeaderView.findViewById(R.id.typevaluetv);
		organvaluetv=(TextView) addHeaderView.findViewById(R.id.organvaluetv);
		servicevaluetv=(TextView) addHeaderView.findViewById(R.id.servicevaluetv);
		head=(RelativeLayout) addHeaderView.findViewById(R.id.head);
		
		// These are looked up on the activity, not on the header view. Each group of five shows
		// one average score as filled stars.
		activetype_1 = (CheckBox)findViewById(R.id.activetype_1);
		activetype_2 = (CheckBox)findViewById(R.id.activetype_2);
		activetype_3 = (CheckBox)findViewById(R.id.activetype_3);
		activetype_4 = (CheckBox)findViewById(R.id.activetype_4);
		activetype_5 = (CheckBox)findViewById(R.id.activetype_5);
		zuzhi_1 = (CheckBox)findViewById(R.id.zuzhi_1);
		zuzhi_2 = (CheckBox)findViewById(R.id.zuzhi_2);
		zuzhi_3 = (CheckBox)findViewById(R.id.zuzhi_3);
		zuzhi_4 = (CheckBox)findViewById(R.id.zuzhi_4);
		zuzhi_5 = (CheckBox)findViewById(R.id.zuzhi_5);
		fuwu_1 = (CheckBox)findViewById(R.id.fuwu_1);
		fuwu_2 = (CheckBox)findViewById(R.id.fuwu_2);
		fuwu_3 = (CheckBox)findViewById(R.id.fuwu_3);
		fuwu_4 = (CheckBox)findViewById(R.id.fuwu_4);
		fuwu_5 = (CheckBox)findViewById(R.id.fuwu_5);
		
		// The only automatic load. Later loads come from pull-to-refresh or load-more.
		getData(WHAT_DID_REFRESH);

	}

	public void onClick(View arg0) {
		if (arg0.getId() == R.id.titlebar_btn_back) {
			finish();
		}
	}

	/**
	 * The argument is a mode, WHAT_DID_REFRESH or WHAT_DID_MORE, not a page number. The page sent
	 * is always CurrentPage. With no network it shows a toast and calls onLoad, which ends any
	 * pull gesture that is still spinning.
	 */
	private void getData(int page) {
		if (HttpManager.isNetworkAvailable(activityInstance) == false) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			onLoad();
		}
		else {
			if (page == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}

			// The stored isLogin value must parse as an integer, and 0 means anonymous. Any other
			// value sends the user id and both tokens with the request.
			String isLogin = sp.getLoginMessage().get("isLogin").toString();
			if (Integer.parseInt(isLogin) == 0) {
				GetCommentListRequest commentListRequest = new GetCommentListRequest();
				// Anonymous requests pass empty strings for user id, access token and the other
				// token. The page size is fixed at 10, and initCResult's full-page check depends
				// on that.
				String url = HttpManager.ulrActivecomminfos("", "", "" , modeid , CurrentPage , 10);
				commentListRequest.execute(url);
				System.out.println(url);
			}
			else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
				GetCommentListRequest commentListRequest = new GetCommentListRequest();
				String url = HttpManager.ulrActivecomminfos(uid, accesstoken, oxhidetkn ,modeid, CurrentPage, 10);
				commentListRequest.execute(url);
				System.out.println(url);
			}
		}
	}

	/**
	 * 处理评论列表的请求结果
	 */
	private void initCResult(String returnMessage, String returnData) {
		// PF picks the branch. FailServer shows a fixed timeout toast. Fail shows the server's
		// message. OK parses the data.
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		}
		else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		}
		else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String commslist = jo.optString("commslist");
				String average= jo.optString("average");
				int commssize = jo.optInt("commssize");
				// "commslist" comes back as a string and is parsed again into an array. In the
				// same way, each element's "comms" field holds its own JSON object.
				JSONArray ja = new JSONArray(commslist);
				JSONObject joaverage = new JSONObject(average);
				String organstar=joaverage.optString("organstar");
				String servstar=joaverage.optString("servstar");
				String typestar=joaverage.optString("typestar");
				// Page 0 means a fresh load or a refresh, so old rows are dropped before the new
				// page is appended.
				if (CurrentPage == 0) {
					comments.clear();
				}
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jocommslist = ja.optJSONObject(i);
					String comms = jocommslist.optString("comms");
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
				// A full page suggests more may follow. For example, 10 items on page 0 enable
				// load-more and set CurrentPage to 1, which the next onLoadMore requests. Seven
				// items turn load-more off and leave the index unchanged.
				if (ja.length() == 10) {
					listview.setPullLoadEnable(true);
					CurrentPage++;
				}
				else {
					listview.setPullLoadEnable(false);
				}
				// This flag is cleared here but never read in this class.
				refresh_comment_all = false;
				// 有评论时显示头部
				if(comments.size()>0){
					head.setVisibility(View.VISIBLE);
				}
		        //设置平均评分
				typevaluetv.setText(typestar);
				organvaluetv.setText(organstar);
				servicevaluetv.setText(servstar);
				
				// Only the exact strings "1.0" to "5.0" are matched, and the first N boxes are
				// checked. For example, "4.0" checks boxes 1 to 4 and clears box 5. Any other
				// value, such as "3.5" or an empty string, leaves the boxes as they were.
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
				
				// Same mapping for the organisation score.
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
				
				// Same mapping for the service score.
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
				// This stops the refresh and load-more indicators inside the success path.
				// onPostExecute calls onLoad again on every path.
				onLoad();

				activeCommentListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Deferred 500 ms on the main-thread handler so the pull animation can show before the
		// request starts.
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
	 * Ends both pull states and sets the "last refreshed" label shown by XListView.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * 获取评论列表
	 */
	private class GetCommentListRequest extends AsyncTask<Object, Void, String> {
		/**
		 * Holds the URL this task was given, taken from the first execute argument.
		 */
		private String url;

		@Override
		protected void onPreExecute() {
			// The blocking progress dialog appears only for page 0, so load-more relies on the
			// list footer instead.
			if (CurrentPage == 0) {
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// Runs off the main thread. The whole request is carried in the URL and no body is
			// sent.
			String json = HttpManager.doPost(url, null);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result and the literal text "ERROR" are both treated as a server timeout.
			if (result == null) {
				PF = FailServer;
				initCResult("", "");
			}
			else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initCResult("", "");
			}
			else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					int errorcode = jo.optInt("errorcode");
					// errorcode 1 bypasses initCResult. A login-expired error opens the
					// login-timeout dialog, and any other error is shown as a toast.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						}
						else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					}
					else {
						if (status.equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							// Unlike optString, getString throws when "data" is missing. The catch
							// below turns that into a parse-error toast.
							String data = jo.getString("data");
							initCResult(msg, data);
						}
						else {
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
			// Runs on every outcome, including parse errors and errorcode 1, so the spinners and
			// the dialog never stay up.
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

/*
 * Lists comments on one news item, chosen by the "newsinfoid" extra, in a pull-to-refresh list
 * under a header that shows the server's total comment count. onResume reloads from page 0 while
 * the static refresh_comment_all flag is true, and a successful parse clears it. getData starts
 * GetCommentListRequest, whose onPostExecute sets PF and calls initCResult to merge the page and
 * update the load-more state. A bottom button opens AddNewsCommentActivity for this news item.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.NewsInfoCommentListAdapter;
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

public class AllNewsCommentActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	public static AllNewsCommentActivity activityInstance;
	/**
	 * Zero-based page index shared by all instances because it is static. A refresh resets it, and
	 * it advances only after a full page of 20.
	 */
	private static int CurrentPage = 0;
	/**
	 * Public and static, so any code can set it back to true to make the next onResume reload from
	 * page 0.
	 */
	public static boolean refresh_comment_all = true;
	private static final int OK = 1001;
	private static final int FailServer = OK + 1;
	private static final int Fail = FailServer + 1;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	/**
	 * Result code set by onPostExecute before it calls initCResult. The starting value 1000
	 * matches no branch there.
	 */
	private int PF = 1000;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private TextView comment_num;
	private SP sp;
	private XListView listview;
	private Dialog dialog;
	private NewsInfoCommentListAdapter commentListAdapter;
	private List<ActiveComment> comments = new ArrayList<ActiveComment>();
	private Handler mHandler;

	private Button buttombtn;
	private String newsinfoid;
	private String newstitle;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_allcomment);
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		newsinfoid = getIntent().getStringExtra("newsinfoid");
		newstitle=getIntent().getStringExtra("newstitle");
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("评论");
		comment_num = (TextView) findViewById(R.id.comment_num);
		listview = (XListView) findViewById(R.id.listview);
		commentListAdapter = new NewsInfoCommentListAdapter(activityInstance, comments, newsinfoid,newstitle);
		listview.setAdapter(commentListAdapter);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		buttombtn = (Button) findViewById(R.id.buttombtn);
		buttombtn.setOnClickListener(this);
		// Set here so the first onResume after creation performs the initial load.
		refresh_comment_all = true;
	}

	public void onClick(View arg0) {
		if (arg0.getId() == R.id.titlebar_btn_back) {
			finish();
		}
		else if (arg0.getId() == R.id.buttombtn) {
			// The news id is passed under the key "modeid", with type 3.
			Intent intent = new Intent(activityInstance, AddNewsCommentActivity.class);
			intent.putExtra("modeid", newsinfoid);
			intent.putExtra("type", 3);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only while the flag is true. Coming back after a successful load does nothing
		// unless something has set the flag again.
		if (refresh_comment_all) {
			getData(WHAT_DID_REFRESH);
		}
	}

	private void getData(int page) {
		if (HttpManager.isNetworkAvailable(activityInstance) == false) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			onLoad();
		}
		else {
			if (page == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}
			String isLogin = sp.getLoginMessage().get("isLogin").toString();
			if (Integer.parseInt(isLogin) == 0) {
				GetCommentListRequest commentListRequest = new GetCommentListRequest();
				// The page size is 20, the threshold initCResult uses to decide whether more pages
				// exist.
				String url = HttpManager.urlcommentByModeid(newsinfoid, CurrentPage, 20);
				commentListRequest.execute(url);
				System.out.println(url);
			}
			else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				GetCommentListRequest commentListRequest = new GetCommentListRequest();
				// Logged-in requests reuse the anonymous URL and append ajax=1 and the token as
				// extra query parameters.
				String url = HttpManager.urlcommentByModeid(newsinfoid, CurrentPage, 20) + "&ajax=" + 1 + "&oxhidetkn=" + oxhidetkn;
				commentListRequest.execute(url);
				System.out.println(url);
			}
		}
	}

	private void initCResult(String returnMessage, String returnData) {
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
				// Server total of comments, which can be larger than the rows loaded so far.
				int commssize = jo.optInt("commssize");
				JSONArray ja = new JSONArray(commslist);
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
				// Fewer than 20 rows means the last page. For example, 20 rows on page 0 enable
				// load-more and move CurrentPage to 1, while 12 rows disable it.
				if (ja.length() < 20) {
					listview.setPullLoadEnable(false);
				}
				else {
					listview.setPullLoadEnable(true);
					CurrentPage++;
				}
				onLoad();
				// Cleared only after a successful parse, so failed loads are retried on the next
				// onResume.
				refresh_comment_all = false;
				// 修改评论总个数
				comment_num.setText("跑友评论(" + commssize + ")");

				commentListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onRefresh() {
		// The 500 ms delay lets the pull animation show before the request starts.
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

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * 获取评论列表
	 */
	private class GetCommentListRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			// The progress dialog appears only for page 0 loads.
			if (CurrentPage == 0) {
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String json = HttpManager.doPost(url, null);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result and the text "ERROR" both go to the timeout branch.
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
					// errorcode 1 skips initCResult, so the list and the refresh flag stay
					// unchanged.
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
			// Always runs, so indicators and the dialog are dismissed even after errors.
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

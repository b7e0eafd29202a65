/*
 * Searches tournaments by keyword and lists them page by page in a pull-to-refresh list. The
 * search icon or the keyboard search action calls Search, which posts the request with the stored
 * login data on a worker thread. handler then parses the reply into tours on the main thread. The
 * public static isRefresh flag decides whether onResume runs a refresh search, and a successful
 * load clears it. Tapping a row opens the tournament details screen with its matchinfoid.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.TournamentListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Tour;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.XListView;
import com.fenberix.woyaopao.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事搜索
 */
public class SearchTourListActivity extends BaseActivity implements OnClickListener,
		IXListViewListener {

	private ImageView searchbtn;
	private EditText query;
	private XListView listview;
	private Handler mHandler;
	private TournamentListAdapter tournamentListAdapter;
	private String serchtxt;
	private SP sp;
	private Dialog dialog;
	/**
	 * Static, so it is shared across instances and can be set without a reference to this screen.
	 * onCreate and each successful load set it to false.
	 */
	public static boolean isRefresh = true;
	private RelativeLayout titlebar_btn_back;

	private final int WHAT_DID_FIRSTGET = 0;
	private final int WHAT_DID_REFRESH = 1;
	private final int WHAT_DID_MORE = 2;
	/**
	 * Zero-based index of the next page to fetch. First searches and refreshes reset it, and each
	 * full page of 10 advances it.
	 */
	private int CurrentPage = 0;
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	private int PF = 1000;

	/**
	 * Backing list passed to the adapter. It is changed only in handler on the main thread.
	 */
	private List<Tour> tours = new ArrayList<Tour>();
	public SearchTourListActivity activityInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchtourlist);
		activityInstance = this;
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		mHandler = new Handler();
		sp = new SP(activityInstance);
		isRefresh = false;
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);

		searchbtn = (ImageView) findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(this);
		listview = (XListView) findViewById(R.id.listview);
		tournamentListAdapter = new TournamentListAdapter(activityInstance,
				tours);
		listview.setAdapter(tournamentListAdapter);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(false);
		query = (EditText) findViewById(R.id.query);
		searchbtn.setImageDrawable(getResources().getDrawable(
				R.drawable.search_gray));
		// setOnClickListener makes a view clickable, so clickability is turned off afterwards to
		// keep the grey button inert until text is entered.
		searchbtn.setClickable(false);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Any non-empty text shows the orange icon and enables the button. Emptying the
				// field restores the grey, disabled state.
				if (s.length() > 0) {
					searchbtn.setImageDrawable(getResources().getDrawable(
							R.drawable.search_orange));
					searchbtn.setClickable(true);
				} else {
					searchbtn.setImageDrawable(getResources().getDrawable(
							R.drawable.search_gray));
					searchbtn.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		query.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true consumes the search action, while other editor actions fall
				// through with false. An empty query only shows a prompt.
				boolean result = false;
				// 软键盘上的搜索键
				if (actionId == 3) {
					((InputMethodManager) query.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					serchtxt = query.getText().toString();
					if (TextUtils.isEmpty(serchtxt)) {
						CommonUtils.ShowToast(activityInstance, "输入搜索内容！");
					} else {
						Search(WHAT_DID_FIRSTGET);
					}
					result = true;
				}
				return result;
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and the others are shifted by one, so position 1 opens
				// tours index 0.
				if (position > 0) {
					Intent intent = new Intent(activityInstance,
							TournamentInfoActivity.class);
					intent.putExtra("modeid",
							tours.get(position - 1).getMatchinfoid());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.searchbtn) {
			serchtxt = query.getText().toString();
			// There is no empty check here. The button is clickable only while the field holds
			// text, as set by the text watcher.
			Search(WHAT_DID_FIRSTGET);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only while isRefresh is set, and reuses serchtxt from the last search.
		if (isRefresh) {
			Search(WHAT_DID_REFRESH);
		}
	}

	/**
	 * Starts one request when a network is available. A first search or refresh resets CurrentPage
	 * to 0 so handler replaces tours, and load-more keeps the page so rows are appended. Only a
	 * first search shows the progress dialog. Without a network it shows a toast and stops the
	 * list indicators.
	 */
	private void Search(final int type) {
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			if (type != WHAT_DID_MORE) {
				CurrentPage = 0;
			}
			if (type == WHAT_DID_FIRSTGET) {
				CommonUtils.showProgressDialog(dialog);
			}
			new Thread() {
				@Override
				public void run() {
					String url = "";
					// isLogin 0 sends an empty uid, accesstoken and oxhidetkn. Otherwise all three
					// come from the stored login data. Page size is fixed at 10.
					if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
						/** 未登录 */
						url = HttpManager.urlsearchTourlist("", "", "", CurrentPage,
								10, serchtxt);
					} else {
						/** 已登录 */
						String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
						String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
						String uid = sp.getLoginMessage().get("id").toString();
						url = HttpManager.urlsearchTourlist(uid, accesstoken, oxhidetkn,
								CurrentPage, 10, serchtxt);
					}
					String str = HttpManager.doPost(url, null);
					// A null reply becomes FailServer, which shows the server-timeout toast.
					if (null == str) {
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject jo = new JSONObject(str);
							final String status = jo.optString("status");
							// Status "1" passes the data string to handler, and any other status
							// passes the server's msg text. Unparseable JSON or a missing data
							// field sends Fail with the parse-error text.
							if (status.equals("1")) {
								PF = OK;
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								Message message = new Message();
								message.what = OK;
								message.obj = data;
								handler.sendMessage(message);
							} else {
								String msg = jo.optString("msg");
								Message message = new Message();
								message.what = Fail;
								message.obj = msg;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							handler.obtainMessage(Fail, "解析错误").sendToTarget();
							e.printStackTrace();
						}
					}
					// Runs after every network outcome, closing the dialog opened by a first
					// search.
					CommonUtils.exitProgressDialog(dialog);
				}
			}.start();
		} else {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Search(WHAT_DID_REFRESH);
				// onLoad runs right after Search starts the worker thread, so the refresh header
				// stops before the reply arrives. handler calls onLoad again when the reply comes
				// in.
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Search(WHAT_DID_MORE);
			}
		}, 500);
	}

	/**
	 * Created on the main thread, so its messages run there and can update the list and adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OK:
				String returnData = msg.obj.toString();
				try {
					// Page 0 means a first search or refresh, so previous results are dropped.
					// Later pages are appended.
					if (CurrentPage == 0) {
						tours.clear();
					}
					JSONObject returnObject = new JSONObject(returnData);
					/** 第二层会要求有一项ListNew[] */
					String listNew = returnObject.optString("listNew");
					JSONArray jaListNew = new JSONArray(listNew);
					for (int i = 0; i < jaListNew.length(); i++) {
						JSONObject jolist = jaListNew.optJSONObject(i);
						Tour tour = new Tour();
						tour.setMatchname(jolist.optString("matchname"));
						tour.setMatchinfoid(jolist.optString("matchinfoid"));
						tour.setMatchstarttime(jolist.optString("matchstarttime"));
						tour.setMatchcreatertime(jolist.optString("matchcreatertime"));
						tour.setMatchscale(jolist.optString("matchscale"));
						tour.setFile_path(jolist.optString("pathbanner"));
						tour.setMatchstate(jolist.optInt("matchstate"));
						tour.setIsMyFollow(jolist.optInt("isMyFollow"));
						tour.setMatchcreaterpeople(jolist.optString("matchcreaterpeople"));
						tour.setAllnum(jolist.optInt("numtol"));
						tour.setSignupnums(jolist.optInt("num"));
						tour.setApplyremark(jolist.optInt("applyremark"));
						tour.setMatchaddress(jolist.optString("matchaddress"));
						tour.setApplystates(jolist.optInt("applystates"));
						tours.add(tour);
					}
					// Cleared on success so the next onResume does not search again.
					isRefresh = false;
					// A full page of 10 enables load-more and moves CurrentPage, for example from
					// 0 to 1. Fewer rows mean the results have ended, and load-more is turned off.
					if (jaListNew.length() < 10) {
						listview.setPullLoadEnable(false);
					} else {
						listview.setPullLoadEnable(true);
						++CurrentPage;
					}
					onLoad();
					tournamentListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
				break;
			case Fail:
					String returnMessage = msg.obj.toString();
					CommonUtils.ShowToast(activityInstance, returnMessage);
					onLoad();
				break;
			case FailServer:
					CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
					onLoad();
				break;
			}
		};
	};

	/**
	 * Stops both the refresh and the load-more indicators and sets the header time.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}

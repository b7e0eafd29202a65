/*
 * Shows the user's followed news items as a paged list, loaded from the server ten at a time with
 * mode type 3. The first load starts from setUserVisibleHint when the list is empty; after that,
 * only pull-to-refresh and load-more fetch again, since nothing here reloads on resume. getData
 * posts the request on a new thread and reports the outcome to handler as a message code. handler
 * turns the page into News objects, replaces or extends newss according to CurrentPage, and ends
 * the list's loading state. CurrentPage is read on the worker thread and changed in handler.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.WantToSayListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.News;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowNewListFrag extends Fragment implements XListView.IXListViewListener{
	
	private XListView listview;
	private Handler mHandler;
	private Dialog dialog;
	private SP sp;
	private View view;
	private WantToSayListAdapter wantToSayListAdapter;
	/**
	 * Selects news in urlmyfollowslist, where the activity fragment uses 2.
	 */
	private int modetype = 3;
	/**
	 * FIRSTGET shows the dialog, REFRESH resets CurrentPage to 0, and MORE requests the current
	 * CurrentPage.
	 */
	private final int WHAT_DID_FIRSTGET = 0;
	private final int WHAT_DID_REFRESH = 1;
	private final int WHAT_DID_MORE = 2;
	
	/**
	 * Zero-based page index. It advances only after a page of 10 items and is reset by refresh. A
	 * value of 0 makes handler clear newss first.
	 */
	private int CurrentPage = 0;
	
	/**
	 * Outcome codes sent from the worker thread to handler.
	 */
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	
	private int PF = 1000;
	private final int FAIL_OHTER = 1004;
	
	/**
	 * Backs wantToSayListAdapter; it is changed only in handler, which then notifies the adapter.
	 */
	private List<News> newss = new ArrayList<News>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		dialog = new Dialog(getActivity(), R.style.MyDialog);
		sp = new SP(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_collectlist, container, false);
		listview = (XListView) view.findViewById(R.id.listview);
		wantToSayListAdapter = new WantToSayListAdapter(getActivity(), newss);
		listview.setAdapter(wantToSayListAdapter);
		listview.setXListViewListener(this);
		// Stays off until a full page shows there may be more.
		listview.setPullLoadEnable(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 holds no news item, so the item index is position minus one; for example,
				// position 1 opens newss.get(0).
				if (position > 0) {
					Intent intent = new Intent(getActivity(), NewsinfoActivity.class);
					intent.putExtra("newsinfoid", newss.get(position-1).getNewsinfoid());
					startActivity(intent);
				}
			}
		});
		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Loads only while the list is empty, so showing the page again does not refetch.
			if (newss.isEmpty()) {
				getData(WHAT_DID_FIRSTGET);
			}
		}
	}
	
	private void getData(final int refreshtype) {
		// No network: the user is told, and onLoad ends any pull-to-refresh or load-more in
		// progress.
		if (!HttpManager.isNetworkAvailable(getActivity())) {

			CommonUtils.ShowToast(getActivity(),
					getString(R.string.net_error));
			onLoad();
			return;
		}

		if (refreshtype == WHAT_DID_REFRESH) {
			CurrentPage = 0;
		}

		// Only the first load shows the blocking dialog.
		if (refreshtype == WHAT_DID_FIRSTGET) {
			CommonUtils.showProgressDialog(dialog);
		}

		new Thread() {
			@Override
			public void run() {
				String url = "";
				// When the stored login flag parses to 0, the request carries an empty uid and no
				// token; otherwise it carries the user id plus oxhidetkn.
				if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
						.toString()) == 0) {
					url = HttpManager.urlmyfollowslist(CurrentPage, 10, "",
							modetype);
				} else {
					String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
							.toString();
					String uid = sp.getLoginMessage().get("id").toString();

					url = HttpManager.urlmyfollowslist(CurrentPage, 10, uid,
							modetype)
							+ "&oxhidetkn=" + oxhidetkn;
				}
				String result = HttpManager.doPost(url, null);

				// A null reply becomes FailServer.
				if (result == null) {
					Message msg = new Message();
					msg.what = FailServer;
					handler.sendMessage(msg);
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						int status = jo.optInt("status");
						int errorcode = jo.optInt("errorcode");
						// errorcode 1 takes priority over status; handler checks its text for the
						// login-expired case.
						if(errorcode == 1){
							String error = jo.optString("error");
							Message msg = new Message();
							msg.what = FAIL_OHTER;
							msg.obj = error;
							handler.sendMessage(msg);
						}else if (status == 1) {
							String message = jo.optString("msg");
							// getString throws when data is absent, which lands in the catch below
							// as Fail.
							String data = jo.getString("data");
							Message msg = new Message();
							msg.what = OK;
							msg.obj = data;
							handler.sendMessage(msg);
						} else {
							String message = jo.optString("msg");
							Message msg = new Message();
							msg.what = Fail;
							msg.obj = message;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						handler.sendMessage(handler.obtainMessage(Fail,
								"\u89e3\u6790\u9519\u8bef"));
						e.printStackTrace();
					}

				}
				// Runs after every outcome, even when no dialog was shown.
				CommonUtils.exitProgressDialog(dialog);
			}
		}.start();
	}
	
	@Override
	public void onRefresh() {
		// Delays the reload by 500 ms; load-more below waits the same.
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
	 * Stops both the header and footer indicators and sets the refresh-time label.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	
	/**
	 * Created with the fragment, so handleMessage runs on the looper of the thread that created
	 * it.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:// 添加数据到列表
				try {
					String returnData = msg.obj.toString();
					// A page index of 0 means refresh or first load, so the old items are
					// replaced.
					if (CurrentPage == 0) {
						newss.clear();
					}
					JSONObject jo = new JSONObject(returnData);
					String infolist = jo.optString("newslist");
					JSONArray ja = new JSONArray(infolist);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jolist = ja.optJSONObject(i);
						News news = new News();
						news.setComcount(jolist.optInt("comcount"));
						// Items in this list are all followed ones, so the status is fixed at 1.
						news.setFollowstatus(1);
						news.setIsacess(jolist.optInt("isacess"));
						news.setNewscontent(jolist.optString("newscontent"));
						news.setNewsinfoid(jolist.optString("newsinfoid"));
						news.setNewsinfourl(jolist.optString("newsinfourl"));
						// The JSON key is newstitle, while the setter is named setNewsttitle.
						news.setNewsttitle(jolist.optString("newstitle"));
						news.setUserheadUrl(jolist.optString("userheadUrl"));
						news.setTotal(jolist.optInt("total"));
						news.setAuthor(jolist.optString("author"));
						news.setCreatetime(jolist.optString("createtime"));
						news.setViewnum(jolist.optInt("viewnum"));
						news.setRemark(jolist.optString("remark"));
						newss.add(news);
					}
					// Fewer than 10 items is the last page. For example, 10 items move the page
					// from 0 to 1 and enable load-more; 4 items disable it and leave the page as
					// it was.
					if (ja.length() < 10) {
						listview.setPullLoadEnable(false);
					} else {
						listview.setPullLoadEnable(true);
						CurrentPage++;
					}
					wantToSayListAdapter.notifyDataSetChanged();
					onLoad();
				} catch (JSONException e) {
					CommonUtils.ShowToast(getActivity(),
							"\u89e3\u6790\u9519\u8bef");
					e.printStackTrace();
				}
				break;
			case FailServer:
				CommonUtils.ShowToast(getActivity(),
						"\u670d\u52a1\u5668\u54cd\u5e94\u8d85\u65f6!");
				onLoad();
				break;
			case Fail:
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(getActivity(), returnMessage);
				onLoad();
				break;
			case FAIL_OHTER:
				String error = msg.obj.toString();
				// A login-expired error opens the timeout dialog; any other error is shown as a
				// toast.
				if (HttpManager.err_Login.equals(error)) {
					CommonUtils.showLoginTimeOutDialog(getActivity());
				} else {
					CommonUtils.ShowToast(getActivity(), error);
				}
				onLoad();
				break;
			default:
				break;
			}
		}

	};
}

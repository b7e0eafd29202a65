/*
 * Shows one news type's posts in a pull-to-refresh list that loads 10 items per page. getData
 * builds the request URL from the "newstype" argument, CurrentPage and the login data in SP, then
 * runs it on a background thread. The handler parses the reply into newss, which the list adapter
 * also displays. The fragment and the handler share CurrentPage: a refresh resets it to 0 so that
 * the handler clears the list, and each full page advances it.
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

public class WantToSayListFragFirst extends Fragment implements XListView.IXListViewListener{

	private View view;
	private XListView listview;
	private WantToSayListAdapter wantToSayListAdapter;
	private Handler mHandler;
	/**
	 * Stays "" when no arguments were set, for example for the activity's default page.
	 */
	private String newstype = "";
	private SP sp;
	private final int WHAT_DID_FIRSTGET = 0;
	private final int WHAT_DID_REFRESH = 1;
	private final int WHAT_DID_MORE = 2;
	/**
	 * Zero-based index of the next page to request. A value of 0 also tells the handler to replace
	 * the list instead of appending.
	 */
	private int CurrentPage = 0; // 加载更多的时候当前页码
	private Dialog dialog;
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	private int PF = 1000;
	private final int Fail_OTHER=1004;
	/**
	 * Handed to WantToSayListAdapter by reference, so changes here appear after
	 * notifyDataSetChanged.
	 */
	private List<News> newss = new ArrayList<News>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used only to delay refresh and load-more requests; responses go through the separate
		// handler field.
		mHandler = new Handler();
		dialog = new Dialog(getActivity(), R.style.MyDialog);
		sp = new SP(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_headlinetosay, container,
				false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			newstype = bundle.getString("newstype");
		}
		listview = (XListView) view.findViewById(R.id.listview);
		wantToSayListAdapter = new WantToSayListAdapter(getActivity(), newss);
		listview.setAdapter(wantToSayListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped, and rows are offset by one, so tapping position 3 opens
				// newss.get(2).
				if (position > 0) {
					Intent intent = new Intent(getActivity(),
							NewsinfoActivity.class);
					intent.putExtra("newsinfoid",
							newss.get(position - 1).getNewsinfoid());
					startActivity(intent);
				}
			}
		});
		// Load-more stays off until the handler receives a full page of 10.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		getData(WHAT_DID_FIRSTGET); // 进入时获取第一页的数据
		return view;
	}

	public void onRefresh() { // 下拉刷新
		// The 500 ms delay postpones the request after the pull gesture; the indicator is stopped
		// by onLoad once any response message arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_REFRESH);
			}
		}, 500);
	}

	public void onLoadMore() { // 上拉加载更多
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_MORE);
			}
		}, 500);
	}

	// 网络加载完毕后调用，停止刷新滚动条
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * @param what 0:第一次，1：刷新，2：加载更多
	 */
	private void getData(final int what) {
		if (!HttpManager.isNetworkAvailable(getActivity())) {
			CommonUtils.ShowToast(getActivity(),
					getString(R.string.net_error));
		} else {
			// Reset before the thread starts, so the handler sees page 0 and clears the old items.
			if (what == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}
			// Only the first load shows the blocking dialog; refresh and load-more rely on the
			// list's own indicators.
			if (what == WHAT_DID_FIRSTGET) {
				CommonUtils.showProgressDialog(dialog);
			}
			new Thread() {

				@Override
				public void run() {
					String url;
					// An isLogin of 0 requests anonymously with an empty uid. Any other value adds
					// the user id, ajax=1 and the stored oxhidetkn to the URL.
					if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
							.toString()) == 0) {
						url = HttpManager.urlselectNewsinfoApp(newstype, 10,
								CurrentPage, "");
					} else {
						String oxhidetkn = sp.getLoginMessage()
								.get("oxhidetkn").toString();
						String uid = sp.getLoginMessage().get("id").toString();
						url = HttpManager.urlselectNewsinfoApp(newstype, 10,
								CurrentPage, uid)
								+ "&ajax=" + 1 + "&oxhidetkn=" + oxhidetkn;
					}
					System.out.println(url);
					String result = HttpManager.doPost(url, null);
					if (result == null) {
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							String status=jo.optString("status");
							// Checked before status, so errorcode 1 is reported as Fail_OTHER even
							// when status is "1".
							if (jo.optInt("errorcode")==1){
								String error=jo.optString("error");
								Message msg = new Message();
								msg.what=Fail_OTHER;
								msg.obj=error;
								handler.sendMessage(msg);
							}else
								if (status.equals("1")) {
								jo.optString("msg");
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
							handler.obtainMessage(Fail, "解析错误").sendToTarget();
							e.printStackTrace();
						}
					}
					// Reached on every path that sends a message, after the send; the dialog is
					// closed even when it was not shown.
					CommonUtils.exitProgressDialog(dialog);
				}
			}.start();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message type, so both the refresh and load-more indicators stop even
			// on failure.
			onLoad();
			switch (msg.what) {
			case OK:
				String returnData = msg.obj.toString();
				try {
					JSONObject jo = new JSONObject(returnData);
					String infolist = jo.optString("newsinfolist");
					JSONArray ja = new JSONArray(infolist);
					// Page 0 means a first load or a refresh, so earlier items are discarded.
					// Later pages are appended.
					if (CurrentPage == 0) {
						newss.clear();
					}
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jolist = ja.optJSONObject(i);
						News news = new News();
						news.setComcount(jolist.optInt("comcount"));
						news.setFollowstatus(jolist.optInt("followstatus"));
						news.setIsacess(jolist.optInt("isacess"));
						news.setNewscontent(jolist.optString("newscontent"));
						news.setNewsinfoid(jolist.optString("newsinfoid"));
						news.setNewsinfourl(jolist.optString("newsinfourl"));
						news.setNewsttitle(jolist.optString("newstitle"));
						news.setUserheadUrl(jolist.optString("userheadUrl"));
						news.setTotal(jolist.optInt("total"));
						news.setAuthor(jolist.optString("author"));
						news.setCreatetime(jolist.optString("createtime"));
						news.setViewnum(jolist.optInt("viewnum"));
						news.setRemark(jolist.optString("remark"));
						newss.add(news);

					}
					// A short page means the list has ended. For example, 10 items enable
					// load-more and raise CurrentPage from 0 to 1, then 4 items disable load-more
					// and leave it at 1.
					if (ja.length() < 10) {
						listview.setPullLoadEnable(false);
					} else {
						listview.setPullLoadEnable(true);
						CurrentPage++;
					}
					onLoad();
					wantToSayListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case FailServer:
				CommonUtils.ShowToast(getActivity(), "服务器响应超时!");
				break;
			case Fail_OTHER:
				String error = msg.obj.toString();
				// A login-expired error opens the login-timeout dialog; any other error text is
				// shown as a toast.
				if (HttpManager.err_Login.equals(error)) {
					CommonUtils.showLoginTimeOutDialog(getActivity());
				} else {
					CommonUtils.ShowToast(getActivity(), error);
				}
				break;
			case Fail:
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(getActivity(), returnMessage);
				break;
			}

		};
	};
}

/*
 * Shows one news category as a pull-to-refresh list that is loaded page by page. The category
 * comes from the "newstype" argument. getData builds the request URL on a worker thread, checks
 * the JSON envelope and passes the outcome as a Message to the main-thread handler. That handler
 * parses the rows into newss, which the adapter also reads, and then advances CurrentPage.
 * onCreate must run before getData, because the worker uses sp and dialog.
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

public class WantToSayListFragSencond extends Fragment implements
		XListView.IXListViewListener {
	private View view;
	private Dialog dialog;// 弹出的加载提示

	private String newstype = "";
	// 获取新闻信息URl 请求代号
	private final int WHAT_DID_FIRSTGET = 0;
	private final int WHAT_DID_REFRESH = 1;
	private final int WHAT_DID_MORE = 2;
	private XListView listview;
	private WantToSayListAdapter wantToSayListAdapter;
	/**
	 * Page index sent with each request. When it is 0, the handler clears newss before adding
	 * rows, so a refresh replaces the list instead of appending to it.
	 */
	private int CurrentPage = 0; // 当前页面
	private Handler mHandler;
	/**
	 * Message.what codes the worker thread sends to handler, one for each outcome of a request.
	 */
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	private final int FAIL_OHTER = 1004;
	private int PF = 1000;

	private SP sp;
	/**
	 * The adapter is built on this same list instance, so changes the handler makes appear after
	 * notifyDataSetChanged.
	 */
	private List<News> newss = new ArrayList<News>();// 新闻集合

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
		view = inflater.inflate(R.layout.fragment_headlinetosay, container,
				false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			newstype = bundle.getString("newstype");// 新闻类型
		}

		listview = (XListView) view.findViewById(R.id.listview);
		wantToSayListAdapter = new WantToSayListAdapter(getActivity(), newss);
		listview.setAdapter(wantToSayListAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are shifted by one: position 0 opens nothing, and position n maps to
				// newss[n-1].
				if (position > 0) {
					Intent intent = new Intent(getActivity(),
							NewsinfoActivity.class);
					intent.putExtra("newsinfoid",
							newss.get(position - 1).getNewsinfoid());
					startActivity(intent);
				}
			}
		});

		listview.setPullLoadEnable(false);// 刚开始没有数据 没有必要设置允许显示
		listview.setXListViewListener(this);
		return view;
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// The 500 ms delay runs on the thread that created mHandler in onCreate, so getData starts
		// there rather than inside the listener callback.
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

	// 停止上拉下拉
	private void onLoad() {
		// Closes both the refresh and the load-more indicators; each outcome the handler receives
		// ends with this call.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	// fragment布局是否可见状态 控制加载
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Data is fetched only the first time the page becomes visible while empty; later
			// visibility changes keep the rows already loaded.
			if (newss.isEmpty()) {
				getData(WHAT_DID_FIRSTGET);
			}
		}
	}

	private void getData(final int type) {

		if (!HttpManager.isNetworkAvailable(getActivity())) {
			CommonUtils.ShowToast(getActivity(), getString(R.string.net_error));
		} else {
			if (type == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}
			if (type == WHAT_DID_FIRSTGET) {
				CommonUtils.showProgressDialog(dialog);
			}
			new Thread() {
				public void run() {
					String url = "";

					// isLogin must hold an integer string, or parseInt throws on this worker
					// thread. A value of 0 sends an anonymous request with an empty uid; any other
					// value adds the uid, ajax=1 and the stored token.
					int len = Integer.parseInt(sp.getLoginMessage()
							.get("isLogin").toString());
					if (len == 0) {// 未登陆
						url = HttpManager.urlselectNewsinfoApp(newstype, 10,
								CurrentPage, "");
					} else {// 登陆
						String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
								.toString();
						String uid = sp.getLoginMessage().get("id").toString();
						url = HttpManager.urlselectNewsinfoApp(newstype, 10,
								CurrentPage, uid)
								+ "&ajax=1&oxhidetkn=" + oxhidetkn;
					}
					System.out.println(url);
					// A null response is reported as a server timeout.
					String result = HttpManager.doPost(url, null);
					if (result == null) {
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);

					} else {
						try {
							JSONObject jo = new JSONObject(result);
							String status = jo.optString("status");
							int errorcode = jo.optInt("errorcode");
							// errorcode 1 is checked before status. Only when status is "1" is the
							// "data" string forwarded; any other status sends the server's "msg"
							// as the toast text.
							if (errorcode == 1) {
								String error = jo.optString("error");
								Message msg = new Message();
								msg.what = FAIL_OHTER;
								msg.obj = error;
								handler.sendMessage(msg);
							} else {
								if (status.equals("1")) {
									String returnStatus = jo.optString("msg");
									String returnData = jo.getString("data");
									Message msg = new Message();
									msg.what = OK;
									msg.obj = returnData;
									handler.sendMessage(msg);
								} else {
									String returnMessage = jo.optString("msg");
									Message msg = new Message();
									msg.what = Fail;
									msg.obj = returnMessage;
									handler.sendMessage(msg);
								}
							}
						} catch (JSONException e) {

							// A malformed response becomes a Fail message with a fixed parse-error
							// text.
							handler.obtainMessage(Fail, "解析错误").sendToTarget();
							e.printStackTrace();
						}
					}
					// Reached after every network outcome, so the dialog opened for a first load
					// is closed whether the request succeeded or failed.
					CommonUtils.exitProgressDialog(dialog);
				};
			}.start();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage runs its list and toast work there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:// 获取数据成功
				String returnData = msg.obj.toString();
				JSONObject jodata;
				try {
					// "data" must be a JSON object whose "newsinfolist" holds an array. If parsing
					// fails, the exception is only printed and the list is left unchanged.
					jodata = new JSONObject(returnData);
					String infolist = jodata.optString("newsinfolist");
					JSONArray ja = new JSONArray(infolist);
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
					// Load-more is enabled only after a full page of 10 rows, but the page
					// advances whenever any rows arrive. For example, 10 rows at page 0 move to
					// page 1 with load-more on; then 4 rows move to page 2 with load-more off.
					listview.setPullLoadEnable(ja.length() >= 10);
					if (ja.length() != 0) {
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
				onLoad();
				break;
			case Fail:
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(getActivity(), returnMessage);
				onLoad();
				break;
			case FAIL_OHTER:
				String error = msg.obj.toString();
				// An error equal to HttpManager.err_Login opens the login-timeout dialog; any
				// other error text is shown as a toast.
				if (HttpManager.err_Login.equals(error)) {
					CommonUtils.showLoginTimeOutDialog(getActivity());
				} else {
					CommonUtils.ShowToast(getActivity(),error);
				}
				onLoad();
				break;
			}
		}
	};
}

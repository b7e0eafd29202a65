/*
 * Shows a paged list of the tournaments the user follows. onCreateView binds an XListView to an
 * adapter over the shared tours list and starts the first load. getData builds the request URL and
 * posts it on a new thread. That thread reduces the JSON reply to a message code and sends it to
 * handler. handler, running where the fragment was created, turns matchlist into Tour rows,
 * replaces or appends them, and updates paging. Pull-to-refresh and load-more reach getData after
 * a 500 ms delay through mHandler. CurrentPage is read by the worker thread and written by
 * handler, so each reply decides which page is requested next.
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
import com.fenberix.woyaopao.adapter.TournamentListAdapter;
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

public class MyFollowTourListFrag extends Fragment implements XListView.IXListViewListener {
    private Dialog dialog;
	private Handler mHandler;
	private XListView listview;
	private TournamentListAdapter tournamentListAdapter;

	private SP sp;
	private View view;
	/**
	 * Passed unchanged as the last argument of urlmyfollowslist; nothing in this class changes it
	 * from 1.
	 */
	private int modetype = 1;
	private final int WHAT_DID_FIRSTGET = 0;
	private final int WHAT_DID_REFRESH = 1;
	private final int WHAT_DID_MORE = 2;
	/**
	 * Zero-based page index. It is reset to 0 on refresh and advanced only after a full page of 10
	 * rows. A value of 0 when a reply arrives also means the old rows are dropped.
	 */
	private int CurrentPage = 0;
	/**
	 * The reply codes that handler switches on: OK carries the data string, Fail and FAIL_OHTER
	 * carry text to show, and FailServer carries nothing.
	 */
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	private int PF = 1000;
	private final int FAIL_OHTER = 1004;
	/**
	 * The adapter holds this same list, so rows are changed in place and then notifyDataSetChanged
	 * redraws them; reassigning the field would detach the adapter.
	 */
	private List<Tour> tours = new ArrayList<Tour>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used only to delay the refresh and load-more fetches.
		mHandler = new Handler();

		dialog = new Dialog(getActivity(), R.style.MyDialog);
		sp = new SP(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				com.fenberix.woyaopao.R.layout.fragment_collectlist, container,
				false);
		listview = (XListView) view
				.findViewById(com.fenberix.woyaopao.R.id.listview);
		tournamentListAdapter = new TournamentListAdapter(getActivity(), tours);
		listview.setAdapter(tournamentListAdapter);
		listview.setXListViewListener(this);
		// Load-more stays off until a reply returns a full page of 10 rows.
		listview.setPullLoadEnable(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one past the tours index (position 1 maps to tours.get(0)),
				// so position 0 is ignored.
				if (position > 0) {
					Intent intent = new Intent(getActivity(),
							TournamentInfoActivity.class);
					intent.putExtra("modeid", tours.get(position - 1)
							.getMatchinfoid());
					startActivity(intent);
				}
			}
		});
		getData(WHAT_DID_FIRSTGET);
		return view;
	}

	// get加载数据
	private void getData(int refreshtype) {
		// Without a network no request is made; onLoad only stops the list's spinners.
		if (!HttpManager.isNetworkAvailable(getActivity())) {
			CommonUtils.ShowToast(getActivity(), getString(R.string.net_error));
			onLoad();
		} else {
			if (refreshtype == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}
			// Only the first load shows the blocking dialog; refresh and load-more use the list's
			// own indicators.
			if (refreshtype == WHAT_DID_FIRSTGET) {
				CommonUtils.showProgressDialog(dialog);
			}
			new Thread() {
				public void run() {
					String url;

					// The login flag is parsed as an integer. A value of 0 requests with an empty
					// uid and no token; any other value adds the stored id and oxhidetkn.
					if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
							.toString()) == 0) {
						url = HttpManager.urlmyfollowslist(CurrentPage, 10, "",
								modetype);
					} else {
						String oxhidetkn = sp.getLoginMessage()
								.get("oxhidetkn").toString();
						String uid = sp.getLoginMessage().get("id").toString();
						url = HttpManager.urlmyfollowslist(CurrentPage, 10, uid,
								modetype) + "&oxhidetkn=" + oxhidetkn;

					}
					System.out.println(url);
					// The post runs on this worker thread; a null reply is reported as a server
					// failure.
					String result = HttpManager.doPost(url, null);
					if (result == null) {
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							// optInt yields 0 for a missing key. Because errorcode is tested
							// first, errorcode 1 wins even when status is 1, and a reply with
							// neither key goes to the Fail branch.
							int status = jo.optInt("status");
							//token失效
							int errorcode = jo.optInt("errorcode");
							if (errorcode == 1) {
								String error = jo.optString("error");
								Message msg = new Message();
								msg.what = FAIL_OHTER;
								msg.obj = error;
								handler.sendMessage(msg);
							} else if (status == 1) {
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								Message msgs = new Message();
								msgs.what = OK;
								msgs.obj = data;
								handler.sendMessage(msgs);
							} else {
								String message = jo.optString("msg");
								Message msgss = new Message();
								msgss.what = Fail;
								msgss.obj = message;
								handler.sendMessage(msgss);
							}
						} catch (JSONException e) {
							handler.sendMessage(handler.obtainMessage(Fail, "解析错误"));
							e.printStackTrace();
						}
					}
					// Runs after every outcome, including refresh and load-more, where no dialog
					// was shown.
					CommonUtils.exitProgressDialog(dialog);
				}
			}.start();
		}
	}

	/**
	 * Runs on the looper of the thread that built the fragment, so all list and view changes
	 * happen here rather than on the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				String returnData = msg.obj.toString();
				try {
					// CurrentPage is 0 only for the first page, so a refresh replaces the rows
					// while later pages are appended.
					if (CurrentPage == 0) {
						tours.clear();
					}
					String list = new JSONObject(returnData)
							.optString("matchlist");
					JSONArray ja = new JSONArray(list);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jolist = ja.optJSONObject(i);
						Tour tour = new Tour();
						tour.setMatchname(jolist.optString("matchname"));
						tour.setMatchinfoid(jolist.optString("matchinfoid"));
						tour.setMatchstarttime(jolist
								.optString("matchstarttime"));
						tour.setMatchcreatertime(jolist
								.optString("matchcreatertime"));
						tour.setMatchscale(jolist.optString("matchscale"));
						tour.setFile_path(jolist.optString("pathbanner"));

						tour.setMatchstate(jolist.optInt("matchstate"));
						tour.setIsMyFollow(1);
						tour.setMatchcreaterpeople(jolist
								.optString("matchcreaterpeople"));
						tour.setAllnum(jolist.optInt("numtol"));
						tour.setApplyremark(jolist.optInt("applyremark"));
						tour.setMatchaddress(jolist.optString("matchaddress"));
						tour.setApplystates(jolist.optInt("applystates"));
						tour.setSignupnums(jolist.optInt("num"));
						tours.add(tour);
					}
					// Example: 10 rows on page 0 turns load-more on and sets CurrentPage to 1; 7
					// rows turns it off and leaves the page unchanged.
					if (ja.length() < 10) {
						listview.setPullLoadEnable(false);
					} else {
						listview.setPullLoadEnable(true);
						CurrentPage++;
					}
					onLoad();
					tournamentListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					CommonUtils.ShowToast(getActivity(), "解析错误");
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
			// token 失败
			case FAIL_OHTER:
				String error = msg.obj.toString();
				// The error text is matched against err_Login to choose the login-timeout dialog
				// over a plain toast.
				if (HttpManager.err_Login.equals(error)) {
					CommonUtils.showLoginTimeOutDialog(getActivity());
				} else {
					CommonUtils.ShowToast(getActivity(), error);
				}
				onLoad();
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Waits 500 ms before fetching, on the main thread's queue.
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
	 * Stops both the refresh and the load-more animation whichever one started, so every result
	 * path can call it.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}

/*
 * Shows a paged, searchable list of teams for one match entry and lets the user open a reviewed
 * team or start creating a new one. Each load goes through getData, which builds a request URL
 * from the search text, the login state and a page counter, then runs GetTeamListRequest in the
 * background. Its onPostExecute sets the PF status code and hands off to initresult. That method
 * fills either the full list or the search-result list, advances the matching page counter and
 * switches load-more on or off. Pull-to-refresh and load-more come back into getData after a short
 * delay.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.TourTeamAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.TourTeam;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTourTeamActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private RelativeLayout titlebar_btn_back, titlebar_btn_right;
	private TextView titlebar_title, titlebar_text;
	private XListView listview;
	/**
	 * PF takes one of these three codes, and initresult branches on them.
	 */
	private static final int OK = 1001; // 服务器无中断
	private static final int FailServer = 1002;// 服务器中断
	private static final int Fail = 1003; // 其他原因
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private Handler mHandler;
	/**
	 * Starts at a value that matches none of the three codes, so nothing is treated as loaded
	 * before the first response.
	 */
	private int PF = 1000;
	/**
	 * Static, so the value is shared by every instance of this screen. Each refresh sets it back
	 * to 0 before the request goes out.
	 */
	private static int CurrentPage = 0;
	private static int CurrentPagefilter = 0;
	/**
	 * Holds the results of a search, while tourTeams holds the unfiltered list. The search box
	 * decides which one is filled.
	 */
	private List<TourTeam> temptourTeams = new ArrayList<TourTeam>();
	private List<TourTeam> tourTeams = new ArrayList<TourTeam>();
	public static ChooseTourTeamActivity activityInstance = null;
	private TourTeamAdapter tourTeamAdapter;
	private EditText search_et;
	private ImageView search_btn;
	private Dialog dialog;
	private SP sp;
	private RelativeLayout createteam;
	private String modeid, matchchargeid, projecttype, title;
	private int teampersonnum, tramnum, teamnumofnow;
	private LinearLayout headerview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosetourteamlist);
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		modeid = getIntent().getStringExtra("modeid");
		matchchargeid = getIntent().getStringExtra("matchchargeid");
		projecttype = getIntent().getStringExtra("projecttype");
		title = getIntent().getStringExtra("title");
		teampersonnum = getIntent().getIntExtra("teampersonnum", 0);
		tramnum = getIntent().getIntExtra("tramnum", 0);
		teamnumofnow = getIntent().getIntExtra("teamnumofnow", 0);
		initView();
		getData(WHAT_DID_REFRESH);
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("选择团队");

		listview = (XListView) findViewById(R.id.listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headview = inflater.inflate(R.layout.team_headview, null);
		createteam = (RelativeLayout) headview.findViewById(R.id.createteam);
		createteam.setOnClickListener(this);
		// The create-team entry shows only while the current team count is below the allowed
		// count. With both extras missing they default to 0, and since 0 < 0 is false the entry
		// stays hidden.
		if (teamnumofnow < tramnum) {
			createteam.setVisibility(View.VISIBLE);
		} else {
			createteam.setVisibility(View.GONE);
		}
		headerview = (LinearLayout)headview.findViewById(R.id.headerview);
		// Stays hidden until the first response shows whether there are any teams.
		headerview.setVisibility(View.GONE);
		listview.addHeaderView(headview);
		search_et = (EditText) headview.findViewById(R.id.search_et);
		search_btn = (ImageView) headview.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		tourTeamAdapter = new TourTeamAdapter(activityInstance, tourTeams,
				projecttype, title);
		listview.setAdapter(tourTeamAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0 and 1 are not team rows, because the header view added above comes
				// before the teams. Only positions from 2 onward are read as TourTeam items.
				if (position > 1) {
					TourTeam team = (TourTeam) parent.getItemAtPosition(position);
					// Only a team with status 3 opens its detail screen. Any other status shows a
					// toast saying the team is still awaiting review.
					if (team.getTeamstatus() == 3) {
						Intent intent = new Intent(activityInstance,
								TourTeamInfoActivity.class);
						intent.putExtra("modeid", modeid);
						intent.putExtra("traminfoid", team.getTraminfoid());
						intent.putExtra("teamname", team.getTeamname());
						intent.putExtra("neralynum", team.getNeralynum());
						intent.putExtra("overnum", team.getOvernum());
						intent.putExtra("file_path", team.getFile_path());
						intent.putExtra("title", title);
						intent.putExtra("matchchargeid", matchchargeid);
						intent.putExtra("projecttype", projecttype);
						startActivity(intent);
					} else {
						CommonUtils.ShowToast(activityInstance, "团队正在等待审核!");
					}
				}
			}
		});
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		search_et
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Pressing the keyboard's search action always reloads from page 0, even
						// with an empty box. In that case getData falls back to the unfiltered
						// list.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) search_et
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							getData(WHAT_DID_REFRESH);
							return true;
						}
						return false;
					}
				});
		search_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box rebinds the list that was already loaded, so the unfiltered
				// teams come back without a new request.
				if (s.length() == 0) {
					setAdapter(tourTeams);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.titlebar_btn_right) {

		} else if (v.getId() == R.id.createteam) {
			Intent intent = new Intent(activityInstance,
					CreateTeamActivity.class);
			intent.putExtra("teampersonnum", teampersonnum);
			intent.putExtra("modeid", modeid);
			intent.putExtra("title", title);
			intent.putExtra("matchchargeid", matchchargeid);
			intent.putExtra("projecttype", projecttype);
			startActivity(intent);
		} else if (v.getId() == R.id.search_btn) {
			// Unlike the keyboard action, the search icon does nothing while the box is empty.
			if (!TextUtils.isEmpty(search_et.getText())) {
				getData(WHAT_DID_REFRESH);
			}
		}
	}

	/**
	 * Builds a new adapter each time it is called. Later notifyDataSetChanged calls reach only
	 * this latest adapter, which is bound to the list passed in.
	 */
	protected void setAdapter(List<TourTeam> temptourTeams) {
		tourTeamAdapter = new TourTeamAdapter(activityInstance, temptourTeams,projecttype, title);
		listview.setAdapter(tourTeamAdapter);
	}

	private void getData(int type) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		} else {
			// An empty search box means the unfiltered list with CurrentPage. Any text means a
			// filtered query with CurrentPagefilter. A load-more keeps the counter, which
			// initresult already moved past the last full page.
			if (TextUtils.isEmpty(search_et.getText())) {
				if (type == WHAT_DID_REFRESH) {
					CurrentPage = 0;
				}
				// isLogin is parsed as an int, and 0 means logged out. A logged-out request sends
				// empty strings for the user id and token. Every request asks for 10 items per
				// page.
				int login = Integer.parseInt(sp.getLoginMessage()
						.get("isLogin").toString());
				if (login == 0) {
					GetTeamListRequest getlistRequest = new GetTeamListRequest();
					String url = HttpManager.urlmatchAppChooseTeam(CurrentPage,10,"","",modeid,matchchargeid,"");
					getlistRequest.execute(url);
					System.out.println(url);
				} else {
					String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
							.toString();
					String uid = sp.getLoginMessage().get("id").toString();
					GetTeamListRequest getlistRequest = new GetTeamListRequest();
					String url = HttpManager.urlmatchAppChooseTeam(CurrentPage,10,uid,oxhidetkn,modeid,matchchargeid,"");
					getlistRequest.execute(url);
				}
			} else {
				if (type == WHAT_DID_REFRESH) {
					CurrentPagefilter = 0;
				}
				String contents = search_et.getText().toString();
				try {
					// The search text is URL-encoded as UTF-8 before it goes into the query. If
					// the encoding fails, the raw text is used.
					contents = URLEncoder.encode(contents, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				int login = Integer.parseInt(sp.getLoginMessage()
						.get("isLogin").toString());
				if (login == 0) {
					GetTeamListRequest getlistRequest = new GetTeamListRequest();
					String url = HttpManager.urlmatchAppChooseTeam(CurrentPagefilter,10,"","",modeid,matchchargeid,contents);
					getlistRequest.execute(url);
					System.out.println(url);
				} else {
					String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
							.toString();
					String uid = sp.getLoginMessage().get("id").toString();
					GetTeamListRequest getlistRequest = new GetTeamListRequest();
					String url = HttpManager.urlmatchAppChooseTeam(CurrentPagefilter,10,uid,oxhidetkn,modeid,matchchargeid,contents);
					getlistRequest.execute(url);
				}
			}

		}
	}

	private class GetTeamListRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			// The progress dialog opens on the UI thread before the request starts. onPostExecute
			// closes it on every path.
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jo;
			// A null body or the literal text ERROR is treated as a server failure, and initresult
			// shows a timeout toast. A JSON body with status "1" passes its data array on. Any
			// other status passes the server's msg to be shown as a toast.
			if (result == null) {
				PF = FailServer;
				initresult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initresult("", "");
				} else {
					try {
						jo = new JSONObject(result);
						if (jo.optString("status").equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							String data = jo.getString("data");
							initresult(msg, data);
						} else {

							PF = Fail;
							String message = jo.optString("msg");
							initresult(message, "");
						}
					} catch (JSONException e) {
						// When the body is not valid JSON, initresult is not called. Only the
						// parse toast is shown and the dialog is closed.
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Handles the result on the UI thread. On failure it shows a toast and stops the list
	 * indicators. On success it appends the parsed teams to the list chosen by whether the search
	 * box is empty when the response arrives.
	 */
	private void initresult(String returnMessage, String returnData) {
		JSONArray ja = null;
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
			onLoad();
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
			onLoad();
		} else if (PF == OK) {
			try {
				if (TextUtils.isEmpty(search_et.getText())) {
					// The first page clears the list and rebinds it, so a refresh replaces the old
					// rows instead of adding to them.
					if (CurrentPage == 0) {
						tourTeams.clear();
						setAdapter(tourTeams);
					}
					ja = new JSONArray(returnData);
					for (int i = 0; i < ja.length(); i++) {
						// optString and optInt fill missing keys with empty strings and 0. A team
						// with no teamstatus therefore gets status 0 and is treated as awaiting
						// review on click.
						JSONObject jo = ja.optJSONObject(i);
						TourTeam tourTeam = new TourTeam();
						tourTeam.setTeamname(jo.optString("teamname"));
						tourTeam.setFile_path(jo.optString("file_path"));
						tourTeam.setMatchchargeid(jo.optString("matchchargeid"));
						tourTeam.setMatchinfoid(jo.optString("matchinfoid"));
						tourTeam.setNeralynum(jo.optInt("neralynum"));
						tourTeam.setOvernum(jo.optInt("overnum"));
						tourTeam.setRemark(jo.optString("remark"));
						tourTeam.setTraminfoid(jo.optString("traminfoid"));
						tourTeam.setIsneeddraw(jo.optInt("isneeddraw"));
						tourTeam.setTeamstatus(jo.optInt("teamstatus"));
						tourTeams.add(tourTeam);
					}
					tourTeamAdapter.notifyDataSetChanged();
					// The header section is shown only when the unfiltered list holds at least one
					// team.
					if(tourTeams.size()>0){
						headerview.setVisibility(View.VISIBLE);
					}else{
						headerview.setVisibility(View.GONE);
					}
					// A full page of 10 means more may follow. For example, 10 rows on page 0 move
					// CurrentPage to 1 and enable load-more, so the next load-more asks for page
					// 1. With 7 rows the counter stays where it is and load-more is turned off.
					if (ja.length() >= 10) {
						CurrentPage++;
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				} else {
					if (CurrentPagefilter == 0) {
						temptourTeams.clear();
						setAdapter(temptourTeams);
					}
					ja = new JSONArray(returnData);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						TourTeam tourTeam = new TourTeam();
						tourTeam.setTeamname(jo.optString("teamname"));
						tourTeam.setFile_path(jo.optString("file_path"));
						tourTeam.setMatchchargeid(jo.optString("matchchargeid"));
						tourTeam.setMatchinfoid(jo.optString("matchinfoid"));
						tourTeam.setNeralynum(jo.optInt("neralynum"));
						tourTeam.setOvernum(jo.optInt("overnum"));
						tourTeam.setRemark(jo.optString("remark"));
						tourTeam.setTraminfoid(jo.optString("traminfoid"));
						tourTeam.setIsneeddraw(jo.optInt("isneeddraw"));
						tourTeam.setTeamstatus(jo.optInt("teamstatus"));
						temptourTeams.add(tourTeam);
					}
					tourTeamAdapter.notifyDataSetChanged();
					// In search mode the header section is always shown, because it contains the
					// search box and the user must be able to edit or clear the query even with
					// zero matches.
					headerview.setVisibility(View.VISIBLE);
					// Uses the same page-size rule as the unfiltered branch, applied to
					// CurrentPagefilter.
					if (ja.length() >= 10) {
						CurrentPagefilter++;
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				}
				// Stops the refresh and load-more indicators after a successful parse. A parse
				// error stops them too, after its own toast.
				onLoad();
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUtils.ShowToast(activityInstance, "解析异常");
				onLoad();
			}
		}
	}

	@Override
	public void onRefresh() {
		// The reload is posted to the main-thread Handler with a 500 ms delay. It always starts
		// again from page 0.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getData(WHAT_DID_REFRESH);
			}

		}, 500);
	}

	@Override
	public void onLoadMore() {
		// After the same 500 ms delay, getData fetches the next page using whichever counter
		// matches the current search state.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getData(WHAT_DID_MORE);
			}

		}, 500);
	}

	/**
	 * Ends both pull indicators and sets the last-refresh label to the text for "just now".
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}

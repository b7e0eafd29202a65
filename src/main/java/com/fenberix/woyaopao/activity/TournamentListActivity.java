/*
 * Shows a paged list of tournaments from the server, with a banner tournament at the top and
 * filters by type and date. getData builds a request URL from the login data in SP, the current
 * page and the filters, then posts it on a worker thread. initResult turns the outcome into a
 * Message for handler, which parses the JSON on the main thread. The handler fills tours or
 * temptours, copies the active one into alltours for the adapter, and moves the page counter on.
 * The type popup and the date picker set search_type, search_time and isfilter, then reload from
 * the first page. Pull-to-refresh and load-more come through the XListView callbacks after a 500
 * ms delay.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.TournamentListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.NewsType;
import com.fenberix.woyaopao.entity.Tour;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.ScreenInfo;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.XListView;
import com.fenberix.woyaopao.view.wheelview.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事列表
 * 
 * */
public class TournamentListActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	
	private XListView listview;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private RelativeLayout titlebar_btn_right2;
	/**
	 * Request kinds for getData: FIRSTGET resets the page and shows the progress dialog, REFRESH
	 * resets the page without the dialog, and MORE keeps the current page.
	 */
	private final int WHAT_DID_FIRSTGET = 0;
	private final int WHAT_DID_REFRESH = 1;
	private final int WHAT_DID_MORE = 2;
	private Handler mHandler;
	private TournamentListAdapter tournamentListAdapter;
	/**
	 * Next page to request for the unfiltered list. A request other than MORE resets it to 0, and
	 * it only grows when a full page of 10 items arrives.
	 */
	private int CurrentPage = 0;
	/**
	 * Same role as CurrentPage, but for the filtered list, so the two paging states stay apart.
	 */
	private int CurrentPagefilter = 0;
	/**
	 * Holds whichever counter applies to this request; the worker thread reads it when it builds
	 * the URL.
	 */
	private int pageindex = 0;
	private LinearLayout choosetype;
	private LinearLayout choosetime;
	private TextView tourtype;
	private TextView tourtimetv;
	private View addHeaderView;
	private ImageView top_img;
	private TextView bannertitle;
	private TextView banner_timeandaddr;
	/**
	 * Message codes for handler; the worker thread stores one in PF before it calls initResult.
	 */
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	private int PF = 1000;// 判断状态
	private Dialog dialog;// 加载dialog
	/**
	 * onResume fetches only while this is true. It is set false after a successful load and is
	 * public static so other screens can ask for a reload.
	 */
	public static boolean isRefresh = true;
	private final int OK_TYPE = 1004;
	private SP sp;
	/**
	 * Holds the unfiltered pages collected so far. temptours does the same for filtered pages, and
	 * alltours is the adapter's list, rebuilt from one of them after each successful load.
	 */
	private List<Tour> tours = new ArrayList<Tour>();
	private String search_type = "";
	private String search_time = "";
	private boolean isfilter = false;
	/**
	 * Set to the most recently created instance and used as the Context throughout.
	 */
	public static TournamentListActivity activityInstance = null;
	private PopupWindow mPopWin;
	/**
	 * Labels shown in the type popup, with the "all" entry at index 0, so a popup position p
	 * matches Types[p - 1].
	 */
	private List<String> Typestrs = new ArrayList<String>();
	private List<NewsType> Types = new ArrayList<NewsType>();
	private BitmapUtils bitmapUtils;
	private List<Tour> alltours = new ArrayList<Tour>();
	private List<Tour> temptours = new ArrayList<Tour>();
	private LinearLayout tour_head;
	/**
	 * Replaced on every successful load; once set, it shifts list click positions by one.
	 */
	private Tour bannertour;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because the dialog, SP and BitmapUtils below all take it as their
		// Context.
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		bitmapUtils = new BitmapUtils(activityInstance);
		setContentView(R.layout.activity_tournamentlistnew);
		// Makes the following onResume perform the first fetch.
		isRefresh = true;
		initView();
	}

	private void initView() {
		listview = (XListView) findViewById(R.id.listview);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("赛事");
		titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		titlebar_btn_right2.setOnClickListener(this);
		titlebar_btn_right2.setVisibility(View.VISIBLE);
		addHeaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tournamentlisthead, null);

		choosetype = (LinearLayout) addHeaderView
				.findViewById(R.id.choosetype);
		choosetype.setOnClickListener(this);
		tour_head = (LinearLayout) addHeaderView.findViewById(R.id.tour_head);
		
		// The header is added before setAdapter, which older platform versions require for
		// headers.
		listview.addHeaderView(addHeaderView);
		top_img = (ImageView) addHeaderView.findViewById(R.id.top_img);
		bannertitle = (TextView) addHeaderView.findViewById(R.id.bannertitle);
		banner_timeandaddr = (TextView) addHeaderView
				.findViewById(R.id.banner_timeandaddr);

		tournamentListAdapter = new TournamentListAdapter(activityInstance,alltours);
		listview.setAdapter(tournamentListAdapter);
		listview.setXListViewListener(this);
		// Load-more stays off until a response brings a full page.
		listview.setPullLoadEnable(false);
		choosetime = (LinearLayout) addHeaderView
				.findViewById(R.id.choosetime);
		choosetime.setOnClickListener(this);
		tourtype = (TextView) addHeaderView.findViewById(R.id.tourtype);
		tourtimetv = (TextView) addHeaderView.findViewById(R.id.tourtimetv);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored. With a banner, position 1 opens the banner and position p
				// opens alltours[p - 2], so position 3 opens alltours[1]. Without a banner,
				// position p opens alltours[p - 1].
				if (position > 0) {
					if(bannertour != null){
					if(position == 1){
						Intent intent = new Intent(activityInstance,TournamentInfoActivity.class);
						intent.putExtra("modeid", bannertour.getMatchinfoid());
						startActivity(intent);
					}else{
						Intent intent = new Intent(activityInstance,TournamentInfoActivity.class);
						intent.putExtra("modeid", alltours.get(position-2).getMatchinfoid());
						startActivity(intent);
					}
					}else{
						Intent intent = new Intent(activityInstance,TournamentInfoActivity.class);
						intent.putExtra("modeid", alltours.get(position-1).getMatchinfoid());
						startActivity(intent);
					}
					
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from a detail screen keeps the current list unless isRefresh was set again.
		if (isRefresh == true) {
			getData(WHAT_DID_FIRSTGET);
		}
	}

	private void getData(final int refreshtype) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			// 判断网络
			CommonUtils.ShowToast(activityInstance,getString(R.string.net_error));
			// Stops any pull indicator so the list does not stay stuck in its refreshing state
			// when there is no network.
			onLoad();
		} else {
			// Only the counter of the current mode is reset. For example, a pull refresh while
			// filtering sets CurrentPagefilter to 0 and leaves CurrentPage unchanged.
			if (!isfilter && refreshtype != WHAT_DID_MORE) {
				CurrentPage = 0;
			} else if (isfilter && refreshtype != WHAT_DID_MORE) {
				CurrentPagefilter = 0;
			}
			if (isfilter) {
				pageindex = CurrentPagefilter;
			} else {
				pageindex = CurrentPage;
			}
			if (refreshtype == WHAT_DID_FIRSTGET) {
				CommonUtils.showProgressDialog(dialog);
			}
			// The network call runs off the main thread, and results go back through handler
			// because views may only be touched on the main thread.
			new Thread() {
				@Override
				public void run() {
					String url;
					// An isLogin value of 0 sends an anonymous request with empty credentials;
					// otherwise uid, accesstoken and oxhidetkn are included. The page size of 10
					// matches the ja.length() < 10 check in handler.
					if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
							.toString()) == 0) {
						url = HttpManager.urlmatchAppNewList("", "", "",
								pageindex, 10, search_type, search_time);
					} else {
						String oxhidetkn = sp.getLoginMessage()
								.get("oxhidetkn").toString();
						String accesstoken = sp.getLoginMessage()
								.get("accesstoken").toString();
						String uid = sp.getLoginMessage().get("id").toString();
						url = HttpManager.urlmatchAppNewList(uid, accesstoken,
								oxhidetkn, pageindex, 10, search_type,
								search_time);
					}
					String result = HttpManager.doPost(url, null);
					// A null response is reported as a server timeout.
					if (result == null) {
						PF = FailServer;
						initResult("", "");
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							// Only status 1 counts as success, and the raw data string is passed
							// on for handler to parse.
							if (jo.optInt("status") == 1) {
								PF = OK;
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								initResult(msg, data);
							} else {
								PF = Fail;
								String message = jo.optString("msg");
								initResult(message, "");
							}
						} catch (JSONException e) {
							// A malformed response skips PF and sends the Fail message directly.
							handler.obtainMessage(Fail, "解析错误").sendToTarget();
							e.printStackTrace();
						}
					}
					// The dialog is closed after the outcome message is posted, on every path
					// through the worker.
					CommonUtils.exitProgressDialog(dialog);
				}
			}.start();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				String returnData = msg.obj.toString();
				try {
					// A collection is cleared only when its counter is 0, so a first-page response
					// replaces the earlier content and later pages append. The two checks are
					// independent, so an unfiltered first load also clears temptours while
					// CurrentPagefilter is still 0.
					if (CurrentPage == 0)
						tours.clear();
					if (CurrentPagefilter == 0)
						temptours.clear();
						JSONObject jo = new JSONObject(returnData);
						String list = jo.optString("listNew");
						String matchBanner = jo.optString("matchBanner");
						// A fresh Tour is created on every response and keeps its default fields
						// when matchBanner is empty.
						bannertour = new Tour();
						if(!Util.isEmpty(matchBanner)){
							JSONObject bannerjo = new JSONObject(matchBanner);
							bannertour.setMatchinfoid(bannerjo.optString("matchinfoid"));
							bannertour.setMatchname(bannerjo.optString("matchname"));
							bannertour.setFile_path(bannerjo.optString("pathbanner"));
							bannertour.setMatchstarttime(bannerjo.optString("matchstarttime"));
							bannertour.setMatchaddress(bannerjo.optString("matchaddress"));
							// Removing the header before adding it again keeps exactly one copy
							// attached.
							if(addHeaderView!=null)
								listview.removeHeaderView(addHeaderView);
							listview.addHeaderView(addHeaderView);
							if (Util.isEmpty(bannertour.getFile_path()))
								top_img.setImageResource(R.drawable.error_defalt);
							else {
								bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
								bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
								// RGB_565 uses two bytes per pixel instead of four for ARGB_8888,
								// which lowers the memory used by the banner.
								bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
								// The banner path is relative, so it is joined to the server
								// address.
								bitmapUtils.display(top_img, HttpManager.m_serverAddress+bannertour.getFile_path());
							}
							bannertitle.setText(bannertour.getMatchname());
							banner_timeandaddr.setText("地点:"+bannertour.getMatchaddress()+"    时间:"+bannertour.getMatchstarttime());
						}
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
							tour.setMatchscale(jolist
									.optString("matchscale"));
							tour.setFile_path(jolist.optString("pathbanner"));
							tour.setMatchstate(jolist.optInt("matchstate"));
							tour.setIsMyFollow(jolist.optInt("isMyFollow"));
							tour.setMatchcreaterpeople(jolist
									.optString("matchcreaterpeople"));
							tour.setAllnum(jolist.optInt("numtol"));
							tour.setSignupnums(jolist.optInt("num"));
							tour.setApplyremark(jolist.optInt("applyremark"));
							tour.setMatchaddress(jolist.optString("matchaddress"));
							tour.setApplystates(jolist.optInt("applystates"));
							tour.setIsneeddraw(jolist.optInt("isneeddraw"));
							
							// An entry with the same matchinfoid as the banner is skipped, so the
							// banner tournament is not listed twice.
							if(!bannertour.getMatchinfoid().equals(tour.getMatchinfoid())){
								if (isfilter) {
									temptours.add(tour);
								} else {
									tours.add(tour);
								}
							}
						}
						// alltours is rebuilt in full, so the adapter always shows every page
						// collected so far in the current mode.
						if(isfilter){
							alltours.clear();
							alltours.addAll(temptours);
						}else{
							alltours.clear();
							alltours.addAll(tours);
						}
						// Fewer than 10 items marks the last page, so load-more is turned off and
						// the counter stays. For example, 10 items at CurrentPage 0 move it to 1;
						// a later reply with 4 items turns load-more off. The count is taken
						// before banner duplicates are dropped.
						if (ja.length() < 10) {
							listview.setPullLoadEnable(false);
						} else {
							listview.setPullLoadEnable(true);
							if (isfilter) {
								CurrentPagefilter++;
							} else {
								CurrentPage++;
							}
						}
					// Stops later onResume calls from fetching again.
					isRefresh = false;
					// The filter header row is shown only after the first successful load.
					tour_head.setVisibility(View.VISIBLE);
					onLoad();
					tournamentListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
				break;
			// The failure cases only show a toast and stop the indicators; the lists keep their
			// contents.
			case FailServer:
				CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
				onLoad();
				break;
			case Fail:
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(activityInstance, returnMessage);
				onLoad();
				break;
			// Rebuilds the type lists from scratch, with "all" first, and opens the popup straight
			// away.
			case OK_TYPE:
				String returnDatatype = msg.obj.toString();
				try {
					Types.clear();
					Typestrs.clear();
					JSONObject jo = new JSONObject(returnDatatype);
					String matchtype = jo.optString("matchtype");
					JSONArray ja = new JSONArray(matchtype);
					Typestrs.add("全部");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jot = ja.optJSONObject(i);
						NewsType newsType = new NewsType();
						newsType.setDcode(jot.optString("matchtypename"));
						// The code and value both hold the type name, so the name is what is sent
						// as search_type.
						newsType.setDcvalue(jot.optString("matchtypename"));
						Types.add(newsType);
						Typestrs.add(jot.optString("matchtypename"));
					}
					showPopupWindow();
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private void initResult(String returnMessage, String returnData) {
		// The branch is chosen by PF, which the worker thread sets just before this call; each
		// branch carries the matching string in obj.
		if (PF == FailServer) {
			Message msg = new Message();
			msg.what = FailServer;
			handler.sendMessage(msg);

		} else if (PF == Fail) {
			Message msg = new Message();
			msg.what = Fail;
			msg.obj = returnMessage;
			handler.sendMessage(msg);
		} else if (PF == OK) {
			Message msg = new Message();
			msg.what = OK;
			msg.obj = returnData;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onRefresh() {
		// The reload is posted on the main-thread mHandler with a 500 ms delay before getData
		// runs.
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
	 * Called after every outcome so neither the refresh nor the load-more indicator keeps
	 * spinning.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if(v.getId() == R.id.titlebar_btn_right2){
			Intent intent = new Intent(activityInstance,SearchTourListActivity.class);
			startActivity(intent);
		}else if (v.getId() == R.id.choosetype) {
			// Types are fetched the first time the filter is tapped; later taps reuse the cached
			// lists.
			if (Types.isEmpty()) {
				getType();
			} else {
				showPopupWindow();
			}
		} else if (v.getId() == R.id.choosetime) {
			showMonPicker();
		}
	}

	private void getType() {
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.showProgressDialog(dialog);
			new Thread() {
				@Override
				public void run() {
					// The type request has no paging or credentials, and its failures go to the
					// same FailServer and Fail cases in handler.
					String url = HttpManager.urlqueryMatchtype();
					System.out.println(url);
					String result = HttpManager.doPost(url, null);
					if (result == null) {
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							// Here status is compared as the string "1", while getData reads it as
							// an int.
							if (jo.optString("status").equals("1")) {
								PF = OK;
								jo.optString("msg");
								String data = jo.getString("data");
								Message msg1 = new Message();
								msg1.what = OK_TYPE;
								msg1.obj = data;
								handler.sendMessage(msg1);
							} else {
								PF = Fail;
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
					CommonUtils.exitProgressDialog(dialog);
				}
			}.start();
		} else {
			CommonUtils.ShowToast(activityInstance,getString(R.string.net_error));
		}
	}

	private void showPopupWindow() {
		// A new popup is built on each call. The local listview hides the activity's field of the
		// same name inside this method.
		LinearLayout filterlayout = (LinearLayout) LayoutInflater
				.from(activityInstance).inflate(R.layout.filter_listview, null,
						true);
		LinearLayout popupLayout = (LinearLayout) filterlayout
				.findViewById(R.id.popupLayout);
		ListView listview = (ListView) filterlayout.findViewById(R.id.listview);
		TypeAdapter typeAdapter = new TypeAdapter(activityInstance, Typestrs);
		listview.setAdapter(typeAdapter);
		mPopWin = new PopupWindow(popupLayout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.tran1));
		// The background drawable lets outside touches and the back key dismiss the popup on older
		// platform versions.
		mPopWin.setBackgroundDrawable(cd);
		mPopWin.showAsDropDown(choosetype, 0, 0);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 clears the type filter. Position p selects Types[p - 1], so position
				// 2 selects Types[1].
				if (position == 0) {
					search_type = "";
					tourtype.setText("全部");
				} else {
					tourtype.setText(Typestrs.get(position));
					search_type = Types.get(position - 1).getDcvalue();
				}
				// Filtering is on when either the type or the date is set, and the reload starts
				// from the first page of the matching counter.
				if (TextUtils.isEmpty(search_type)
						&& TextUtils.isEmpty(search_time)) {
					isfilter = false;
				} else {
					isfilter = true;
				}
				getData(WHAT_DID_FIRSTGET);
				mPopWin.dismiss();
			}
		});

		// A touch on the popup's layout closes it; returning false leaves the event unconsumed.
		popupLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPopWin.dismiss();
				return false;
			}
		});
	}

	/**
	 * Lists the type labels in the popup, reusing row views through ViewHolder.
	 */
	private class TypeAdapter extends BaseAdapter {
		private List<String> list;
		private LayoutInflater inflater;
		private Context context;

		public TypeAdapter(Context context, List<String> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.choosetourtype_listitem, null);
				holder = new ViewHolder();
				holder.line = convertView.findViewById(R.id.line);
				holder.tourtype_tv = (TextView) convertView
						.findViewById(R.id.tourtype_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String str = list.get(position);
			holder.tourtype_tv.setText(str);
			// The last row hides its divider line, and other rows show it again because recycled
			// views may have hidden it.
			if (position == list.size() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			View line;
			TextView tourtype_tv;
		}
	}

	/**
	 * Opens a wheel date picker set to today. Calendar.MONTH is zero-based and is passed to
	 * WheelMain as it is.
	 */
	public void showMonPicker() {// 日期选择器
		final Dialog alertDialog;
		alertDialog = new Dialog(activityInstance, R.style.MyDialog);
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(new Date());
		View timepickerview = LayoutInflater.from(activityInstance).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(activityInstance);
		WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		int year = localCalendar.get(Calendar.YEAR);
		int month = localCalendar.get(Calendar.MONTH);
		int day = localCalendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		TextView sure = (TextView) timepickerview.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming stores the picked time as both the label and search_time, works out
				// isfilter again and reloads from the first page.
				tourtimetv.setText(wheelMain.getTime());
				search_time = wheelMain.getTime();
				alertDialog.dismiss();
				if (TextUtils.isEmpty(search_type)
						&& TextUtils.isEmpty(search_time)) {
					isfilter = false;
				} else {
					isfilter = true;
				}
				getData(WHAT_DID_FIRSTGET);
			}
		});
		TextView cancel = (TextView) timepickerview.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling leaves the current filters and list as they are.
				alertDialog.dismiss();
			}
		});

		alertDialog.setContentView(timepickerview);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
}

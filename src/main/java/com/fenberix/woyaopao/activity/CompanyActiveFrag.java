/*
 * Shows a pageable list of activities under one "hot" activity banner, with optional filtering by
 * type and date. getData builds a request URL from the login state, page number and current
 * filters, and posts it on a background thread. The handler parses the reply on the main thread
 * and fills the banner and the list. Two page counters (unfiltered and filtered) and two backing
 * lists let each mode keep its own paging. The type filter loads its choices from the server once,
 * into Types and Typestrs, and then reuses them for the popup.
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
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.ActiveListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Active;
import com.fenberix.woyaopao.entity.NewsType;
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
 * Acts as its own pull-to-refresh listener and as the click listener for the two filter buttons in
 * the list header.
 */
public class CompanyActiveFrag extends Fragment implements XListView.IXListViewListener,View.OnClickListener{
	private View view;
	private Dialog dialog;
	private SP sp;
	private BitmapUtils bitmapUtils;
	private PopupWindow mPopWin;
	//下拉刷新
	private final int WHAT_DID_FIRSTGET=0;
	/**
	 * Request kinds for getData: FIRSTGET shows the progress dialog, REFRESH resets the active
	 * page counter to 0, and MORE keeps the counter so the next page is fetched.
	 */
	private final int WHAT_DID_REFRESH=1;
	private final int WHAT_DID_MORE=2;
	private Handler mHandler;
	/**
	 * Next page to request when no filter is set; the handler adds one after each full page of 10
	 * results.
	 */
	private int CurrentPage=0;
	/**
	 * Next page to request while a filter is set, kept apart from CurrentPage so each mode pages
	 * on its own.
	 */
	private int CurrentPagefilter=0;
	private XListView listview;
	/**
	 * Page chosen by getData from one of the two counters and read by its worker thread when it
	 * builds the URL.
	 */
	private int pageindex=0;
	/**
	 * Message codes the worker threads send to handler; Fail and FailServer are shared by the list
	 * request and the type request.
	 */
	private final int OK=1001;
	private final int FailServer=1002;
	private final int Fail=1003;
	private final int OK_TYPE = 1004;
	private ActiveListAdapter activeListAdapter;
	private View addHeaderView;
	private LinearLayout hot_headview;
	private TextView titletv;
	private ImageView top_img;
	/**
	 * actives holds the unfiltered results and tempactives the filtered ones; allactives is the
	 * list given to the adapter and is refilled in place from one of them.
	 */
	private List<Active> actives=new ArrayList<Active>();
	private List<Active> allactives=new ArrayList<Active>();
	private List<Active> tempactives=new ArrayList<Active>();
	/**
	 * Most recent banner activity; its id is also used to leave that activity out of the list
	 * rows.
	 */
	private Active hotactive=new Active();
	
	/**
	 * Public and static, so other classes can set it; when true, onResume reloads the list, and a
	 * successful load clears it.
	 */
	public static boolean IS_REFRESH_ACTIVELIST=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler=new Handler();
		dialog=new Dialog(getActivity(),R.style.MyDialog);
		sp=new SP(getActivity());
		bitmapUtils=new BitmapUtils(getActivity());
		IS_REFRESH_ACTIVELIST=false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_personalactive, container,false);
		listview=(XListView) view.findViewById(R.id.listview);
		LayoutInflater inflate = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addHeaderView = inflate.inflate(R.layout.activelisthead, null);
		hot_headview=(LinearLayout) addHeaderView.findViewById(R.id.hot_headview);
		// The header holds both the hot banner and the filter bar, so it scrolls with the list.
		listview.addHeaderView(addHeaderView);
		top_img=(ImageView) addHeaderView.findViewById(R.id.top_img);
		titletv=(TextView) addHeaderView.findViewById(R.id.titletv);
		activeListAdapter=new ActiveListAdapter(getActivity(), allactives);
		listview.setAdapter(activeListAdapter);
		listview.setXListViewListener(this);
		// Load-more stays off until a reply brings a full page of 10 items.
		listview.setPullLoadEnable(false);
		//筛选
		choosetype=(LinearLayout) addHeaderView.findViewById(R.id.choosetype);
		choosedate=(LinearLayout) addHeaderView.findViewById(R.id.choosedate);
		activetype_tv=(TextView) addHeaderView.findViewById(R.id.activetype_tv);
		date_tv=(TextView) addHeaderView.findViewById(R.id.date_tv);
		choosetype.setOnClickListener(this);
		choosedate.setOnClickListener(this);
		//事件监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is never handled, position 1 is the header, and data rows begin at 2,
				// so row n maps to allactives.get(n-2). While the banner is hidden, a tap on
				// position 1 does nothing.
				if(position>0){
					if(hot_headview.getVisibility()==View.VISIBLE){
						if(position==1){
							Intent intent=new Intent(getActivity(),ActiveInfoActivity.class);
							intent.putExtra("modeid", hotactive.getActivityinfoid());
							startActivity(intent);
						}else{
							Intent intent=new Intent(getActivity(),ActiveInfoActivity.class);
							intent.putExtra("modeid", allactives.get(position-2).getActivityinfoid());
							startActivity(intent);
						}
					}else if(position>1){
						Intent intent=new Intent(getActivity(),ActiveInfoActivity.class);
						intent.putExtra("modeid", allactives.get(position-2).getActivityinfoid());
						startActivity(intent);
					}
				}
			}
		});
		// The first load runs as soon as the view is built, with the progress dialog.
		getData(WHAT_DID_FIRSTGET);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		if(IS_REFRESH_ACTIVELIST){
			getData(WHAT_DID_REFRESH);
		}
	}
	/**
	 * With no network it only shows a toast and returns, leaving the page counters unchanged.
	 */
	private void getData(int type) {
		if (!HttpManager.isNetworkAvailable(getActivity())) {
			CommonUtils.ShowToast(getActivity(),
					getString(R.string.net_error));
			return;
		} else {
			// A refresh resets only the counter of the current mode. For example, with a filter
			// set CurrentPagefilter goes to 0 and CurrentPage keeps its value.
			if(!isfilter&&type==WHAT_DID_REFRESH){
				CurrentPage=0;
			}else if(isfilter&&type==WHAT_DID_REFRESH){
				CurrentPagefilter=0;
			}
			if(isfilter){
				pageindex=CurrentPagefilter;
			}else{
				pageindex=CurrentPage;
			}
			if (type == WHAT_DID_FIRSTGET) {
				CommonUtils.showProgressDialog(dialog);
			}
			new Thread() {
				@Override
				public void run() {
					String url;
					// An isLogin value of 0 sends an empty uid; otherwise the stored id is sent
					// and the stored oxhidetkn value is appended as a query parameter.
					if(Integer.parseInt(sp.getLoginMessage().get("isLogin").toString())==0){
						url=HttpManager.urlentOrperactivitylist(pageindex, 10, "",search_type,search_date);
					}else{
						String oxhidetkn=sp.getLoginMessage().get("oxhidetkn").toString();
						String uid = sp.getLoginMessage().get("id").toString();
						url=HttpManager.urlentOrperactivitylist(pageindex, 10, uid,search_type,search_date)+"&oxhidetkn="
								+ oxhidetkn;
					}

					// A null result is reported as a server timeout; status "1" passes the data
					// string on with OK; any other status passes the server msg on with Fail.
					String result = HttpManager.doPost(url, null);
					if (result == null) {
						// 网络链接超时
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);

					} else {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.optString("status").equals("1")) {
								String returnMessage = jo.optString("msg");
								String returnData = jo.getString("data");
								// 返回数据
								Message msg = new Message();
								msg.what = OK;
								msg.obj = returnData;
								handler.sendMessage(msg);
							} else {
								// 返回错误提示
								String returnMessage = jo.optString("msg");
								Message msg = new Message();
								msg.what = Fail;
								msg.obj = returnMessage;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// Unparsable JSON is reported as a Fail message, so the list
							// indicators still get stopped.
							handler.obtainMessage(Fail, "解析错误").sendToTarget();
							e.printStackTrace();
						}
					}
					CommonUtils.exitProgressDialog(dialog);
				}
			}.start();
		}
	}
	/**
	 * Runs on the main thread, so every view update after a network call is done here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OK:
				String returnData=msg.obj.toString();
				try {
					// A counter of 0 means the reply is page 0, so the matching backing list is
					// emptied before the new rows are added; later pages are appended.
					if(CurrentPage==0){
						actives.clear();
					}
					if(CurrentPagefilter==0){
						tempactives.clear();
					}
					JSONObject jo=new JSONObject(returnData);
					String hot=jo.optString("hot");
					JSONArray jahot=new JSONArray(hot);
					if(jahot.length()>0){
						// The header is removed and then added again, so the list holds it once.
						// Only the first entry of "hot" is used for the banner.
						if(addHeaderView!=null){
							listview.removeHeaderView(addHeaderView);
						}
						listview.addHeaderView(addHeaderView);
						JSONObject johot=jahot.optJSONObject(0);
						hotactive.setActivityinfoid(johot.optString("activityinfoid"));
						hotactive.setActivitystartdate(johot.optString("activitystartdate"));
						hotactive.setActivitytitle(johot.optString("activitytitle"));
						hotactive.setFile_path(johot.optString("file_path"));
						titletv.setText(hotactive.getActivitytitle());
						if(Util.isEmpty(hotactive.getFile_path())){
							top_img.setImageResource(R.drawable.error_defalt);
						}else{
							bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
							bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
							bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
							bitmapUtils.display(top_img, HttpManager.m_serverAddress+hotactive.getFile_path());
						}
					}else{
						// An empty "hot" array hides the banner, but hotactive keeps the id from
						// an earlier reply.
						hot_headview.setVisibility(View.GONE);
					}
					
					String list=jo.optString("list");
					JSONArray ja=new JSONArray(list);
					for(int i=0;i<ja.length();i++){
						JSONObject jolist=ja.optJSONObject(i);
						Active active=new Active();
						active.setActivityaddress(jolist.optString("activityaddress"));
						active.setActivityapplyenddate(jolist.optString("activityapplyenddate"));
						active.setActivityapplystartdate(jolist.optString("activityapplystartdate"));
						active.setActivitycreatetime(jolist.optString("activitycreatetime"));
						active.setActivitycreator(jolist.optString("activitycreator"));
						active.setActivityenddate(jolist.optString("activityenddate"));
						active.setActivityinfoid(jolist.optString("activityinfoid"));
						// Unlike the optString calls, getString throws when the key is missing,
						// which lands in the catch below and drops the whole reply with a toast.
						active.setActivitystartdate(jolist.getString("activitystartdate"));
						active.setActivitystatus(jolist.optInt("activitystatus"));
						active.setActivitytitle(jolist.optString("activitytitle"));
						active.setFile_path(jolist.optString("file_path"));
						active.setFollownum(jolist.optInt("follownum"));
						active.setFollowstatus(jolist.optInt("followstatus"));
						active.setToarea(jolist.optString("toarea"));
						active.setTocity(jolist.optString("tocity"));
						active.setToplace(jolist.optString("toplace"));
						active.setToprovince(jolist.optString("toprovince"));
						active.setEnlistnum(jolist.optInt("enlistnum"));
						active.setRegistertype(jolist.optInt("applyed"));
						active.setIsapplyaudited(jolist.optInt("isapplyaudited"));
						active.setIsonline(jolist.optInt("isonline"));
						active.setActivitypeoplenumber(jolist.optInt("activitypeoplenumber"));
						// Leaves out the row that matches the banner activity, so it is not shown
						// twice.
						if(!hotactive.getActivityinfoid().equals(active.getActivityinfoid())){
							if(isfilter){
								tempactives.add(active);
							}else{
								actives.add(active);
							}
						}
					}
				
				// allactives is rebuilt from the list of the current mode, so switching the filter
				// on or off swaps the whole visible list.
				if(isfilter){
					allactives.clear();
					allactives.addAll(tempactives);
				}else{
					allactives.clear();
					allactives.addAll(actives);
				}
				// Paging uses the raw array length, before the banner row is left out. For
				// example, 10 items with one matching the banner add 9 rows but still advance the
				// counter and keep load-more on.
				if(ja.length()<10){
					listview.setPullLoadEnable(false);
				}else{
					listview.setPullLoadEnable(true);
					if(isfilter){
						CurrentPagefilter=CurrentPagefilter+1;
					}else{
						CurrentPage=CurrentPage+1;
					}
				}
				onLoad();
				// Banner visibility is set again after onLoad from the same hot array length
				// checked above.
				hot_headview.setVisibility(jahot.length()>0?View.VISIBLE:View.GONE);
				IS_REFRESH_ACTIVELIST=false;
				activeListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					CommonUtils.ShowToast(getActivity(), "解析错误");
					e.printStackTrace();
				}
				break;
			case Fail:
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(getActivity(), returnMessage);
				onLoad();
				break;
			case FailServer:
				CommonUtils.ShowToast(getActivity(), "服务器响应超时!");
				onLoad();
				break;
			// Reply to getActiveType. Typestrs gets "全部" at index 0 and then one dcode per type,
			// so Typestrs index i matches Types index i-1.
			case OK_TYPE:
				String returnDatatype=msg.obj.toString();
				try {
					Types.clear();
					Typestrs.clear();
					JSONArray ja=new JSONArray(returnDatatype);
					Typestrs.add("全部");
					for(int i=0;i<ja.length();i++){
						JSONObject jo=ja.optJSONObject(i);
						NewsType newsType=new NewsType();
						newsType.setDcode(jo.optString("dcode"));
						newsType.setDcvalue(jo.optString("dcvalue"));
						Types.add(newsType);
						Typestrs.add(jo.optString("dcode"));
					}
					// The popup opens only after the types arrive, so the first tap on the type
					// button shows it once the request ends.
					showPopupWindow(0);
				} catch (JSONException e) {
					CommonUtils.ShowToast(getActivity(), "解析错误");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onRefresh() {
		// Both pull actions wait 500 ms on the main-thread handler before getData starts the
		// request.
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
	 * Called after every reply, success or failure, to stop both the refresh and load-more
	 * indicators.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	private LinearLayout choosetype,choosedate;
	private TextView activetype_tv,date_tv;
	/**
	 * Types holds the code/value pairs and Typestrs the popup labels, with the extra "全部" first.
	 */
	private List<NewsType> Types=new ArrayList<NewsType>();
	private String search_type="";
	private String search_date="";
	/**
	 * True while either search_type or search_date is non-empty; it decides which counter and
	 * which backing list getData and the handler use.
	 */
	private boolean isfilter=false;
	private List<String> Typestrs=new ArrayList<String>();
	private WheelMain wheelMain;
	/**
	 * 获取类别列表
	 */
	private void getActiveType() {
		// Same reply handling as getData, but success is sent as OK_TYPE, and the progress dialog
		// is always shown.
		if (!HttpManager.isNetworkAvailable(getActivity())) {
			CommonUtils.ShowToast(getActivity(),
					getString(R.string.net_error));
			return;
		} else {
			CommonUtils.showProgressDialog(dialog);
			new Thread() {
				@Override
				public void run() {
					String url=HttpManager.urlgetentOrperactivityType();
					String result = HttpManager.doPost(url, null);
					if (result == null) {
						// 网络链接超时
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);

					} else {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.optString("status").equals("1")) {
								String returnMessage = jo.optString("msg");
								String returnData = jo.getString("data");
								// 返回数据
								Message msg = new Message();
								msg.what = OK_TYPE;
								msg.obj = returnData;
								handler.sendMessage(msg);
							} else {
								// 返回错误提示
								String returnMessage = jo.optString("msg");
								Message msg = new Message();
								msg.what = Fail;
								msg.obj = returnMessage;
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
		}
	}
	/**
	 * 类别选择 popupwindow
	 */
	private void showPopupWindow(int filtertype) {
		LinearLayout filterlayout = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.filter_listview, null, true);
		LinearLayout popupLayout = (LinearLayout) filterlayout
				.findViewById(R.id.popupLayout);
		// This local listview is the popup's plain list; it hides the fragment's XListView field
		// inside this method.
		ListView listview = (ListView) filterlayout.findViewById(R.id.listview);
		TypeAdapter typeAdapter = new TypeAdapter(getActivity(),
				Typestrs);
		listview.setAdapter(typeAdapter);
		mPopWin = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.tran1));
		mPopWin.setBackgroundDrawable(cd);
		mPopWin.showAsDropDown(choosetype, 0, 0);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 clears the type filter; any other row shows its dcode and sends the
				// dcvalue of Types.get(position-1). For example, with types A and B, tapping row 2
				// shows "B" and sends B's dcvalue.
				if(position==0){
					search_type="";
					activetype_tv.setText("全部");
				}else{
					activetype_tv.setText(Typestrs.get(position));
					search_type = Types.get(position-1).getDcvalue();
				}
				
				// A change of filter resets both counters and reloads from page 0 with the
				// progress dialog.
				if(TextUtils.isEmpty(search_type)&&TextUtils.isEmpty(search_date)){
					isfilter=false;
				}else{
					isfilter=true;
				}
				CurrentPagefilter=0;
				CurrentPage=0;
				getData(WHAT_DID_FIRSTGET);
				mPopWin.dismiss();
			}
		});

		// A touch anywhere on the popup's root layout dismisses it; returning false lets the event
		// go on.
		popupLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mPopWin.dismiss();
				return false;
			}
		});

	}
	/**
	 * 日期选择
	 */
	
	public void showMonPicker() {
		final Dialog alertDialog = new Dialog(getActivity(), R.style.MyDialog);
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(new Date());
		View timepickerview = LayoutInflater.from(getActivity()).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		// The date wheel is set up with today's date; Calendar.MONTH counts from 0, and that value
		// is passed as is.
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		int year = localCalendar.get(Calendar.YEAR);
		int month = localCalendar.get(Calendar.MONTH);
		int day = localCalendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		TextView sure = (TextView) timepickerview.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// The same getTime() string is shown on the button and sent as search_date, and
				// then the filter flag and paging are reset as in the type popup.
				date_tv.setText(wheelMain.getTime());
				search_date=wheelMain.getTime();
				
				if(TextUtils.isEmpty(search_type)&&TextUtils.isEmpty(search_date)){
					isfilter=false;
				}else{
					isfilter=true;
				}
				CurrentPagefilter=0;
				CurrentPage=0;
				getData(WHAT_DID_FIRSTGET);
			}
		});
		TextView cancel = (TextView) timepickerview.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.setContentView(timepickerview);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	/**
	 * Adapter for the type popup. It reuses row views through ViewHolder and hides the divider
	 * line on the last row only.
	 */
	private class TypeAdapter extends BaseAdapter {
		private List<String> list;
		private LayoutInflater inflater;
		private Context context;

		public TypeAdapter(Context context, List<String> resultlist) {
			list = resultlist;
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
			// The last row's line is hidden and every other row's line is set visible, because
			// recycled views can carry either state.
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
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.choosetype){
			// Types are fetched only while the cache is empty. If the server returns no types, the
			// cache stays empty and every tap asks again.
			if(Types.isEmpty()){
				getActiveType();
			}else{
				showPopupWindow(0);
			}
			
		}else if(v.getId()==R.id.choosedate){
			showMonPicker();
		}
	}
}

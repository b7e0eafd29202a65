/*
 * Shows one month of run records in a list under a swipeable month calendar, mixing tracks not yet
 * uploaded from TrackDb with pages of records fetched from the server. onCreate builds the local
 * rows for the current month, sizes the calendar pager and calls loadData. loadData either
 * rebuilds the list from local rows only or starts a GetRecordRequest, whose onPostExecute sets PF
 * before calling initResult, which fills the list, the month totals and the calendar day marks.
 * records is the list the adapter shows; localrecords are the local rows also held in records;
 * currentpage and yearmonth shape each request.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.CalendarViewAdapter;
import com.fenberix.woyaopao.adapter.MyTrackListAdapter;
import com.fenberix.woyaopao.calendar.CalendarCard;
import com.fenberix.woyaopao.calendar.CustomDate;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.database.TrackDb;
import com.fenberix.woyaopao.entity.GradationRecord;
import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.trackutils.DateUtils;
import com.fenberix.woyaopao.trackutils.StringUtils;
import com.fenberix.woyaopao.trackutils.TimeUtil;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTrackListActivity extends BaseActivity implements
		CalendarCard.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Request code for TrackInfoActivity; onActivityResult reloads the list when that screen
	 * returns RESULT_OK.
	 */
	private static final int SHOWTRACK = 10000;
	private static final int WHAT_DID_REFRESH = 1;// 刷新
	private static final int WHAT_DID_MORE = 2;// 加载更多
	/**
	 * Fail, FailServer and OK are the outcome codes written into PF by onPostExecute and read by
	 * initResult; PF starts at 1000, which matches none of them, so initResult does nothing until
	 * a response sets it.
	 */
	private static final int Fail=1003;
	private static final int FailServer=1002;
	private static final int OK=1001;
	private int PF=1000;
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}
	

	/**
	 * Set in onCreate and used as the Context for the dialog, intents and toasts throughout.
	 */
	public static MyTrackListActivity activityInstance = null;
	private ViewPager mViewPager;
	/**
	 * Matches the pager's starting item 498, so the first swipe is compared against it; taken
	 * modulo 3, it picks the CalendarCard on screen.
	 */
	private int mCurrentIndex = 498;
	private CalendarCard[] mShowViews;
	private CalendarViewAdapter<CalendarCard> adapter;
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private Dialog dialog;
	private XListView mListView;
	private RelativeLayout titlebar_btn_right,titlebar_btn_back;
	private TextView titlebar_title, distancetv,disunit_time;
	private Date curDate;
	private List<Track> track;
	private Handler mHandler;
	private int currentpage=0;
	private SP sp;
	/**
	 * Day strings from the server's "day" array, handed to the visible CalendarCard as its
	 * calendars field.
	 */
	private List<String> curdays=new ArrayList<String>();
	/**
	 * yearmonth is "yyyy-MM", sent with each request as the month filter.
	 */
	private String months="",uid,yearmonth;
	private MyTrackListAdapter myTrackListAdapter;
	/**
	 * localrecords rows are added to records and later taken back out with removeAll, so both
	 * lists must hold the same objects.
	 */
	private List<GradationRecord> records=new ArrayList<GradationRecord>();
	private List<GradationRecord> localrecords=new ArrayList<GradationRecord>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracklist);
		activityInstance = this;
		records.clear();
		localrecords.clear();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp=new SP(activityInstance);
		mHandler = new Handler();
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_btn_back=(RelativeLayout)findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.tracklist);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		curDate = new Date();
		distancetv = (TextView) findViewById(R.id.distancetv);
		disunit_time=(TextView)findViewById(R.id.disunit_time);
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM");
		yearmonth=dateFormat.format(curDate);
		
		// Only tracks in curDate's month with an empty uniqueMack and more than one point become
		// rows; their empty rid marks them as local for the click handler.
		List<Track> alltracks=TrackDb.getInstance().queryAllDescByBeginTime();
		for (int i = 0; i <alltracks.size(); i++) {
			long strdate=alltracks.get(i).getBeginTime();
			if(DateUtils.isInCurrentMonth(strdate, curDate)){
			String rid=alltracks.get(i).getUniqueMack();//关联后台成功生成rid的
			GradationRecord record=new GradationRecord();
			Track track=alltracks.get(i);
			if(Util.isEmpty(rid) && track.getTrackPoints().size()>1)
			{
				// Distance is truncated to a whole number, e.g. 1234.9 becomes "1234".
				record.setDistance(String.valueOf((int)track.getMovingDistance().doubleValue()));
				String date=StringUtils.timeFormat(String.valueOf(track.getBeginTime()));
				record.setStartTime(date);
				record.setLocation("未上传的记录");
				record.setRid("");
				record.setTotaltime(track.getSimulateTime());
				record.setTrackid(track.getId());
				record.setPace(track.getAverpace());
				localrecords.add(record);
			}
			}
		}
		records.addAll(localrecords);
		myTrackListAdapter=new MyTrackListAdapter(activityInstance, records);
		mListView.setAdapter(myTrackListAdapter);
		// Load-more stays off until initResult sees a full page of 10.
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are offset by one: position 0 is ignored and position n maps to
				// records[n-1].
				if(position>0)
				{
				// A local row opens by track id with isfullyup 0; a server row passes its rid and
				// its own isfullyup.
				if(Util.isEmpty(records.get(position-1).getRid())){
					Intent intent = new Intent(activityInstance,
							TrackInfoActivity.class);
					intent.putExtra("trackid", records.get(position-1).getTrackid());
					intent.putExtra("isfullyup", 0);
					startActivityForResult(intent, SHOWTRACK);
				}else{
					Intent intent = new Intent(activityInstance,
							TrackInfoActivity.class);
					intent.putExtra("rid", records.get(position-1).getRid());
					intent.putExtra("isfullyup", records.get(position-1).getIsfullyup());
					startActivityForResult(intent, SHOWTRACK);
				}
				}
			}
		});
		// Calendar sizing, e.g. a 1920 px screen: height 768, row 109.71, header (109.71*1.3)*0.6
		// = 85.58, pager height (768-85.58-20)/7*6+85.58 = 653.
		int height = (int) (getResources().getDisplayMetrics().heightPixels * 2 / 5);
		float rowheight=height/7f;
		float headerHeight=(float) ((rowheight+rowheight*0.3f)*0.6);
		float weekHeight=0;
		float calendarheight = (height - weekHeight -headerHeight-20)/7f*6 + headerHeight;
		// Three cards are reused for every page; the page index modulo 3 selects one.
		CalendarCard[] views = new CalendarCard[3];
		for (int i = 0; i < 3; i++) {
			views[i] = new CalendarCard(this, this);
		}
		ViewGroup.LayoutParams lp=mViewPager.getLayoutParams();
		lp.height=(int)calendarheight;
		mViewPager.setLayoutParams(lp);
		adapter = new CalendarViewAdapter<CalendarCard>(views);
		setViewPager();
		// Clears the refresh flag so onResume reloads only after TrackInfoActivity sets it again.
		TrackInfoActivity.isRefreshTrack = false;
		loadData(WHAT_DID_REFRESH);
	}

	/**
	 * Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5+0.5, truncated to 28.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	

	

	private void setViewPager() {
		mViewPager.setAdapter(adapter);
		// Starting at 498 leaves room to swipe both back and forward.
		mViewPager.setCurrentItem(498);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The direction must be measured before updateCalendarView reads it; loadData then
				// requests with the current yearmonth.
				measureDirection(position);
				updateCalendarView(position);
				loadData(WHAT_DID_REFRESH);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	protected void updateList() {
		// Drops the previous local rows from records, rebuilds localrecords for curDate's month
		// and appends them; server rows stay where they are.
		List<Track> alltracks=TrackDb.getInstance().queryAllDescByBeginTime();
		records.removeAll(localrecords);
		localrecords.clear();
		for (int i = 0; i <alltracks.size(); i++) {
			long strdate=alltracks.get(i).getBeginTime();
			if(DateUtils.isInCurrentMonth(strdate, curDate))
			{
			String rid=alltracks.get(i).getUniqueMack();
			GradationRecord record=new GradationRecord();
			Track track=alltracks.get(i);
			if(Util.isEmpty(rid) && track.getTrackPoints().size()>1)
			{
				double dis=track.getMovingDistance();
				record.setDistance(String.valueOf((int)dis));
				String date=StringUtils.timeFormat(String.valueOf(track.getBeginTime()));
				record.setStartTime(date);
				record.setLocation("未上传的记录");
				record.setRid("");
				record.setTotaltime(track.getSimulateTime());
				record.setTrackid(track.getId());
				record.setPace(track.getAverpace());
				localrecords.add(record);
			}
		}
		}
		records.addAll(localrecords);
		myTrackListAdapter.notifyDataSetChanged();
	}

	@Override
	public void changeDate(CustomDate date) {
		// Sets curDate and yearmonth for later requests and rebuilds the local rows for that
		// month.
		months = date.month + "月";
		titlebar_title.setText(date.month + "月" + "." + date.year);
		Calendar c=Calendar.getInstance();
		// Calendar months are zero-based, hence the minus one.
		c.set(date.year,date.getMonth()-1,date.getDay());
		curDate=c.getTime();
		// Months below 10 get a leading zero, e.g. month 3 gives "-03".
		if(date.month<10){
		yearmonth=date.year+"-"+"0"+date.month;
		}else{
			yearmonth=date.year+"-"+date.month;	
		}
		updateList();
	}
	private void measureDirection(int position) {
		// An equal position leaves the previous direction unchanged.
		if (position > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (position < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = position;

	}

	// 更新日历视图
	private String updateCalendarView(int position) {
		String date = "";
		mShowViews = adapter.getAllItems();
		// The card at position modulo 3 moves one month; the direction is then reset so a call
		// without a new swipe changes nothing.
		if (mDirection == SildeDirection.RIGHT) {
			date = mShowViews[position % mShowViews.length].clickRightMonth();

		} else if (mDirection == SildeDirection.LEFT) {
			date = mShowViews[position % mShowViews.length].clickLeftMonth();
		}
		mDirection = SildeDirection.NO_SILDE;
		return date;
	}

	/**
	 * Calendar cell clicks have no effect here.
	 */
	@Override
	public void OnItemClick(Date selectedStartDate, Date selectedEndDate,
			Date downDate) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.titlebar_btn_right) {
			Intent intent = new Intent(activityInstance, TongjiActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onRefresh() {
		// Refresh and load-more both wait 500 ms before loading.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData(WHAT_DID_REFRESH);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(WHAT_DID_MORE);
			}
		}, 500);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (TrackInfoActivity.isRefreshTrack) {
			updateList();
			loadData(WHAT_DID_REFRESH);
		}
	}

	private void loadData(int reqtype) {
		// Without a network only the pull indicators are stopped; the list is left unchanged.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, "请检查您的网络");
			onLoad();
		} else {

			if (reqtype == WHAT_DID_REFRESH) {
				// A refresh restarts at page 0; load-more keeps the page that initResult advanced.
				currentpage = 0;
			}
			// When isLogin is 0 only local rows are shown: updateList refreshes them, then records
			// is cleared and refilled to drop any server rows.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				updateList();
				records.clear();
				records.addAll(localrecords);
				myTrackListAdapter.notifyDataSetChanged();
				onLoad();
			}else{
			String uid=sp.getLoginMessage().get("id").toString();
			final String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
			final String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			
			
			GetRecordRequest getRecordRequest=new GetRecordRequest();
			// Page size 10 matches the full-page check in initResult.
			String url=HttpManager.urlGetRecordList(uid, accesstoken, oxhidetkn, currentpage, 10, yearmonth);
			getRecordRequest.execute(url);
			System.out.println(url);
		   }
		}
	}
	private void initResult(String returnMessage, String returnData) {
		// FailServer and an empty message both show the timeout toast; the message "重新登录" opens
		// the login dialog instead.
		if (PF==FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时");
		} else if (PF== Fail) {
			if (Util.isEmpty(returnMessage)) {
				CommonUtils.ShowToast(activityInstance, "服务器响应超时");
			} else if ("重新登录".equals(returnMessage)) {
				CommonUtils.showLoginTimeOutDialog(activityInstance);
			} else {
				CommonUtils.ShowToast(activityInstance, returnMessage);
			}
		} else if (PF == OK) {
			// Page 0 replaces the rows and the day marks; later pages append.
			if (currentpage == 0) {
				records.clear();//清除实体数据
				curdays.clear();//清除日历小点日期
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(returnData);
				String list = jsonObject.optString("list");
				String days=jsonObject.optString("day");
				String monthcount=jsonObject.optString("monthcount");
				
				JSONObject monthcountjo=new JSONObject(monthcount);
				int hs=monthcountjo.optInt("hs");
				// The month distance comes in meters, e.g. 5230 shows as 5.23 km.
				double  jl=Double.valueOf(monthcountjo.optInt("jl"))/1000d;
				
				String times = TimeUtil.getFormatedTimeHMS(hs, "s");
				distancetv.setText(jl+"公里");
				disunit_time.setText(times);
				JSONArray ja=new JSONArray(list);
				// Local rows go ahead of server rows, and only on the first page.
				if (currentpage == 0)
					records.addAll(localrecords);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo=ja.optJSONObject(i);
					GradationRecord record=new GradationRecord();
					record.setRid(jo.optString("rid"));
					record.setMonths(jo.optString("months"));
					record.setLocation(jo.optString("location"));
					record.setDistance(jo.optString("distance"));
					record.setPace(Double.valueOf(jo.optString("paces")));
					record.setTotaltime(jo.optInt("times"));
					record.setIsfullyup(jo.optInt("isfullyup"));
					records.add(record);
					
				}
				
				//表示有下一页存在，界面可以支持继续分页操作
				if (ja.length() == 10) {
					mListView.setPullLoadEnable(true);
					currentpage += 1;
				} else {
					mListView.setPullLoadEnable(false);
				}
				JSONArray jaday=new JSONArray(days);
				for (int j = 0; j < jaday.length(); j++) {
					JSONObject joday=jaday.optJSONObject(j);
					String day=joday.optString("day");	
					curdays.add(day);
				}
				onLoad();
				TrackInfoActivity.isRefreshTrack = false;
				mShowViews = adapter.getAllItems();
				// The day marks go to the card at mCurrentIndex modulo 3, the one being shown.
				mShowViews[mCurrentIndex % mShowViews.length].calendars = curdays;
				myTrackListAdapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK return from the track screen triggers a reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SHOWTRACK:
				loadData(WHAT_DID_REFRESH);
				break;
			}
		}
	}
	private class GetRecordRequest extends AsyncTask<Object, Void, String> {
		
		private String urlgetinfo;
		
		@Override
		protected void onPreExecute() {

			// The progress dialog appears only when the list is empty, so a reload over existing
			// rows runs without it.
			if (records.isEmpty())
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Object... params) {
			urlgetinfo=(String) params[0];
			// Posts to the URL with a null body off the UI thread; the reply is handled in
			// onPostExecute.
			return HttpManager.doPost(urlgetinfo, null);
		}
			

		@Override
		protected void onPostExecute(String result) {
			// A null reply or the text "ERROR" counts as a server failure.
			if (result ==null || result.toString().trim().equals("ERROR")) {
				 PF=FailServer;
				 initResult("", "");
			} else {
				// 解析json数据
				try {
					JSONObject jo = new JSONObject(result);
					// Errorcode 1 is shown here directly; PF is not changed and initResult is not
					// called.
					if (jo.optInt("errorcode") == 1) {// 更新UI 提示用户

						String error = jo.optString("error");
						// 需要重新登录
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils.showLoginTimeOutDialog(activityInstance);

						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						// Status "1" passes data on as OK; any other status passes only the
						// message as Fail; a missing data field throws and is reported as a parse
						// error.
						if (jo.optString("status").equals("1")) {
							PF=OK;
							String msg = jo.optString("msg");
							String data = jo.getString("data");
							initResult(msg, data);
						} else {
							PF=Fail;
							String message = jo.optString("msg");
							initResult(message, "");
						}
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// Whatever the outcome, the pull indicators stop and the dialog is dismissed.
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

/*
 * Shows the details of one finished run and handles its upload, sharing, deletion and submission
 * to events. The track comes from the local database by id, from the local copy matching a server
 * record id, or from the server. It is drawn on an AMap map as polylines with start and end
 * markers and a background ground overlay, and distance, time, pace and calories fill the text
 * views. Uploading first reverse-geocodes the first point, then posts the track and its points as
 * JSON; on success it stores the returned record id and fetches the user's events, which opens a
 * chooser that posts the run to one of them. Network calls run in AsyncTasks or a plain thread,
 * set the shared PF status or send a Handler message, and then call a result method that branches
 * on that status.
 */
package com.fenberix.woyaopao.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.ShareGridviewAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.database.TrackDb;
import com.fenberix.woyaopao.database.TrackPointDb;
import com.fenberix.woyaopao.entity.CMode;
import com.fenberix.woyaopao.entity.PathConfig;
import com.fenberix.woyaopao.entity.TrackBean;
import com.fenberix.woyaopao.entity.TrackPointSmall;
import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.greendao.TrackPoint;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.task.RunBackgroundTask;
import com.fenberix.woyaopao.trackutils.MapUtil;
import com.fenberix.woyaopao.trackutils.PathConstants;
import com.fenberix.woyaopao.trackutils.StringUtils;
import com.fenberix.woyaopao.trackutils.TimeUtil;
import com.fenberix.woyaopao.trackutils.TrackPointUtil;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.ScreenInfo;
import com.fenberix.woyaopao.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 跑步详情界面 */
public class TrackInfoActivity extends BaseActivity implements
		View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Static, so it outlives this screen; this class only ever sets it to true, after an upload
	 * response or a successful event submission.
	 */
	public static boolean isRefreshTrack = false;
	/**
	 * Static reference set in onCreate and used as the Context for toasts, dialogs, intents and
	 * screenshots throughout the class.
	 */
	public static TrackInfoActivity activityInstance = null;
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;// 定义一个UiSettings对象
	private ImageButton privacy_switch;
	private LinearLayout buttom_layout;
	private FrameLayout allview;
	private TextView distancevalue, timevalue, pacevalue, calvalue, calunit,
			track_date;
	/**
	 * Privacy toggle state: true while the regular background overlay is shown, flipped on every
	 * privacy_switch click.
	 */
	private boolean isswitch_on = true;
	/**
	 * Local database id of the track taken from the intent; -1 means none was passed.
	 */
	private long trackid = -1;
	/**
	 * Filled by onRegeocodeSearched just before an upload and sent as the "location" form field;
	 * stays empty when the lookup fails.
	 */
	private String addressName = "";
	private ListView listviewactive, listviewtour;
	private RelativeLayout titlebar_btn_back, titlebar_btn_share,
			titlebar_btn_upload, titlebar_btn_delete;
	/**
	 * OK, FailServer, Fail and Fail_OTHER serve as values of PF and as Handler message codes.
	 */
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	/**
	 * Status of the last request. Each AsyncTask sets it before calling its result method, which
	 * then branches on it. The starting value 1000 matches none of the codes, so a result method
	 * reached without setting it would take no branch.
	 */
	private int PF = 1000;
	private final int Fail_OTHER = 1004;
	private BitmapUtils bitmapUtils;
	private GeocodeSearch geocoderSearch;
	private Track track;
	/**
	 * Line colour and pixel width for drawn paths, read from resources in getTrackData and again
	 * in initDataView.
	 */
	private int crFinishedTrackLine;
	private int path_width;
	/**
	 * Path segments built off the UI thread by trackLoaded and applied later by
	 * pathAndSceneryLoaded.
	 */
	private List<PathConfig> mPaths;
	/**
	 * Server record id. Empty means this run has no known server record, which decides between
	 * local and server actions in getTrackData, onClick and the delete dialog. It comes from the
	 * intent and is replaced by the id returned from an upload.
	 */
	private String rid = "";
	/**
	 * Points of the shown track, filled from the database or rebuilt by ToTrack from server JSON.
	 */
	private List<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
	private Dialog dialog;
	private IWXAPI api;
	private int[] m_Icons;
	private int[] m_Names;
	private String proname;
	private String modeid;
	private ButtonArrayAdapter adapteractive;
	private ButtonArrayAdapter adaptertour;
	private static Tencent mTencent;
	private Button buttombtn;
	private String speed;
	private String pace;
	/**
	 * Form fields of the upload request. The same map is reused on every upload, and
	 * UploadtrackRequest reads this field directly in the background.
	 */
	private Map<String, String> maptrack = new HashMap<String, String>();
	/**
	 * Start time of the run; uploadRunnum later cuts it down to its date part.
	 */
	private String showdate = "";// yyyy-MM-dd HH:mm:ss
	private SP sp;
	/**
	 * Run duration in whole minutes, sent when the run is submitted to an event.
	 */
	private int useuptime;
	private int REQUEST_CHOOSE_SHOWPRO = 1008;
	private int mExtarFlag = 0x00;
	private String summary = "";
	/**
	 * True while an upload is in flight; back navigation is blocked while it is set.
	 */
	private boolean isuploadtracking = false;
	/**
	 * Centre of the background ground overlay, set on the first path load.
	 */
	private LatLng endPoint;
	/**
	 * Events the user joined, split by modetype: 2 goes into cModeactives and 1 into cModetours;
	 * both are refilled by initCResult.
	 */
	private List<CMode> cModeactives = new ArrayList<CMode>();
	private List<CMode> cModetours = new ArrayList<CMode>();
	private int isfullyup = 0;
	/**
	 * Abnormal-pace mark of the record. A non-empty value stops the event chooser from opening.
	 */
	private String overspeed = "";

	/**
	 * mapView.onCreate gets the saved state before any map use. initView runs before getTrackData
	 * because setView writes into the text views, and initMap runs before it so the map-loaded
	 * listener is in place by the time a local track is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trackinfo2);
		activityInstance = this;
		bitmapUtils = new BitmapUtils(activityInstance);
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		rid = getIntent().getStringExtra("rid");
		isfullyup = getIntent().getIntExtra("isfullyup", 0);
		sp = new SP(activityInstance);
		// The app is registered with the WeChat SDK here so that sendWechatMSG can call sendReq
		// later.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		// m_Icons and m_Names are parallel arrays; grid positions 0, 1 and 2 in showShareDialog
		// map onto these entries in order.
		m_Icons = new int[] {
				// 分享图标
				R.drawable.weixinselect, R.drawable.pyqselect,
				R.drawable.weiboselect };
		m_Names = new int[] {
				// 分享图标名称
				R.string.wechat_hy, R.string.wechat_pyq, R.string.weibo };
		initView();
		initMap();
		getTrackData();
	}

	/**
	 * Forwards the lifecycle to the map view, and clears the upload flag whenever the screen comes
	 * back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		isuploadtracking = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * The Tencent instance is static and created lazily in initDataView, so it is released only if
	 * it was created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (mTencent != null) {
			mTencent.releaseResource();
		}
	}

	/**
	 * Back is swallowed with a toast while isuploadtracking is true, matching the title-bar back
	 * button.
	 */
	@Override
	public void onBackPressed() {
		if (isuploadtracking) {
			Toast.makeText(activityInstance, "正在上传轨迹中，请稍后...",
					Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	/** 初始化view */
	private void initView() {
		// Looks up the views and attaches this activity as the click listener; onClick tells the
		// buttons apart by view id.
		allview = (FrameLayout) findViewById(R.id.allview);
		buttom_layout = (LinearLayout) findViewById(R.id.buttom_layout);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);
		distancevalue = (TextView) findViewById(R.id.distancevalue);
		timevalue = (TextView) findViewById(R.id.timevalue);
		pacevalue = (TextView) findViewById(R.id.pacevalue);
		calvalue = (TextView) findViewById(R.id.calvalue);
		calunit = (TextView) findViewById(R.id.calunit);
		titlebar_btn_share = (RelativeLayout) findViewById(R.id.titlebar_btn_share);
		titlebar_btn_share.setOnClickListener(this);
		titlebar_btn_upload = (RelativeLayout) findViewById(R.id.titlebar_btn_upload);
		titlebar_btn_upload.setOnClickListener(this);
		titlebar_btn_upload.setVisibility(View.VISIBLE);
		track_date = (TextView) findViewById(R.id.track_date);
		titlebar_btn_delete = (RelativeLayout) findViewById(R.id.titlebar_btn_delete);
		titlebar_btn_delete.setOnClickListener(this);
		buttombtn = (Button) findViewById(R.id.buttombtn);
		buttombtn.setOnClickListener(this);
		privacy_switch = (ImageButton) findViewById(R.id.privacy_switch);
		privacy_switch.setOnClickListener(this);
	}

	/** 获取详情数据 */
	private void getTrackData() {
		// There are three sources. With no rid, the local track is loaded by trackid; with a rid
		// and a local copy, that copy is shown and the event list is fetched; with a rid and no
		// local copy, the record comes from the server. Drawing happens later, in the map-loaded
		// callback or after the server response.
		path_width = getResources().getDimensionPixelSize(R.dimen.path_width);
		crFinishedTrackLine = getResources().getColor(R.color.orange);
		trackid = getIntent().getLongExtra("trackid", -1);
		if (Util.isEmpty(rid)) {
			if (trackid != -1) {
				track = TrackDb.getInstance().queryById(trackid);
				trackPoints = TrackPointDb.getInstance().query(trackid);
				overspeed = track.getOverspeed();
				setView();
			} else {
				CommonUtils.ShowToast(activityInstance, "无此运动记录!");
			}
		} else {
			track = TrackDb.getInstance().queryByUniqueMack(rid);
			if (track != null) {
				trackPoints = track.getTrackPoints();
				overspeed = track.getOverspeed();
				setView();
				getData();
			} else {
				getMyOneTrack();
			}
		}

	}

	/** 设置显示时value */
	private void setView() {
		// Fills the stats from the local Track, which stores time in ms and distance in metres.
		// Example: 3,600,000 ms and 10,000 m give time 3600 s, distance "10.00", useuptime 60,
		// averPace 360 ms per metre, and speed 10000 / 3600 * 3.6 = 10.00 km/h.
		if (track != null) {
			long time = track.getSimulateTime() / 1000;
			double dis = track.getMovingDistance();
			distancevalue.setText(StringUtils.getFormatDecimal(dis / 1000.0, 2));
			timevalue.setText(TimeUtil.getFormatedTimeHMS(time, "s"));
			useuptime = (int) (time / 60);
			double averPace = track.getSimulateTime() / track.getMovingDistance();
			pace = StringUtils.getFormatAverPace2(averPace, "ms");
			DecimalFormat df = new DecimalFormat("######0.00");
			double s = 0d;
			// Speed stays 0 for a zero duration, so it never divides by zero.
			if (time > 0){
				s = dis / time * 3.6;
			}
			speed = df.format(s) + "";
			pacevalue.setText(pace);
			// A track with no server mark is uploaded as soon as it is shown.
			if(TextUtils.isEmpty(track.getUniqueMack())){//没有上传
				uploadtrack();
			}
			String strcal = "卡";
			String strKcal = "千卡";
			String strKKcal = "大卡";
			double colarie = 0d;
			if (track != null) {
				colarie = track.getColarie();
			}
			DecimalFormat df1 = new DecimalFormat("######0.0");
			String formatcal;
			String unitcal;
			// Calories are scaled for display: below 1000 the raw value with one decimal, e.g. 850
			// gives "850.0" 卡; below 1,000,000 divided by 1000, e.g. 2500 gives 2.5 千卡. The last
			// branch also divides by 1000.
			if (colarie < 1000) {
				formatcal = df1.format(colarie);
				unitcal = strcal;
			} else if (colarie < 1000000) {
				double f = colarie / 1000.0;
				formatcal = StringUtils.getFormatDecimal(f, 1);
				unitcal = strKcal;
			} else {
				double f = colarie / 1000.0;// 大卡即千卡
				formatcal = StringUtils.getFormatDecimal(f, 1);
				unitcal = strKKcal;
			}
			calvalue.setText(formatcal);
			calunit.setText(unitcal);
			// The formatted begin time is parsed and formatted again with the same pattern. If
			// parsing fails, the date shows 未知 and showdate keeps its earlier value.
			String date = StringUtils.timeFormat(String.valueOf(track
					.getBeginTime()));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date trackdate = format.parse(date);
				track_date.setText(format.format(trackdate));
				showdate = format.format(trackdate);
			} catch (ParseException e) {
				track_date.setText("未知");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs setup only while aMap is null, so the second call from getOnetrackinitResult does
	 * nothing.
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();// getMap获取map对象
			mUiSettings = aMap.getUiSettings();
			setUpMap();// 设置监听
		}
	}

	/** 设置监听 */
	private void setUpMap() {
		// If the track is already loaded when the map finishes loading, it is drawn from this
		// callback. Server-loaded tracks are drawn directly by getOnetrackinitResult instead.
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setLogoPosition(2);// 设置地图logo位置
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				if (track != null) {
					trackLoaded(track, trackPoints);
				}
			}
		});
		// 实例化搜索结果地址解析类,集成自OnGeocodeSearchListener
		geocoderSearch = new GeocodeSearch(this);
		// 设置监听
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * Dispatches by view id to back, share, delete, upload or the privacy toggle.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			if (isuploadtracking) {
				Toast.makeText(activityInstance, "正在上传轨迹中，请稍后...",
						Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
		} else if (v.getId() == R.id.titlebar_btn_share) {
			// The share text is built from what the text views currently show, so it matches the
			// screen.
			summary = "我用 我要跑 跑了" + distancevalue.getText().toString()
					+ "公里\n用时:" + timevalue.getText().toString() + "\n";
			showShareDialog();
		} else if (v.getId() == R.id.titlebar_btn_delete) {
			showDeleteDialog();
		} else if (v.getId() == R.id.titlebar_btn_upload) {
			// A run with no server id is uploaded; otherwise the event list is fetched so the run
			// can be submitted.
			if (Util.isEmpty(rid)) {
				uploadtrack();
			} else {
				getData();
			}
		} else if (v.getId() == R.id.privacy_switch) {
			// Clears the polyline cache and the map, then resets the load counter so trackLoaded
			// redraws markers and the default overlay from scratch. After that, an overlay for the
			// new privacy state is added on top.
			polylineCaches.clear();
			aMap.clear();
			updatePathAndSceneryTimes = 0;
			trackLoaded(track, trackPoints);
			if (isswitch_on) {
				addBgMarker(endPoint, R.drawable.hidebg);
				privacy_switch.setImageResource(R.drawable.icon_privacy_off);
				isswitch_on = false;
			} else {
				addBgMarker(endPoint, R.drawable.aaa);
				privacy_switch.setImageResource(R.drawable.icon_privacy_on);
				isswitch_on = true;
			}
		}
	}

	/** 上传轨迹 */
	private void uploadtrack() {
		// Requires network and a login; "isLogin" is parsed as an int and 0 means logged out. The
		// upload goes on in onRegeocodeSearched after the address lookup, behind a progress dialog
		// that cannot be cancelled. With no stored points nothing happens.
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				List<TrackPoint> trackPointList = TrackPointDb.getInstance()
						.query(trackid);
				if (!trackPointList.isEmpty()) {
					LatLonPoint latLngLatLonPoint = new LatLonPoint(
							trackPointList.get(0).getLatitude(), trackPointList
									.get(0).getLongitude());
					CommonUtils.showProgressDialog(dialog);
					dialog.setCancelable(false);
					getAddress(latLngLatLonPoint);
				}
			}
		} else {
			CommonUtils.ShowToast(activityInstance, "您的网络没连接好，请检查后重试！");
			// Re-enables the upload button so the user can retry once the network is back.
			titlebar_btn_upload.setEnabled(true);
		}
	}

	/** 根据经纬度获取地址 */
	public void getAddress(LatLonPoint latLonPoint) {
		// Asks for the address within 200 metres of the point. The answer arrives asynchronously
		// in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	// 将获取的的地址名称存到所传参数中
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 with a formatted address yields a name, with 附近 appended. Every other
		// outcome leaves addressName empty, and the upload still goes ahead.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
			} else {
				addressName = "";
			}
		} else if (rCode == 27) {
			addressName = "";
		} else if (rCode == 32) {
			addressName = "";
		} else {
			addressName = "";
		}
		// Reloads the track and its points by trackid from the database instead of using the
		// fields, then starts the upload.
		Track track = TrackDb.getInstance().queryById(trackid);
		List<TrackPoint> trackPointList = TrackPointDb.getInstance().query(
				trackid);
		UploadMyCurTrack(track, trackPointList);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	/** 上传运动历史 */
	private void UploadMyCurTrack(Track track, List<TrackPoint> trackPointList) {
		// Packs the track and a reduced copy of each point (longitude, latitude, accuracy, speed,
		// provider, status) into a TrackBean, turns it into JSON with Gson and sends it in the
		// "track" field. "position" is the first point as "lat,lng", and login values come from
		// SP. A null track or an empty point list stops with a toast and re-enables the button.
		TrackBean trackBean = new TrackBean();
		List<TrackPointSmall> pointSmalls = new ArrayList<TrackPointSmall>();
		Gson gson = new Gson();
		if (track != null && !trackPointList.isEmpty()) {
			String position = String.valueOf(trackPointList.get(0).getLatitude())
					+ "," + String.valueOf(trackPointList.get(0).getLongitude());
			for (int i = 0; i < trackPointList.size(); i++) {
				TrackPointSmall pointSmall = new TrackPointSmall(
						trackPointList.get(i).getLongitude(), trackPointList
								.get(i).getLatitude(), trackPointList.get(i)
								.getAccuracy(), trackPointList.get(i)
								.getSpeed(), trackPointList.get(i).getProvider(),
						trackPointList.get(i).getPointStatus());
				pointSmalls.add(pointSmall);
			}
			trackBean.setTrack(track);
			trackBean.setTrackPointList(pointSmalls);
			String groupbean = gson.toJson(trackBean);
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			UploadtrackRequest uploadtrackRequest = new UploadtrackRequest();
			maptrack.put("fromtype", "app");
			maptrack.put("ajax", "1");
			maptrack.put("oxhidetkn", oxhidetkn);
			maptrack.put("accesstoken", accesstoken);
			maptrack.put("uid", uid);
			maptrack.put("startTime", String.valueOf(track.getBeginTime()));
			maptrack.put("endTime", String.valueOf(track.getEndTime()));
			maptrack.put("times", String.valueOf(track.getSimulateTime()));
			maptrack.put("distance", String.valueOf(track.getMovingDistance()));
			maptrack.put("calorie", String.valueOf(track.getColarie()));
			maptrack.put("paces", String.valueOf(track.getAverpace()));
			maptrack.put("speed", String.valueOf(track.getAverspeed()));
			// The highSpeed field comes from a database query by track id, not from the point list
			// passed in.
			maptrack.put("highSpeed", String.valueOf(TrackPointDb.getInstance()
					.queryAllDescBySpeedFromDb(track.getId())));
			maptrack.put("altitude", getAveraltitude(trackPointList));
			maptrack.put("track", groupbean);
			maptrack.put("location", addressName);
			maptrack.put("position", position);
			maptrack.put("illegal", track.getOverspeed());
			// The map passed here goes unused; doInBackground posts the maptrack field itself.
			uploadtrackRequest.execute(maptrack);
		} else {
			CommonUtils.ShowToast(activityInstance, "未获取到运动轨迹!");
			titlebar_btn_upload.setEnabled(true);
		}
	}

	/** 上传轨迹返回结果 */
	private void initResult(String returnMessage, String returnData) {
		// Handles the upload result by PF. On OK it takes "rid" from the data, saves it on the
		// local track, fetches the event list and hides the upload button. On a JSON error it
		// still shows 上传成功 and fetches the list with the previous rid.
		isuploadtracking = false;
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
			titlebar_btn_upload.setEnabled(true);
		} else if (PF == Fail) {
			titlebar_btn_upload.setEnabled(true);
			if (Util.isEmpty(returnMessage)) {
				CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
			} else {
				CommonUtils.ShowToast(activityInstance, returnMessage);
			}
		} else if (PF == OK) {
			isRefreshTrack = true;
			try {
				JSONObject jo = new JSONObject(returnData);
				String pointsnum = jo.optString("pointsNum");
				rid = jo.optString("rid");
				Track track = TrackDb.getInstance().queryById(trackid);
				TrackDb.getInstance().updateBy(track, rid);
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "上传成功");
				e.printStackTrace();
			}
			getData();
			titlebar_btn_upload.setEnabled(false);
			titlebar_btn_upload.setVisibility(View.GONE);
		} else {
			CommonUtils.ShowToast(activityInstance, "上传失败");
			titlebar_btn_upload.setEnabled(true);
		}
	}

	/**
	 * Counts path loads since the last reset. Only the first load sets the camera and adds markers
	 * and the overlay, so later reloads redraw lines only.
	 */
	private int updatePathAndSceneryTimes = 0;

	/**
	 * Matches cached polylines to the new paths by index. With 3 cached and 5 new, indices 0 to 2
	 * are updated in place and 3 to 4 are added. With 5 cached and 2 new, 0 to 1 are updated and 2
	 * to 4 are hidden.
	 */
	private void updatePaths(List<PathConfig> points) {
		int newNum = points.size();
		int oldNum = polylineCaches.size();
		int num = Math.max(newNum, oldNum);
		for (int i = 0; i < num; i++) {
			Polyline pl;
			PathConfig pc;
			if (i < oldNum && i < newNum) {// 旧的绘制还有，新的也还有
				pc = points.get(i);
				pl = polylineCaches.get(i);
				pl.setPoints(pc.points);
				pl.setColor(pc.lineColor);
				pl.setWidth(pc.lineWidth);
				pl.setVisible(true);
			} else if (newNum > oldNum) {// 新的绘制更多
				pc = points.get(i);
				addAPath(pc);
			} else if (newNum < oldNum) {// 旧的绘制更多
				pl = polylineCaches.get(i);
				removeAPath(pl);
			}
		}
	}

	/**
	 * Draws a geodesic line and appends it to the cache, so cache indices follow path indices.
	 */
	private Polyline addAPath(PathConfig path) {
		Polyline l = aMap.addPolyline(new PolylineOptions().width(path.lineWidth).color(path.lineColor).visible(true)
				.geodesic(true).addAll(path.points));
		polylineCaches.add(l);
		return l;
	}

	/**
	 * Hides the line. It stays in polylineCaches, so oldNum still counts it and a later
	 * updatePaths can reuse it with setVisible(true).
	 */
	private void removeAPath(Polyline path) {
		path.getPoints().clear();
		path.setVisible(false);
	}

	/**
	 * Polylines on the map in path order. Only the privacy toggle empties it, together with
	 * aMap.clear().
	 */
	private List<Polyline> polylineCaches = new ArrayList<Polyline>();

	/**
	 * A null track closes the screen. Otherwise a background task resets the track's points and
	 * converts tps into PathConfig segments with the orange colour and path width. On the first
	 * load only, it posts UI work that fits the camera, using the bottom layout's height, and
	 * places markers and the overlay.
	 */
	private void trackLoaded(final Track track, final List<TrackPoint> tps) {
		if (track == null) {
			finish();
		} else {
			new RunBackgroundTask<Void>(TrackInfoActivity.this) {
				@Override
				protected Void onRun() {
					updatePathAndSceneryTimes++;
					track.resetTrackPoints();
					mPaths = TrackPointUtil.getTrackPointsLatLng(tps,
							crFinishedTrackLine, path_width);
					if (updatePathAndSceneryTimes == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MapUtil.topTrackPoints(activityInstance, aMap,
										tps, buttom_layout.getHeight());
								// Markers need at least one point; with one point, start and end
								// markers share a position.
								if (!tps.isEmpty()) {
									addMarkersToMap(
											tps.get(0).getLatitude(),
											tps.get(0).getLongitude(),
											tps.get(tps.size() - 1).getLatitude(),
											tps.get(tps.size() - 1).getLongitude());
								}
								endPoint = new LatLng(34.341568, 108.940174);
								addBgMarker(endPoint, R.drawable.aaa);
							}
						});
					}
					return null;
				}

				@Override
				protected void onResult(Void result) {
					// Hands over to pathAndSceneryLoaded, which applies mPaths to the polylines.
					pathAndSceneryLoaded(result);
				}
			}.start();
		}
	}

	/** 添加marker到地图上 */
	private void addMarkersToMap(double lat, double lng, double lat2,
			double lng2) {
		// Adds a start icon at the first coordinate and a finish icon at the second.
		LatLng myLatlng1 = new LatLng(lat, lng);
		LatLng myLatlng2 = new LatLng(lat2, lng2);
		aMap.addMarker(new MarkerOptions().position(myLatlng1).icon(
				BitmapDescriptorFactory
						.fromResource(R.drawable.sporting_icon_start)));
		aMap.addMarker(new MarkerOptions().position(myLatlng2).icon(
				BitmapDescriptorFactory
						.fromResource(R.drawable.running_icon_final)));
	}

	private void pathAndSceneryLoaded(Void result) {
		// Nothing is drawn while mPaths is still null.
		if (mPaths != null) {
			updatePaths(mPaths);
		}
	}

	@SuppressWarnings("unused")
	private Bitmap add2Bitmap(Bitmap first, Bitmap second) {
		// Stacks first above second, both left-aligned. Example: 720x400 over 600x300 gives a
		// 720x700 bitmap, with second drawn from y = 400.
		int width = Math.max(first.getWidth(), second.getWidth());
		int height = first.getHeight() + second.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, 0, first.getHeight(), null);
		return result;
	}

	/** 获取平均海拔 */
	private String getAveraltitude(List<TrackPoint> tps) {
		// Mean altitude of the points, or 0 for a null or empty list. It is rounded half-up to two
		// decimals before StringUtils formats it; altitudes 10, 11 and 13 give 11.333…, stored as
		// 11.33.
		double totalaltitude = 0d;
		double averaltitude = 0d;
		if (tps != null && !tps.isEmpty()) {
			if (tps.size() != 0) {
				for (int i = 0; i < tps.size(); i++) {
					double altitude = tps.get(i).getAltitude();
					totalaltitude += altitude;
				}
				averaltitude = totalaltitude / tps.size();
			}
		}
		return StringUtils.getFormatAltitude(new BigDecimal(averaltitude)
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), 1, "", "");
	}

	private void deleteTrack() {
		// Deletes the server record identified by rid with the stored login values; the response
		// goes through DeleteTrackRequest to initDResult.
		DeleteTrackRequest deleteTrackRequest = new DeleteTrackRequest();
		String uid = sp.getLoginMessage().get("id").toString();
		String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
		String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
		String url = HttpManager.ulrTrackdelete(uid, accesstoken, oxhidetkn,
				rid);
		deleteTrackRequest.execute(url);
	}

	private void initDResult(String returnMessage, String returnData) {
		// On OK, removes any local copy matching rid, returns RESULT_OK with a "delete" extra and
		// closes. Failures only show a toast and leave the screen open.
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器未响应");
		} else if (PF == Fail) {
			if (Util.isEmpty(returnMessage)) {
				CommonUtils.ShowToast(activityInstance, "服务器未响应");
			} else {
				CommonUtils.ShowToast(activityInstance, returnMessage);
			}
		} else if (PF == OK) {
			CommonUtils.ShowToast(activityInstance, "删除成功");
			Track cached = TrackDb.getInstance().queryByUniqueMack(rid);
			if (cached != null)
				TrackDb.getInstance().delete(cached.getId());
			setResult(RESULT_OK, new Intent().putExtra("delete", "succcess"));
			finish();
		}
	}

	/** 获取某一条运动记录 */
	private void getMyOneTrack() {
		// Fetches the record for rid when no local copy exists. It requires network and a login,
		// and the response reaches getOnetrackinitResult through GetOneTrackRequest.
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			if (Integer
					.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken")
						.toString();
				GetOneTrackRequest getOneTrackRequest = new GetOneTrackRequest();
				String url = HttpManager.ulrTrackdetail(uid, accesstoken,
						oxhidetkn, rid);
				getOneTrackRequest.execute(url);
			}
		} else {
			CommonUtils.ShowToast(activityInstance, "您的网络没连接好，获取记录失败！");
		}
	}

	/** 获取某一条运动记录返回结果 */
	private void getOnetrackinitResult(String returnMessage, String returnData) {
		// Server failure shows a toast; Fail shows the server message, or a fallback when that is
		// empty.
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器未响应");
		} else if (PF == Fail) {
			if (Util.isEmpty(returnMessage)) {
				CommonUtils.ShowToast(activityInstance, "服务器未响应");
			} else {
				CommonUtils.ShowToast(activityInstance, returnMessage);
			}
		} else if (PF == OK) {
			// The data holds "recorddetail" as a JSON string, whose "track" field is itself a JSON
			// string handed to ToTrack. showdate takes the raw startTime. getData runs whether or
			// not parsing succeeded, and drawing happens only when ToTrack succeeded and the track
			// string is non-empty.
			try {
				JSONObject jo = new JSONObject(returnData);
				String recorddetail = jo.optString("recorddetail");
				JSONObject jotrack = new JSONObject(recorddetail);
				String strtrack = jotrack.optString("track");
				String distance = jotrack.optString("distance");
				String calorie = jotrack.optString("calorie");
				String times = jotrack.optString("times");
				String paces = jotrack.optString("paces");
				String speed = jotrack.optString("speed");
				String startTime = jotrack.optString("startTime");
				overspeed = jotrack.optString("illegal");
				showdate = startTime;
				track_date.setText(startTime);
				boolean isSuccuss = ToTrack(strtrack);
				getData();
				if (isSuccuss) {
					initDataView(distance, calorie, times, paces);
					initMap();
					if (!Util.isEmpty(strtrack)) {
						trackLoaded(track, trackPoints);
					}
				} else {
					CommonUtils.ShowToast(activityInstance, "获取失败");
				}
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}

	/** 把JSON数据转为Track */
	private boolean ToTrack(String track2) {
		// Replaces the track field with a new Track built from the "track" object, and refills
		// trackPoints from the "trackPointList" array. Numbers arrive as strings and go through
		// StrToX, so missing values become 0. Each point gets id 0 and is linked to the new track.
		// On any JSONException it returns false, keeping whatever was filled before the error.
		boolean isSuccuss = true;
		try {
			track = new Track();
			JSONObject jo = new JSONObject(track2);
			String trackstr = jo.optString("track");
			String trackliststr = jo.optString("trackPointList");
			JSONObject trackjo = new JSONObject(trackstr);

			track.setAid("");
			track.setAverpace(StrToDouble(trackjo.optString("averpace")));
			track.setAverspeed(StrToDouble(trackjo.optString("averspeed")));
			track.setBeginTime(StrToLong(trackjo.optString("beginTime")));
			track.setColarie(StrToDouble(trackjo.optString("colarie")));
			track.setDescription(trackjo.optString("description"));
			track.setEndTime(StrToLong(trackjo.optString("endTime")));
			track.setFirstPointTime(StrToLong(trackjo
					.optString("firstPointTime")));
			track.setId(StrToLong(trackjo.optString("id")));
			track.setLargestaltitude(StrToDouble(trackjo
					.optString("largestaltitude")));
			track.setLargestaverspeed(StrToDouble(trackjo
					.optString("largestaverspeed")));
			track.setLargestpace(StrToDouble(trackjo.optString("largestpace")));
			track.setLastkmtime(StrToLong(trackjo.optString("lastkmtime")));
			track.setLastmovingDistance(StrToDouble(trackjo
					.optString("lastmovingDistance")));
			track.setLastNkmtime(StrToLong(trackjo.optString("lastNkmtime")));
			track.setLastPointTime(StrToLong(trackjo.optString("lastPointTime")));
			track.setLocation("");
			track.setMovingDistance(StrToDouble(trackjo
					.optString("movingDistance")));
			track.setMovingTime(StrToLong(trackjo.optString("movingTime")));
			track.setName(trackjo.optString("name"));
			track.setNowkmtime(StrToLong(trackjo.optString("nowkmtime")));
			// The key "nowspace" is read here, not "nowpace".
			track.setNowpace(StrToDouble(trackjo.optString("nowspace")));
			track.setNowspeed(StrToDouble(trackjo.optString("nowspeed")));
			track.setOverspeed(trackjo.optString("overspeed"));
			track.setPointsNum(0);
			track.setRecordStatus(0);
			track.setSimulateTime(StrToLong(trackjo.optString("simulateTime")));
			track.setUniqueMack(trackjo.optString("uniqueMack"));
			track.setUsername(trackjo.optString("username"));
			track.setVersion(1);
			trackPoints.clear();
			JSONArray ja = new JSONArray(trackliststr);
			for (int i = 0; i < ja.length(); i++) {
				TrackPoint point = new TrackPoint();
				JSONObject joo = ja.getJSONObject(i);
				point.setAccuracy(StrToFloat(joo.optString("accuracy")));
				point.setAltitude(StrToDouble(joo.optString("altitude")));
				point.setAverpace(StrToDouble(joo.optString("averpace")));
				point.setAverspeed(StrToDouble(joo.optString("averspeed")));
				point.setBearing(StrToFloat(joo.optString("bearing")));
				point.setColarie(StrToDouble(joo.optString("colarie")));
				point.setId(0L);
				point.setLatitude(StrToDouble(joo.optString("latitude")));
				point.setLongitude(StrToDouble(joo.optString("longitude")));
				point.setMovingDistance(StrToDouble(joo
						.optString("movingDistance")));
				point.setMovingTime(StrToLong(joo.optString("movingTime")));
				point.setNowpace(StrToFloat(joo.optString("nowpace")));
				point.setOverspeed("");
				point.setPointStatus(joo.optInt("pointStatus"));
				point.setProvider(joo.optString("provider"));
				point.setSpeed(StrToFloat(joo.optString("speed")));
				point.setTime(StrToLong(joo.optString("time")));
				point.setTrack(track);
				point.setTrackId(track.getId());
				point.setUsername(track.getUsername());
				trackPoints.add(point);
			}
		} catch (JSONException e) {
			isSuccuss = false;
			e.printStackTrace();
		}
		return isSuccuss;
	}

	/**
	 * Returns 0 for an empty or unparsable string after logging the error, e.g. "12.5" gives 12.5
	 * and "abc" gives 0. StrToDouble and StrToLong follow the same rule.
	 */
	private Float StrToFloat(String str) {
		Float f = 0F;
		if (!Util.isEmpty(str)) {
			try {
				f = Float.valueOf(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return f;
	}

	private Double StrToDouble(String str) {
		double d = 0;
		if (!Util.isEmpty(str)) {
			try {
				d = Double.valueOf(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	private Long StrToLong(String str) {
		long d = 0;
		if (!Util.isEmpty(str)) {
			try {
				d = Long.valueOf(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/** 初始化详情页面 */
	private void initDataView(String distance, String calorie, String times,
			String paces) {
		// Fills the stats from server strings. These use valueOf directly, so distance, calorie,
		// times and paces must each be numeric text, or NumberFormatException is thrown. Distance
		// is in metres and times in seconds: 5000 and 1500 give speed 5000 / 1500 * 3.6 = 12.00
		// km/h and useuptime 25.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		path_width = getResources().getDimensionPixelSize(R.dimen.path_width);
		crFinishedTrackLine = getResources().getColor(R.color.orange);
		double largestcal = Double.valueOf(calorie);
		DecimalFormat df = new DecimalFormat("######0.00");
		double speed = 0d;
		double dis = Double.valueOf(distance);
		long totime = Long.valueOf(times);
		if (totime > 0){
			speed = dis / totime * 3.6;
		}
		double pace = Double.valueOf(paces);
		String averspeed = df.format(speed) + "";
		String title = "我用 我要跑 跑了";
		String summary = title
				+ StringUtils.getFormatDistance((int) dis, 2, "公里") + "用时:"
				+ TimeUtil.getFormatedTimeHMS((int) (totime), "s") + "\n"
				+ "时速:" + averspeed + "km/h" + "\n" + "配速:"
				+ StringUtils.getFormatAverPace2(pace, "ms") + "/km" + "\n"
				+ "消耗:" + StringUtils.getFormatColarie(largestcal, 1, "Cal", "kCal","kCal");
		String strcal = "Cal";
		String strKcal = "kCal";
		String strKKcal = "kkCal";
		DecimalFormat df1 = new DecimalFormat("######0.0");
		String formatcal;
		String unitcal;
		// Unlike setView, the top tier here divides by 1,000,000, e.g. 2,500,000 gives "2.5"
		// kkCal, while 2500 gives "2.5" kCal.
		if (largestcal < 1000) {
			formatcal = df1.format(largestcal);
			unitcal = strcal;
		} else if (largestcal < 1000000) {
			double f = largestcal / 1000.0;
			formatcal = StringUtils.getFormatDecimal(f, 1);
			unitcal = strKcal;
		} else {
			double f = largestcal / 1000000.0;
			formatcal = StringUtils.getFormatDecimal(f, 1);
			unitcal = strKKcal;
		}
		pacevalue.setText(StringUtils.getFormatAverPace2(pace, "ms"));
		distancevalue.setText(StringUtils.getFormatDecimal(dis / 1000.0, 2));
		timevalue.setText(TimeUtil.getFormatedTimeHMS(totime, "s"));
		useuptime = (int) (totime / 60);
		calvalue.setText(formatcal);
		calunit.setText(unitcal);
	}

	/**
	 * Adds a ground overlay centred on endPoint and sized in metres, using the decoded drawable.
	 * Each call stacks another overlay, and only aMap.clear() removes earlier ones.
	 */
	public final void addBgMarker(LatLng endPoint, int id) {
		aMap.addGroundOverlay(new GroundOverlayOptions().position(endPoint,
				9680000.0f, 9680000.0f).image(
				BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(), id))));
	}

	/** 弹出分享到平台的Dialog */
	private void showShareDialog() {
		// The grid has four columns. Positions 0 and 1 send a screenshot to WeChat with scene 0 or
		// 1. Position 2 saves a screenshot as track.jpg and opens ShareToSinaweibo with the
		// summary and that file. Every click closes the dialog.
		final Dialog alertDialog = new Dialog(TrackInfoActivity.this,
				R.style.MyDialog);
		View view = View.inflate(TrackInfoActivity.this,
				R.layout.mydialog_share, null);
		alertDialog.setContentView(view);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		ShareGridviewAdapter gridviewAdapter = new ShareGridviewAdapter(this,
				m_Icons, m_Names);
		gridview.requestFocus();
		gridview.setAdapter(gridviewAdapter);
		gridview.setNumColumns(4);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					sendWechatMSG(true, true, 0);
				} else if (position == 1) {
					sendWechatMSG(true, true, 1);
				} else if (position == 2) {
					ScreenInfo screenInfo = new ScreenInfo(activityInstance);
					Bitmap b = com.fenberix.woyaopao.utils.BitmapUtils.getScreenShot(allview,
							screenInfo.getWidth());
					String pathPic = PathConstants.getApppath() + File.separator;
					String name = "track.jpg";
					com.fenberix.woyaopao.utils.BitmapUtils.save(b, pathPic + name, pathPic, name);
					Intent intent = new Intent(activityInstance,
							ShareToSinaweibo.class);
					intent.putExtra("content", summary);
					intent.putExtra("shareurl", "");
					intent.putExtra("picpathlocal", pathPic + name);
					intent.putExtra(ShareToSinaweibo.WEIBO_SHARE_TYPE,
							ShareToSinaweibo.WEIBO_SHARE_TYPE_IMAGE);
					startActivity(intent);
				}
				alertDialog.dismiss();
			}
		});
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
		Window win = alertDialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		// The window is set to full width after show(), so the bottom sheet spans the screen with
		// no decor padding.
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	/** 发送截图到微信 */
	private void sendWechatMSG(boolean b, boolean c, final int flag) {
		// Screenshots allview at screen width and sends it as an image message with a 99x99
		// thumbnail. flag is the SendMessageToWX scene value: 0 for a chat, 1 for the timeline.
		String pathMapFile = PathConstants.getMyBgpath() + "map.png";
		ScreenInfo screenInfo = new ScreenInfo(activityInstance);
		Bitmap bmp = com.fenberix.woyaopao.utils.BitmapUtils.getScreenShot(allview, screenInfo.getWidth());

		// 初始化一个WXImageObject对象
		WXImageObject imgObj = new WXImageObject(bmp);

		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 99, 99, true);
		// The full bitmap is recycled once the thumbnail has been made from it, so the thumbnail
		// must come first.
		bmp.recycle();
		msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Each request gets a transaction id of "img" plus the current millisecond time.
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = flag;

		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Shows a toast for cancel, success or error; used by doShareToQQ and, via handleResultData,
	 * by onActivityResult.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.weibosdk_demo_toast_share_canceled));
		}

		@Override
		public void onComplete(Object response) {
			CommonUtils.ShowToast(activityInstance, "分享成功!");
		}

		@Override
		public void onError(UiError e) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ e.errorMessage);
		}
	};

	@SuppressWarnings("unused")
	private void doShareToQQ(final Bundle params) {
		mTencent.shareToQQ(activityInstance, params, qqShareListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 10103: QQ分享的请求码
		if (requestCode == 10103) {
			if (resultCode == RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		} else if (requestCode == REQUEST_CHOOSE_SHOWPRO) {
			// Coming back from the event chooser screen fetches the event list again.
			getData();
		}
	}

	/**
	 * Posts this run to the chosen event: runstype 0 uses the active-event URL, anything else the
	 * tour URL, with rid and isauto=1 appended. The request runs on a new thread and reports
	 * through handler.
	 */
	private void uploadRunnum(final int runstype) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		} else {
			// Cuts showdate at its first space, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd".
			// The field itself is overwritten.
			showdate = showdate.split(" ")[0];
			CommonUtils.showProgressDialog(dialog);
			new Thread() {
				@Override
				public void run() {
					String uid = sp.getLoginMessage().get("id").toString();
					String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
							.toString();
					String accesstoken = sp.getLoginMessage()
							.get("accesstoken").toString();
					// A new UUID per submission is sent as the item id.
					String itemid = CommonUtils.getUUID();
					String url = "";
					if (runstype == 0) {
						url = HttpManager.urluploadActiveRuns(uid, oxhidetkn,
								accesstoken, modeid, showdate, distancevalue
										.getText().toString(), useuptime + "",
								itemid)
								+ "&rid=" + rid + "&isauto=" + 1;
					} else {
						url = HttpManager.urluploadTourRuns(uid, oxhidetkn,
								accesstoken, modeid, showdate, distancevalue
										.getText().toString(), useuptime + "",
								itemid)
								+ "&rid=" + rid + "&isauto=" + 1;
					}
					String result = HttpManager.doPost(url, null);
					if (result == null) {
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							// errorcode 1 goes to Fail_OTHER with the error text. Otherwise status
							// 1 goes to OK with the data, and any other status goes to Fail with
							// the message. A JSON error also ends as Fail.
							if (jo.optInt("errorcode") == 1) {
								String error = jo.optString("error");
								Message msg = new Message();
								msg.what = Fail_OTHER;
								msg.obj = error;
								handler.sendMessage(msg);
							} else {
								int status = jo.optInt("status");
								if (status == 1) {
									String msgstr = jo.optString("msg");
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
							}
						} catch (JSONException e) {
							handler.obtainMessage(Fail, "解析异常").sendToTarget();
							e.printStackTrace();
						}
					}
					CommonUtils.exitProgressDialog(dialog);
				}
			}.start();
		}
	}

	/**
	 * Created on the main thread with the activity, so messages from uploadRunnum's worker thread
	 * are handled here on the UI thread. On OK, the first entry of "appAd" gives the ad link and
	 * picture path; an empty array opens the thank-you dialog without an ad.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OK:
				String returnData = msg.obj.toString();
				isRefreshTrack = true;
				try {
					JSONObject jodata = new JSONObject(returnData);
					String appAd = jodata.optString("appAd");
					int matchtype = jodata.optInt("matchtype");
					JSONArray ja = new JSONArray(appAd);
					if (ja.length() >= 1) {
						JSONObject jo = ja.optJSONObject(0);
						String adurl = jo.optString("adurl");
						String adpicurl = jo.optString("file_path");
						showADDialog(proname, adurl, adpicurl);
					} else {
						String adpicurl = "", adurl = "";
						showADDialog(proname, adurl, adpicurl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case FailServer:
				CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
				break;
			case Fail:
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(activityInstance, returnMessage);
				break;
			case Fail_OTHER:
				String error = msg.obj.toString();
				// The login-expired error opens the relogin dialog; any other error is shown as a
				// toast.
				if (HttpManager.err_Login.equals(error)) {
					CommonUtils.showLoginTimeOutDialog(activityInstance);
				} else {
					CommonUtils.ShowToast(activityInstance, error);
				}
				break;
			default:
				break;
			}
		};
	};

	/** 删除运动记录 */
	private void showDeleteDialog() {
		// Confirming deletes a run with no server id straight from the database and closes with
		// RESULT_OK. A server record needs a login and goes through deleteTrack.
		final Dialog alertDialog = new Dialog(activityInstance, R.style.MyDialog);
		View view = View.inflate(activityInstance, R.layout.myalertdialog,
				null);
		alertDialog.setContentView(view);
		TextView titletv = (TextView) view.findViewById(R.id.title);
		titletv.setText("提示");
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("是否删除跑步记录");
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isEmpty(rid)) {
					TrackDb.getInstance().delete(trackid);
					setResult(RESULT_OK);
					finish();
				} else {
					if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
							.toString()) == 0) {
						CommonUtils.showLoginDialog(activityInstance);
					} else {
						deleteTrack();
					}
				}
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void showChooseProDialog() {
		// The chooser starts on the active-event tab; the two tabs swap which list is visible.
		// Tapping an event not yet submitted (isupload 0) saves a screenshot to track.jpg, submits
		// the run and closes the dialog. Submitted events ignore taps.
		final Dialog alertDialog = new Dialog(activityInstance, R.style.MyDialog);
		View view = View.inflate(activityInstance,
				R.layout.activity_choosepro, null);
		alertDialog.setContentView(view);
		final TextView activetv = (TextView) view.findViewById(R.id.activetv);
		activetv.setSelected(true);
		final TextView tourtv = (TextView) view.findViewById(R.id.tourtv);
		tourtv.setSelected(false);
		ImageView close_icon = (ImageView) view.findViewById(R.id.close_icon);
		close_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		listviewactive = (ListView) view.findViewById(R.id.listviewactive);
		listviewtour = (ListView) view.findViewById(R.id.listviewtour);
		activetv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activetv.setSelected(true);
				tourtv.setSelected(false);
				listviewactive.setVisibility(View.VISIBLE);
				listviewtour.setVisibility(View.GONE);
			}
		});
		tourtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activetv.setSelected(false);
				tourtv.setSelected(true);
				listviewactive.setVisibility(View.GONE);
				listviewtour.setVisibility(View.VISIBLE);
			}
		});
		// The adapters hold the same lists that initCResult fills, and are rebuilt each time the
		// chooser opens.
		adapteractive = new ButtonArrayAdapter(activityInstance, cModeactives);
		listviewactive.setAdapter(adapteractive);
		adaptertour = new ButtonArrayAdapter(activityInstance, cModetours);
		listviewtour.setAdapter(adaptertour);
		listviewactive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (cModeactives.get(position).getIsupload() == 0) {
					modeid = cModeactives.get(position).getT_id();
					proname = cModeactives.get(position).getT_name();
					ScreenInfo screenInfo = new ScreenInfo(activityInstance);
					Bitmap b = com.fenberix.woyaopao.utils.BitmapUtils.getScreenShot(allview,
							screenInfo.getWidth());
					String pathPic = PathConstants.getApppath() + File.separator;
					String name = "track.jpg";
					com.fenberix.woyaopao.utils.BitmapUtils.save(b, pathPic + name, pathPic, name);
					uploadRunnum(0);
					alertDialog.dismiss();
				}
			}
		});
		listviewtour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (cModetours.get(position).getIsupload() == 0) {
					modeid = cModetours.get(position).getT_id();
					proname = cModetours.get(position).getT_name();
					ScreenInfo screenInfo = new ScreenInfo(activityInstance);
					Bitmap b = com.fenberix.woyaopao.utils.BitmapUtils.getScreenShot(allview,
							screenInfo.getWidth());
					String pathPic = PathConstants.getApppath() + File.separator;
					String name = "track.jpg";
					com.fenberix.woyaopao.utils.BitmapUtils.save(b, pathPic + name, pathPic, name);
					uploadRunnum(1);
					alertDialog.dismiss();
				}
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	/** 获取所有参与活动列表 */
	private void getData() {
		// Requires network and a login. It asks for the user's applied events, with rid appended
		// so the server can mark submission state. The response goes through GetListRequest to
		// initCResult.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		} else if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
				.toString()) == 0) {
			CommonUtils.showLoginDialog(activityInstance);
		} else {
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			GetListRequest getListRequest = new GetListRequest();
			String url = HttpManager.ulrmyApplys(uid, oxhidetkn) + "&rid="
					+ rid;
			getListRequest.execute(url);
		}
	}

	/** 获取参与活动列表返回结果 */
	private void initCResult(String returnMessage, String returnData) {
		// On OK, rebuilds both event lists from the array; the key "isuplode" feeds isupload, and
		// modetypes other than 1 and 2 are dropped. The chooser opens only when overspeed is
		// empty, otherwise a toast reports the abnormal pace.
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				JSONArray ja = new JSONArray(returnData);
				cModeactives.clear();
				cModetours.clear();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joinfo = ja.optJSONObject(i);
					CMode cMode = new CMode();
					cMode.setModetype(joinfo.optInt("modetype"));
					cMode.setT_id(joinfo.optString("t_id"));
					cMode.setT_name(joinfo.optString("t_name"));
					cMode.setTime(joinfo.optString("sj"));
					cMode.setUserid(joinfo.optString("userid"));
					cMode.setIsupload(joinfo.optInt("isuplode"));// 1已经 0未
					if (joinfo.optInt("modetype") == 2) {
						cModeactives.add(cMode);
					} else if (joinfo.optInt("modetype") == 1) {
						cModetours.add(cMode);
					}
				}
				if (Util.isEmpty(overspeed)) {
					showChooseProDialog();
				} else {
					CommonUtils.ShowToast(activityInstance, "检测到本次记录配速异常!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void showADDialog(final String proname, final String ADUrl,
			String adpicurl) {
		// Thanks the user for the named event. The ad image opens ADActivity only when a link
		// exists, and gonupload closes the dialog and calls getData, so the chooser comes back for
		// another event.
		final Dialog alertDialog = new Dialog(activityInstance, R.style.MyDialog);
		View view = View.inflate(activityInstance,
				R.layout.activity_addialog, null);
		alertDialog.setContentView(view);
		TextView pronametv = (TextView) view.findViewById(R.id.proname);
		pronametv.setText("感谢参加 " + proname);
		ImageView close_icon = (ImageView) view.findViewById(R.id.close_icon);
		close_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		ImageView adimg = (ImageView) view.findViewById(R.id.adimg);
		adimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.isEmpty(ADUrl)) {
					Intent intent = new Intent(activityInstance,
							ADActivity.class);
					intent.putExtra("adurl", ADUrl);
					startActivity(intent);
				}
			}
		});
		TextView gonupload = (TextView) view.findViewById(R.id.gonupload);
		gonupload.setVisibility(View.VISIBLE);
		gonupload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				getData();
			}
		});
		// The picture loads from the server address plus adpicurl only when a path was given, with
		// bmgg shown while loading and on failure.
		if (!Util.isEmpty(adpicurl)) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.bmgg);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.bmgg);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(adimg, HttpManager.m_serverAddress + adpicurl);
		}
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	/** 删除运动记录 */
	private class DeleteTrackRequest extends AsyncTask<Object, Void, String> {
		/**
		 * Posts the delete URL in the background. The response maps to PF: null gives FailServer,
		 * status "1" gives OK, any other status gives Fail. errorcode 1 is handled here without
		 * PF, and the progress dialog closes in every case.
		 */
		private String url;

		@Override
		protected void onPreExecute() {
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
			if (result == null) {
				PF = FailServer;
				initDResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					if (jo.optInt("errorcode") == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else if (status.equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initDResult(msg, data);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initDResult(message, "");

					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/** 获取某一条运动记录 */
	private class GetOneTrackRequest extends AsyncTask<Object, Void, String> {
		/**
		 * Works like DeleteTrackRequest, but a body of exactly "ERROR" after trimming also counts
		 * as a server failure, and results go to getOnetrackinitResult.
		 */
		private String urlgetinfo;

		public GetOneTrackRequest() {
		}

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			urlgetinfo = (String) params[0];
			return HttpManager.doPost(urlgetinfo, null);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				getOnetrackinitResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					if (jo.optInt("errorcode") == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else if (status.equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						getOnetrackinitResult(msg, data);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						getOnetrackinitResult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/** 获取所有参与活动列表 */
	private class GetListRequest extends AsyncTask<Object, Void, String> {
		/**
		 * Same mapping as GetOneTrackRequest, with results going to initCResult.
		 */
		private String url;
		@Override
		protected void onPreExecute() {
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
			if (result == null) {
				PF = FailServer;
				initCResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initCResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					if (jo.optInt("errorcode") == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else if (status.equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initCResult(msg, data);

					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initCResult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/** 上传历史轨迹 */
	private class UploadtrackRequest extends AsyncTask<Object, Void, String> {
		/**
		 * The upload URL is fixed when the task is built, and the body is the maptrack field.
		 */
		private String urlupdate;

		public UploadtrackRequest() {
			urlupdate = HttpManager.ulrUploadtrack();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * The in-flight flag is set here on the worker thread and cleared in onPostExecute.
		 */
		@Override
		protected String doInBackground(Object... params) {
			isuploadtracking = true;
			return HttpManager.doPost(urlupdate, maptrack);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or "ERROR" body counts as a server failure. Any other body sets
			// isRefreshTrack before parsing. errorcode 1 re-enables the button and shows the
			// relogin dialog or the error; otherwise status "1" gives OK and anything else Fail,
			// both passed to initResult.
			isuploadtracking = false;
			if (Util.isEmpty(result)) {
				PF = FailServer;
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initResult("", "");
			} else {
				isRefreshTrack = true;
				try {
					JSONObject jo = new JSONObject(result);
					int errorcode = jo.optInt("errorcode");
					if (errorcode == 1) {
						titlebar_btn_upload.setEnabled(true);
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						String status = jo.optString("status");
						if (status.equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							String data = jo.getString("data");
							initResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initResult(message, "");
						}
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析异常");
					titlebar_btn_upload.setEnabled(true);
					e.printStackTrace();
				}
			}
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Lists events for the chooser, reusing rows through ViewHolder tags. Submitted events
	 * (isupload 1) show gray text and the upload-state icon; the rest hide the icon.
	 */
	private class ButtonArrayAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CMode> list;
		private Context context;

		/**
		 * Keeps a reference to the given list rather than a copy, so it reflects changes made by
		 * initCResult.
		 */
		public ButtonArrayAdapter(Context context, List<CMode> cModes) {
			this.list = cModes;
			inflater = LayoutInflater.from(context);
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
				holder.uploadstate = (ImageView) convertView
						.findViewById(R.id.uploadstate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.line.setVisibility(View.VISIBLE);
			holder.tourtype_tv.setText(list.get(position).getT_name());
			if (list.get(position).getIsupload() == 1) {// 1已经 0未上传
				holder.tourtype_tv.setTextColor(App.app.getResources()
						.getColor(R.color.gray));
				holder.uploadstate.setVisibility(View.VISIBLE);
			} else {
				holder.tourtype_tv.setTextColor(App.app.getResources()
						.getColor(R.drawable.item_text_selector));
				holder.uploadstate.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			View line;
			TextView tourtype_tv;
			ImageView uploadstate;
		}
	}
}

/*
 * Shows one finished run loaded from the local track database and lets the user delete it or
 * upload it. On create, the track and its points are read by the "trackid" intent extra, the
 * summary figures are filled in, and once the AMap view reports it has loaded, the route is
 * computed in the background and drawn as cached polylines with start and finish markers. Upload
 * runs as a chain of callbacks: a login check, a network check, then a reverse geocode of the
 * first point. The geocode callback builds the form fields in maptrack and posts them with
 * UploadtrackRequest. That task records an outcome code in PF and then calls initResult, which
 * acts on it.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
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
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.database.TrackDb;
import com.fenberix.woyaopao.database.TrackPointDb;
import com.fenberix.woyaopao.entity.PathConfig;
import com.fenberix.woyaopao.entity.TrackBean;
import com.fenberix.woyaopao.entity.TrackPointSmall;
import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.greendao.TrackPoint;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.task.RunBackgroundTask;
import com.fenberix.woyaopao.trackutils.MapUtil;
import com.fenberix.woyaopao.trackutils.StringUtils;
import com.fenberix.woyaopao.trackutils.TimeUtil;
import com.fenberix.woyaopao.trackutils.TrackPointUtil;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTrackActivity extends BaseActivity implements View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * Outcome codes that UploadtrackRequest.onPostExecute stores in PF before calling initResult;
	 * the initial PF value of 1000 matches none of them.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private TextView titlebartv_left;
	private TextView track_date;
	private Button uploadbtn;
	private TextView hourTxt;
	private TextView distance_value;
	private TextView speedvalue;
	private TextView pacevalue;
	private TextView calvalue;
	private TextView calorie_unit;
	private MapView mapView;
	private Track track;
	private String strdate = "";
	private String pace;
	private TextView titlebar_title;
	private long trackid = -1;
	private String speed;
	private SP sp;
	private Dialog dialog;
	/**
	 * Form fields filled by UploadMyCurTrack and posted by UploadtrackRequest.doInBackground,
	 * which reads this field directly; each upload overwrites the same keys.
	 */
	private Map<String, String> maptrack = new HashMap<String, String>();
	private int PF = 1000;
	/**
	 * Set by onRegeocodeSearched just before UploadMyCurTrack sends it as "location"; left empty
	 * whenever the geocode gives no address.
	 */
	private String addressName = "";
	private GeocodeSearch geocoderSearch;// 根据经纬度获取位置
	private List<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
	private AMap aMap;
	private UiSettings mUiSettings;// 定义地图的UI设置对象
	private List<PathConfig> mPaths;
	/**
	 * Polylines already on the map, reused by index in updatePaths; hidden entries stay here so a
	 * later redraw can show them again.
	 */
	private List<Polyline> polylineCaches = new ArrayList<Polyline>();
	private RelativeLayout titlebar_btn_tv;
	/**
	 * Counts background route computations so that centring and markers happen only on the first
	 * one; it is incremented inside onRun.
	 */
	private int updatePathAndSceneryTimes = 0;
	private int path_width;
	private int crFinishedTrackLine;
	/**
	 * Set in onCreate and used as the Context for the dialog, SP, toasts and login dialogs.
	 */
	public static UploadTrackActivity activityInstance = null;

	/**
	 * mapView.onCreate must run before initMap, because getMap needs it. initView must run before
	 * getTrackData, which writes into the text views it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadtrack);
		activityInstance = this;
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		initView();
		initMap();
		getTrackData();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		titlebar_btn_tv = (RelativeLayout) findViewById(R.id.titlebar_btn_tv);
		titlebar_btn_tv.setVisibility(View.VISIBLE);
		titlebar_btn_tv.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(getResources().getString(R.string.runfinish));
		titlebartv_left = (TextView) findViewById(R.id.titlebartv_left);
		titlebartv_left.setText(getResources().getString(R.string.deletetrack));
		track_date = (TextView) findViewById(R.id.track_date);
		hourTxt = (TextView) findViewById(R.id.hourTxt);
		distance_value = (TextView) findViewById(R.id.distance_value);
		speedvalue = (TextView) findViewById(R.id.speedvalue);
		pacevalue = (TextView) findViewById(R.id.pacevalue);
		calvalue = (TextView) findViewById(R.id.calvalue);
		calorie_unit = (TextView) findViewById(R.id.calorie_unit);
		uploadbtn = (Button) findViewById(R.id.uploadbtn);
		uploadbtn.setOnClickListener(this);
		path_width = getResources().getDimensionPixelSize(R.dimen.path_width);
		crFinishedTrackLine = getResources().getColor(R.color.orange);
	}

	/**
	 * A missing extra gives trackid -1. A null track leaves every summary view with its layout
	 * default. Speed is metres over seconds times 3.6, giving km/h: 5000 m over a simulateTime of
	 * 1500000 ms (1500 s) is 3.333 × 3.6, shown as "12.00".
	 */
	private void getTrackData() {
		trackid = getIntent().getLongExtra("trackid", -1);
		track = TrackDb.getInstance().queryById(trackid);
		trackPoints = TrackPointDb.getInstance().query(trackid);
		if (track != null) {
			long time = track.getSimulateTime() / 1000;
			double f = track.getMovingDistance();
			double dis = f;
			distance_value.setText(StringUtils.getFormatDecimal(dis / 1000, 2));
			hourTxt.setText(TimeUtil.getFormatedTimeHMS(time, "s"));
			pace = StringUtils.getFormatAverPace2(track.getAverpace(), "ms");
			DecimalFormat df = new DecimalFormat("######0.00");
			double s = 0;
			// With zero seconds the speed stays 0 instead of becoming an infinite or NaN division
			// result.
			if (time > 0) {
				s = dis / time * 3.6;
			}
			speed = df.format(s) + "";
			speedvalue.setText(speed);
			pacevalue.setText(pace);
			String date = StringUtils.timeFormat(String.valueOf(track
					.getEndTime()));
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			Date trackdate;
			try {
				// The end time is turned into text by StringUtils.timeFormat and must parse as
				// "yyyy-MM-dd HH:mm"; any other text falls into the catch and shows "未知".
				trackdate = formatter.parse(date);
				track_date.setText(formatter.format(trackdate));
			} catch (ParseException e) {
				track_date.setText("未知");
				e.printStackTrace();
			}
			String strcal = "消耗:卡", strKcal = "消耗:千卡", strKKcal = "消耗:大卡";
			double colarie = 0;
			if (track != null) {
				colarie = track.getColarie();
			}
			DecimalFormat df1 = new DecimalFormat("######0.0");
			String formatcal = df1.format(colarie);
			String unitcal = strcal;
			// Below 1000 the raw value is shown with the 卡 label. From 1000 up to 1000000 it is
			// divided by 1000 and labelled 千卡, so 2500 becomes 2.5. Larger values are also divided
			// by 1000 but get the 大卡 label.
			if (colarie < 1000) {
				formatcal = df1.format(colarie);
				unitcal = strcal;
			} else if (colarie < 1000000) {
				f = colarie / 1000;
				formatcal = StringUtils.getFormatDecimal(f, 1);
				unitcal = strKcal;
			} else {
				f = colarie / 1000;// 大卡即千卡
				formatcal = StringUtils.getFormatDecimal(f, 1);
				unitcal = strKKcal;
			}
			calvalue.setText(formatcal);
			calorie_unit.setText(unitcal);
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// The null check makes map setup run only once, even if initMap is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
	}

	/**
	 * The geocoder has to be created and given this activity as its listener here, because
	 * uploadtrack later depends on it to start the upload.
	 */
	private void setUpMap() {
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setLogoPosition(2);
		// 定义amap加载完成的回调函数
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

			@Override
			public void onMapLoaded() {
				// Drawing waits for the map-loaded callback; with no track, nothing is drawn.
				if (track != null)
					trackLoaded(track, trackPoints);
			}
		});
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The title bar button deletes the track by trackid and closes the screen without asking.
		// The upload button first parses the stored isLogin value as an int, and 0 sends the user
		// to the login dialog.
		if (v.getId() == R.id.titlebar_btn_tv) {
			TrackDb.getInstance().delete(trackid);
			finish();
		} else if (v.getId() == R.id.uploadbtn) {
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				// Disabled to stop repeated uploads while one is pending; the failure branches
				// further down turn it back on.
				uploadbtn.setEnabled(false);
				uploadtrack();
			}
		}

	}

	/**
	 * Walks up to the larger of the two counts. With 3 cached polylines and 5 new paths, indexes
	 * 0–2 are updated in place and 3–4 are added. With 5 cached and 2 new, indexes 0–1 are updated
	 * and 2–4 are hidden. oldNum is captured before addAPath grows the cache.
	 */
	private void updatePaths(List<PathConfig> points) {
		int newNum = points.size();
		int oldNum = polylineCaches.size();
		for (int i = 0, num = Math.max(newNum, oldNum); i < num; i++) {
			if (i < oldNum && i < newNum) {
				PathConfig pc = points.get(i);
				Polyline pl = polylineCaches.get(i);
				pl.setPoints(pc.points);
				pl.setColor(pc.lineColor);
				pl.setWidth(pc.lineWidth);
				pl.setVisible(true);
			} else if (newNum > oldNum) {
				PathConfig pc = points.get(i);
				addAPath(pc);
			} else if (newNum < oldNum) {
				Polyline pl = polylineCaches.get(i);
				removeAPath(pl);
			}

		}
	}

	private Polyline addAPath(PathConfig path) {
		Polyline l = aMap.addPolyline(new PolylineOptions().width(path.lineWidth)
				.color(path.lineColor).visible(true).geodesic(true)
				.addAll(path.points));
		// Appending here is what lets later updatePaths calls find this polyline by its index.
		polylineCaches.add(l);
		return l;
	}

	private void removeAPath(Polyline path) {
		// The polyline is hidden rather than removed from the map, so cache indexes stay aligned
		// and setVisible(true) in updatePaths can bring it back.
		path.getPoints().clear();
		path.setVisible(false);
	}

	/**
	 * Route lines are built from the points in the orange colour at path_width. Map calls made
	 * during the background run are posted to the UI thread, and the result step hands off to
	 * pathAndSceneryLoaded to draw mPaths.
	 */
	private void trackLoaded(final Track track, final List<TrackPoint> tps) {
		if (track == null) {
			finish();
			return;
		}

		new RunBackgroundTask<Void>(this) {

			@Override
			protected Void onRun() {
				updatePathAndSceneryTimes++;
				track.resetTrackPoints();
				// 根据轨迹点计算轨迹路线
				mPaths = TrackPointUtil.getTrackPointsLatLng(tps,
						crFinishedTrackLine, path_width);
				// The empty check guards tps.get(0); the first point gets the start marker and the
				// last point the finish marker.
				if (updatePathAndSceneryTimes == 1 && !tps.isEmpty()) {
					UploadTrackActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							MapUtil.centerTrackPoints(aMap, tps);
							addMarkersToMap(tps.get(0).getLatitude(), tps
									.get(0).getLongitude(), tps.get(
									tps.size() - 1).getLatitude(), tps.get(
									tps.size() - 1).getLongitude());
						}
					});
				}
				return null;
			}

			@Override
			protected void onResult(Void result) {
				pathAndSceneryLoaded(result);
			}

		}.start();
	}

	/**
	 * The first coordinate pair gets the start icon and the second the finish icon.
	 */
	private void addMarkersToMap(double lat, double lng, double lat2, double lng2) {
		LatLng myLatlng1 = new LatLng(lat, lng);
		LatLng myLatlng2 = new LatLng(lat2, lng2);
		aMap.addMarker(new MarkerOptions().position(myLatlng1).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.sporting_icon_start)));
		aMap.addMarker(new MarkerOptions().position(myLatlng2).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.running_icon_final)));
	}

	private void pathAndSceneryLoaded(Void result) {
		// mPaths stays null until a background run has assigned it.
		if (mPaths != null) {
			updatePaths(mPaths);
		}
	}

	/**
	 * 上传轨迹
	 */
	private void uploadtrack() {
		// Points are re-read from the database rather than taken from trackPoints. Only the first
		// point is geocoded, and the post itself starts later in onRegeocodeSearched.
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			List<TrackPoint> trackPointList = TrackPointDb.getInstance()
					.query(trackid);
			if (!trackPointList.isEmpty()) {
				LatLonPoint latLngLatLonPoint = new LatLonPoint(
						trackPointList.get(0).getLatitude(), trackPointList
								.get(0).getLongitude());
				CommonUtils.showProgressDialog(dialog);
				// 获取上传地点信息
				dialog.setCancelable(false);
				getAddress(latLngLatLonPoint);
			}
		} else {
			CommonUtils.ShowToast(activityInstance, "您的网络没连接好，请检查后重试！");
			uploadbtn.setEnabled(true);
		}
	}

	/**
	 * 地址反编码
	 * 
	 * @param latLonPoint
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		// The answer arrives in onRegeocodeSearched through the listener registered in setUpMap.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 地址编码响应事件
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 with a full address yields text, with "附近" appended. Every other code leaves
		// the address empty, and the upload still goes ahead.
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
		// The track and points are read again from the database, so the upload sends the stored
		// state, not the fields loaded on create.
		Track track = TrackDb.getInstance().queryById(trackid);
		List<TrackPoint> trackPointList = TrackPointDb.getInstance()
				.query(trackid);
		UploadMyCurTrack(track, trackPointList);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	/**
	 * 上传
	 * 
	 * @param track
	 * @param trackPointList
	 */
	private void UploadMyCurTrack(Track track, List<TrackPoint> trackPointList) {
		// Each point is reduced to a TrackPointSmall; note that the constructor takes longitude
		// before latitude. The track plus these points is serialised by Gson into the "track"
		// field. "position" is the first point written as "lat,lng".
		TrackBean trackBean = new TrackBean();
		List<TrackPointSmall> pointSmalls = new ArrayList<TrackPointSmall>();
		Gson gson = new Gson();
		if (track != null && !trackPointList.isEmpty()) {
			String position = String.valueOf(trackPointList.get(0)
					.getLatitude())
					+ ","
					+ String.valueOf(trackPointList.get(0).getLongitude());
			for (int i = 0; i < trackPointList.size(); i++) {
				TrackPointSmall pointSmall = new TrackPointSmall(trackPointList
						.get(i).getLongitude(), trackPointList.get(i)
						.getLatitude(), trackPointList.get(i).getAccuracy(),
						trackPointList.get(i).getSpeed(), trackPointList.get(i)
								.getProvider(), trackPointList.get(i)
								.getPointStatus());
				pointSmalls.add(pointSmall);
			}
			trackBean.setTrack(track);
			trackBean.setTrackPointList(pointSmalls);
			String groupbean = gson.toJson(trackBean);
			// The uid and the two tokens come from the stored login data, which the login check in
			// onClick reads beforehand.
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
			// Sends whatever queryAllDescBySpeedFromDb returns for this track id, converted with
			// String.valueOf.
			maptrack.put("highSpeed", String.valueOf(TrackPointDb.getInstance()
					.queryAllDescBySpeedFromDb(track.getId())));
			maptrack.put("altitude", getAveraltitude(trackPointList));
			maptrack.put("track", groupbean);
			maptrack.put("location", addressName);
			maptrack.put("position", position);
			maptrack.put("illegal", track.getOverspeed());
			// The map passed here is the same maptrack field that doInBackground posts.
			uploadtrackRequest.execute(maptrack);
		} else {
			CommonUtils.ShowToast(activityInstance, "未获取到运动轨迹!");
			uploadbtn.setEnabled(true);
		}
	}

	/**
	 * OK reads pointsNum and rid from the data JSON, saves rid on the stored track through
	 * updateBy, shows the points won and closes the screen. If that JSON fails to parse, the toast
	 * just says "上传成功" and the screen still closes. Both failure codes turn the button back on.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
			uploadbtn.setEnabled(true);
		} else if (PF == Fail) {
			uploadbtn.setEnabled(true);
			if (Util.isEmpty(returnMessage)) {
				CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
			} else {
				CommonUtils.ShowToast(activityInstance, returnMessage);
			}
		} else if (PF == OK) {// 上传成功
			try {
				JSONObject jo = new JSONObject(returnData);
				String jifen = jo.optString("pointsNum");
				String rid = jo.optString("rid");
				Track track = TrackDb.getInstance().queryById(trackid);
				TrackDb.getInstance().updateBy(track, rid);
				CommonUtils.ShowToast(activityInstance, "上传成功,获得官方赠送的"
						+ jifen + "个积分");
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "上传成功");
				e.printStackTrace();
			}
			finish();
		} else {
			CommonUtils.ShowToast(activityInstance, "上传失败");
			uploadbtn.setEnabled(true);
		}
	}

	private class UploadtrackRequest extends
			AsyncTask<Object, Void, String> {
		/**
		 * The upload URL is read once, when the task object is constructed.
		 */
		private String urlupdate = HttpManager.ulrUploadtrack();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			return HttpManager.doPost(urlupdate, maptrack);
		}

		@Override
		protected void onPostExecute(String result) {
			// Checks run in this order: an empty body or the literal "ERROR" counts as a server
			// failure. Then errorcode 1 shows the login-timeout dialog if the error matches
			// err_Login, or a toast otherwise, without touching PF. Then status "1" is success.
			// Anything else is Fail with the server's msg.
			if (Util.isEmpty(result)) {
				PF = FailServer;
				initResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initResult("", "");
				} else {
					System.out.println(result);
					try {
						JSONObject jo = new JSONObject(result);
						int errorcode = jo.optInt("errorcode");
						if (errorcode == 1) {
							uploadbtn.setEnabled(true);
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils
										.showLoginTimeOutDialog(activityInstance);
							} else {
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else if (jo.optString("status").equals("1")) {// 上传成功
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws when "data" is absent, so that case ends in the
							// "解析异常" toast instead of initResult.
							String data = jo.getString("data");
							initResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initResult(message, "");
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析异常");
						uploadbtn.setEnabled(true);
						e.printStackTrace();
					}
				}
			}
			// Reached after every branch above, including the caught JSON error, so the progress
			// dialog is closed whatever the reply was.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * 获取平均海拔高度
	 * 
	 * @param tps
	 */
	private String getAveraltitude(List<TrackPoint> tps) {
		// Averages the altitudes, rounds half-up to 2 decimals, and then formats the value. For
		// example, 10.0, 12.5 and 13.0 sum to 35.5, which divided by 3 gives 11.8333 and rounds to
		// 11.83. A null or empty list gives 0.
		double totalaltitude = 0;
		double averaltitude = 0;
		double altitude;
		if (tps == null || tps.isEmpty() || tps.size() == 0) {
			averaltitude = 0;
		} else {
			for (int i = 0; i < tps.size(); i++) {
				altitude = tps.get(i).getAltitude();
				totalaltitude += altitude;
			}
			averaltitude = totalaltitude / tps.size();
		}
		// The BigDecimal holds the exact binary value of the double, and the half-up rounding is
		// applied to that exact value.
		BigDecimal bg = new BigDecimal(averaltitude);
		double avgalititude = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		return StringUtils.getFormatAltitude(avgalititude, 1, "", "");
	}
}

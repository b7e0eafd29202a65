/*
 * Records a run on a map screen: it shows the live location, draws the current track, displays
 * time, distance, speed, pace and calories, and lets the user pause, resume or stop. TrackManager
 * owns the run; this screen reads it and redraws when EventBus posts timer, new-point, status and
 * track-updated events. On stop, a finished run of at least 5 m, when the stored login value does
 * not parse to 0, is uploaded in a fixed chain. The chain is uploadtrack, getAddress,
 * onRegeocodeSearched, UploadMyCurTrack, UploadtrackRequest and initResult. That chain shares
 * state through the trackid, addressName, maptrack and PF fields.
 */
package com.fenberix.woyaopao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.CancelableCallback;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.MyApplication;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.DbManager;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.database.TrackDb;
import com.fenberix.woyaopao.database.TrackPointDb;
import com.fenberix.woyaopao.entity.PathConfig;
import com.fenberix.woyaopao.entity.TrackBean;
import com.fenberix.woyaopao.entity.TrackPointSmall;
import com.fenberix.woyaopao.events.EventCurTrackStatusChanged;
import com.fenberix.woyaopao.events.EventNewTrackPoint;
import com.fenberix.woyaopao.events.EventRecordTimeChanged;
import com.fenberix.woyaopao.events.EventTrackStopedAndDelete;
import com.fenberix.woyaopao.events.EventTrackUpdated;
import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.greendao.TrackPoint;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.manager.TrackManager;
import com.fenberix.woyaopao.task.RunBackgroundTask;
import com.fenberix.woyaopao.trackutils.MapUtil;
import com.fenberix.woyaopao.trackutils.RecordStatus;
import com.fenberix.woyaopao.trackutils.StringUtils;
import com.fenberix.woyaopao.trackutils.TimeUtil;
import com.fenberix.woyaopao.trackutils.UpdateTrackDataUtil;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's LocationSource and the location client's listener, so the map drives
 * activate/deactivate and fixes arrive in onLocationChanged; it also receives reverse-geocode
 * results and all clicks on the screen.
 */
public class RunActivity extends Activity implements LocationSource,
		AMapLocationListener, OnGeocodeSearchListener, OnClickListener {
	private RelativeLayout titlebar_btn_right;

	private TextView titlebar_title,titlebar_text;

	private MapView mapView;
	private TextView hourTxt, distance_tv, gps_tv, calorie_value, calorie_unit,
			speed_value, pace_value;
	/**
	 * Passed as the stroke color of the location circle.
	 */
	private int Blue = 9617403;
	private String rid = "";
	/**
	 * Stays -1 until an EventCurTrackStatusChanged arrives; the stop dialog only starts the upload
	 * path when it has been set.
	 */
	private long trackid = -1;
	/**
	 * Static reference to the most recently created instance, used as the Context throughout the
	 * class.
	 */
	public static RunActivity activityInstance = null;
	private AMap aMap;
	private SP sp;
	private UiSettings mUiSettings;
	private Track track;
	private Marker marker;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient = null;
	private AMapLocationClientOption mLocationOption = null;
	private double lat, lng;
	private Dialog dialog;
	private String aid;
	/**
	 * Latest elapsed recording time from TrackManager, kept so the kilometre announcement in speek
	 * can read out the current time.
	 */
	private long curtime = 0;
	private String addressName;
	private GeocodeSearch geocoderSearch;
	/**
	 * Whole kilometres already announced, so each kilometre is spoken only once.
	 */
	private int distance = 0;
	/**
	 * Upload form fields; UploadMyCurTrack fills it and the background task posts this same map.
	 */
	private Map<String, String> maptrack = new HashMap<String, String>();
	private ImageButton zanting_btn, continue_btn;
	private ArrayList<BitmapDescriptor> giflist;
	private List<PathConfig> mPaths;
	/**
	 * Polylines kept index-aligned with the path list last given to updatePaths; hidden lines stay
	 * in the list and are reused by index.
	 */
	private List<Polyline> polylineCaches = new ArrayList<Polyline>();

	/**
	 * Result codes stored in PF by the upload task and read by initResult to choose the message
	 * and next screen.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_run);
		activityInstance = this;
		sp = new SP(activityInstance);
		dialog = new Dialog(activityInstance, R.style.MyDialog);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get the saved state before getMap is called in onResume.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// initData runs first because it loads the line colors and width that path drawing in
		// updatePaths later relies on.
		initData();
		initView();
	}

	private void initView() {
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(App.app.getResources().getString(
				R.string.app_name));
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(App.app.getResources().getString(
				R.string.runbtn_right));
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);

		distance_tv = (TextView) findViewById(R.id.distance);

		hourTxt = (TextView) findViewById(R.id.hourTxt);
		speed_value = (TextView) findViewById(R.id.speed_value);
		pace_value = (TextView) findViewById(R.id.pace_value);
		calorie_value = (TextView) findViewById(R.id.calorie_value);
		calorie_unit = (TextView) findViewById(R.id.calorie_unit);
		zanting_btn = (ImageButton) findViewById(R.id.zanting_btn);
		continue_btn = (ImageButton) findViewById(R.id.continue_btn);

		gps_tv = (TextView) findViewById(R.id.gps_tv);
		zanting_btn.setOnClickListener(this);
		continue_btn.setOnClickListener(this);
		findViewById(R.id.stop_run).setOnClickListener(this);
	}

	/**
	 * Opens the database, registers for EventBus events (undone in onDestroy) and reads the track
	 * line color and width resources.
	 */
	private void initData() {
		try {
			DbManager.getInstance().init();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!EventBus.getDefault().isRegistered(activityInstance)) {
			EventBus.getDefault().register(activityInstance);
		}
		crCurTrackLine = getResources().getColor(R.color.orange);
		path_width = getResources().getDimensionPixelSize(R.dimen.path_width);
		crFinishedTrackLine = getResources().getColor(R.color.orange);

	}

	/**
	 * Builds the map only once; onResume calls it every time, but setUpMap runs only on the first
	 * call.
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
	}

	/**
	 * Restores the displayed timer and stats from TrackManager so that a run still in progress
	 * shows current values after returning to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		initMap();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

		Track track = TrackManager.getInstance().getCurTrack();
		if (null != track) {
			updateSimulatorTime(TrackManager.getInstance().getSimulatorTime());
			curtime = TrackManager.getInstance().getSimulatorTime();
			track = TrackManager.getInstance().getCurTrack();
			if (null != track) {
				updateTotalDistance();
				updateSpeed();
				updatePace();
				updateCal();
				// A paused run must show the continue button instead of pause, matching the toggle
				// done in onClick.
				if (track.getRecordStatus().intValue() == RecordStatus.paused.getValue()) {
					zanting_btn.setVisibility(View.GONE);
					continue_btn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// Stops and destroys the location client even if the map never called deactivate itself.
		deactivate();
	}

	private void setUpMap() {
		mUiSettings.setZoomControlsEnabled(false);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		// The marker cycles through the six frame icons every 50 ms, giving an animated position
		// dot that onLocationChanged moves.
		marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));

		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Blue);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(20, 0, 70, 255));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);

		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		track = TrackManager.getInstance().getCurTrack();
		// The stored track is drawn only once the map reports it has loaded, through trackLoaded.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener () {
		@Override   public void onMapLoaded(){
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
				track = TrackManager.getInstance().getCurTrack();
		    	trackLoaded(track);
		   }
		});

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
	}

	/**
	 * Fixes are ignored unless activate has set mListener. On success the blue dot, marker and
	 * camera follow the fix, and the GPS label reflects the satellite count. Any error code shows
	 * the weakest GPS label.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null&&aLocation != null) {
			if (aLocation != null&& aLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
				marker.setPosition(new LatLng(aLocation.getLatitude(),aLocation.getLongitude()));
				float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);
				lat = aLocation.getLatitude();
				lng = aLocation.getLongitude();
				changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
										new LatLng(lat, lng), 16f, 0,aLocation.getBearing())),null);
				// Three or fewer satellites give gps1, four or five give gps2, six or more give
				// gps3; for example 5 satellites shows gps2.
				num_Satellite = aLocation.getSatellites();
				if (num_Satellite <= 3) {
					gps_tv.setText(this.getString(R.string.gps1));
				} else if (num_Satellite > 3&& num_Satellite <= 5) {
					gps_tv.setText(this.getString(R.string.gps2));
				} else {
					gps_tv.setText(this.getString(R.string.gps3));
				}
			} else {
				String errText = "定位失败:" + aLocation.getErrorInfo();
				gps_tv.setText(this.getString(R.string.gps1));
			}
		}
	}

	/**
	 * Animates the camera over 1000 ms.
	 */
	private void changeCamera(CameraUpdate update, CancelableCallback callback) {
		aMap.animateCamera(update,1000, callback);
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map calls this after setMyLocationEnabled(true). The client is created only when
		// none exists, polling in high-accuracy mode every 2000 ms, so repeated calls only replace
		// the listener.
		mListener = listener;
		if (mlocationClient == null) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
			mlocationClient = new AMapLocationClient(activityInstance);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mLocationOption.setInterval(2000L);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Nulling the listener makes later fixes be dropped, and nulling the client lets a later
		// activate create a fresh one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
		mlocationClient = null;
	}

	/**
	 * The end time is stamped on the current track before TrackManager stops it; with no current
	 * track nothing happens.
	 */
	public void stopTrack() {
		Track track = TrackManager.getInstance().getCurTrack();
		if (track != null) {
			long curTime = System.currentTimeMillis();
			track.setEndTime(curTime);
			TrackManager.getInstance().stopTrack();
		}
	}

	protected int crCurTrackLine;
	protected int crFinishedTrackLine;
	protected int path_width;
	/**
	 * Counts trackLoaded runs so only the first load centers the camera on the track.
	 */
	private int updatePathAndSceneryTimes = 0;

	/**
	 * Reconciles polylineCaches with the given paths by index: shared indices are updated in place
	 * and made visible; extra new paths are added; extra cached lines are hidden. Example: 3
	 * cached and 2 new update indices 0 and 1 and hide index 2; 2 cached and 4 new update 0 and 1
	 * and add 2 and 3.
	 */
	public void updatePaths(List<PathConfig> points) {
		Polyline pl;
		int newNum, oldNum;
		newNum = points.size();
		oldNum = polylineCaches.size();
		int num = Math.max(newNum, oldNum);
		PathConfig pc;
		for (int i = 0; i < num; i++) {
			if (i < oldNum && i < newNum) {
				pc = points.get(i);
				pl = polylineCaches.get(i);
				pl.setPoints(pc.points);
				pl.setColor(pc.lineColor);
				pl.setWidth(pc.lineWidth);
				pl.setVisible(true);
			} else {
				// Only one of these branches can apply for a given call, since the loop runs past
				// oldNum only when newNum is larger, and past newNum only when oldNum is larger.
				if (newNum > oldNum) {
					pc = points.get(i);
					pl = addAPath(pc);
				} else if (newNum < oldNum) {
					pl = polylineCaches.get(i);
					removeAPath(pl);
				}
			}
		}
	}

	/**
	 * Adds a geodesic line for the path and appends it to the cache, so calls must come in
	 * ascending index order, as updatePaths makes them.
	 */
	public Polyline addAPath(PathConfig path) {
		Polyline l = aMap.addPolyline(new PolylineOptions().width(
				path.lineWidth).color(path.lineColor).visible(true).geodesic(
				true).addAll(path.points));
		polylineCaches.add(l);
		return l;
	}

	/**
	 * Hides the line rather than removing it, so it keeps its cache slot and a later updatePaths
	 * can reuse it.
	 */
	public void removeAPath(Polyline path) {
		path.getPoints().clear();
		path.setVisible(false);
	}

	/**
	 * Loads the current track's path points on a background task and hands them to
	 * pathAndSceneryLoaded for drawing. Only a track in the recording state reloads mPaths;
	 * otherwise the previously loaded paths are redrawn.
	 */
	public void trackLoaded(final Track track) {
		if (null != track) {
			new RunBackgroundTask<Void>(this) {
				@Override
				protected Void onRun() {
					// Incremented on the background task; the first run also centers the map on
					// all current track points, posted to the UI thread because map calls are made
					// there.
					updatePathAndSceneryTimes++;
					if (track.getRecordStatus().intValue() == RecordStatus.recording.getValue()) {
						mPaths = TrackPointDb.getInstance().getCurTrackPointsLatLng(crCurTrackLine, path_width);
						if (updatePathAndSceneryTimes == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									MapUtil.centerTrackPoints(aMap,TrackPointDb.getInstance().getCurTrackPoints());
								}
							});
						}
					}
					return null;
				}

				@Override
				protected void onResult(Void result) {
					pathAndSceneryLoaded(result);
				}
			}.start();
		}
	}

	/**
	 * Runs after the background load; nothing is drawn if no paths have been loaded yet.
	 */
	public void pathAndSceneryLoaded(Void result) {
		if (mPaths != null)
			updatePaths(mPaths);
	}

	/**
	 * Result code 0 with a formatted address sets addressName to that address plus a suffix; every
	 * other case leaves it empty. The upload then proceeds either way, reading the track and its
	 * points again from the database by trackid.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null&& result.getRegeocodeAddress() != null&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress()+ "附近";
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
		Track track = TrackDb.getInstance().queryById(trackid);
		List<TrackPoint> trackPointList = TrackPointDb.getInstance().query(trackid);
		UploadMyCurTrack(track, trackPointList);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onClick(View v) {
		// Pause and continue swap the two buttons, change the run state in TrackManager and speak
		// a voice prompt; the title bar button opens the track list.
		if (v.getId() == R.id.stop_run) {
			showOverdialog();
		} else if (v.getId() == R.id.zanting_btn) {
			zanting_btn.setVisibility(View.GONE);
			continue_btn.setVisibility(View.VISIBLE);
			TrackManager.getInstance().pauseTrack(this);
			MyApplication.getInstance().speak("跑步暂停");
		} else if (v.getId() == R.id.continue_btn) {
			continue_btn.setVisibility(View.GONE);
			zanting_btn.setVisibility(View.VISIBLE);
			TrackManager.getInstance().resumeTrack(this);
			MyApplication.getInstance().speak("跑步继续");
		} else if (v.getId() == R.id.titlebar_btn_right) {
			Intent intent = new Intent(activityInstance,MyTrackListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Asks for confirmation before ending the run; confirming stops the track, and a finished run
	 * with a track id and at least 5 m then goes either to the track page or to the upload.
	 */
	private void showOverdialog() {
		final Dialog alertDialog = new Dialog(activityInstance,R.style.MyDialog);
		View view = View.inflate(activityInstance, R.layout.myalertdialog, null);
		alertDialog.setContentView(view);
		TextView title_tv = (TextView) view.findViewById(R.id.title);
		TextView message_tv = (TextView) view.findViewById(R.id.message);
		title_tv.setText("提示");
		message_tv.setText("是否结束运动?");
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The short prompt is used when there is no track or its distance or simulated
				// time is under 5; otherwise a longer prompt adds an upload reminder.
				if (track == null || track.getMovingDistance() < 5|| track.getSimulateTime() < 5) {
					MyApplication.getInstance().speak("跑步已结束,休息一会儿吧!");
				} else {
					MyApplication.getInstance().speak("跑步已结束,休息一会儿吧!记得将跑量上传到精彩赛事或活动中哦!");
				}
				stopTrack();
				// Only the lists are emptied; nothing here removes the drawn lines from the map,
				// but a later updatePaths starts adding fresh ones.
				if (mPaths != null)
					mPaths.clear();
				if (polylineCaches != null)
					polylineCaches.clear();
				// Reads the status after stopTrack has run, so only a track that TrackManager
				// marked finished goes on to the upload or track page.
				if (track != null&& track.getRecordStatus().intValue() == RecordStatus.finished.getValue()) {
					if (trackid != -1) {// 上传跑步记录服务端

						if (track.getMovingDistance() < 5) {
							finish();
						} else {
								// When the stored isLogin value parses to 0 the track page opens
								// without uploading; any other value starts uploadtrack.
								boolean isLogin = Integer.parseInt(sp.getLoginMessage()
										.get("isLogin").toString()) == 0;
								if (isLogin) {
									Intent intent = new Intent(activityInstance,
											TrackInfoActivity.class);
									intent.putExtra("trackid", trackid);
									startActivity(intent);
									finish();
								} else {
									uploadtrack();
								}
						}
					}
				}
				alertDialog.dismiss();
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	/**
	 * Back is blocked with a toast while the run is recording or paused; with no run, or any other
	 * status, the screen closes normally.
	 */
	@Override
	public void onBackPressed() {
		track = TrackManager.getInstance().getCurTrack();
		if (null != track) {
			if (track.getRecordStatus().intValue() == RecordStatus.recording.getValue()) {
				CommonUtils.ShowToast(activityInstance, "正在跑步中...");
			} else if (track.getRecordStatus().intValue() == RecordStatus.paused.getValue()) {
				CommonUtils.ShowToast(activityInstance, "正在跑步中...");
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Stores the track, its id and aid from the event; the id is what the later upload and track
	 * page use.
	 */
	public void onEventMainThread(EventCurTrackStatusChanged event) {
		track = event.track;
		trackid = event.track.getId();
		aid = track.getAid();
		updateStatus(event.track.getRecordStatus());
	}

	private void updateSimulatorTime(long time) {
		String strTime = TimeUtil.getFormatedTimeHMS(time, "ms");
		hourTxt.setText(strTime + "");
	}

	/**
	 * Starts at -1 so the first status event always passes the change check in updateStatus.
	 */
	private int curStatus = -1;

	/**
	 * Acts only when the status differs from the last one seen; recording and paused both refresh
	 * the timer display.
	 */
	private void updateStatus(int status) {
		if (curStatus != status) {
			if (status == RecordStatus.recording.getValue()) {
				updateSimulatorTime(TrackManager.getInstance().getSimulatorTime());
			} else if (status == RecordStatus.paused.getValue()) {
				updateSimulatorTime(TrackManager.getInstance().getSimulatorTime());
			}
			curStatus = status;
		}
	}

	/**
	 * A new point while recording redraws the path from the database and refreshes the distance.
	 */
	public void onEventMainThread(EventNewTrackPoint event) {
		track = TrackManager.getInstance().getCurTrack();
		if (track != null&& track.getRecordStatus().intValue() == RecordStatus.recording.getValue()) {
			updatePaths(TrackPointDb.getInstance().getCurTrackPointsLatLng(crCurTrackLine, path_width));
			updateTotalDistance();
		}
	}

	public void onEventMainThread(EventTrackUpdated event) {
		trackLoaded(event.track);
	}

	public void onEventMainThread(EventTrackStopedAndDelete event) {
		CommonUtils.ShowToast(this, "未记录到有效运动(运动总里程小于5米)");
	}

	/**
	 * Each timer tick updates the clock and curtime; while recording it also checks for a
	 * kilometre announcement and refreshes all stats.
	 */
	public void onEventMainThread(EventRecordTimeChanged event) {
		updateSimulatorTime(event.time);
		curtime = event.time;
		track = TrackManager.getInstance().getCurTrack();
		if (track != null							
				&& track.getRecordStatus().intValue() == RecordStatus.recording.getValue()) {
			speek();
			updateTotalDistance();
			updateSpeed();
			updatePace();
			updateCal();
		}
	}

	private int num_Satellite = 0;

	/**
	 * The moving distance is truncated to whole units before formatting, and "0" is shown when
	 * there is no current track.
	 */
	private String updateTotalDistance() {
		String strDis = "0";
		Track curTrack = TrackManager.getInstance().getCurTrack();
		if (curTrack != null) {
			double s = curTrack.getMovingDistance();
			int dis = (int) s;
			strDis = StringUtils.getFormatDistance2(dis, 2);
		}
		distance_tv.setText(strDis);
		return strDis;
	}

	/**
	 * Starts at 1000, which matches none of the result codes, so initResult would take its generic
	 * failure branch.
	 */
	private int PF = 1000;

	private void updateSpeed() {
		String strSpeed = UpdateTrackDataUtil.updateAverSpeed();
		speed_value.setText(strSpeed + "");
	}

	private void updatePace() {
		String strPace = UpdateTrackDataUtil.updateAverPace();
		pace_value.setText(strPace + "");
	}

	/**
	 * Chooses the unit from the raw value: below 1000 it is shown with one decimal and the first
	 * unit; from 1000 below 1,000,000 it is divided by 1000 with the second; larger values are
	 * divided by 1000 with the third. Example: 850 gives "850.0"; 2500 gives 2.5 in the second
	 * unit.
	 */
	private void updateCal() {
		double colarie = 0d;
		String format = "";
		String unitcal = "";
		String strcal = "卡", strKcal = "千卡", strKKcal = "大卡";
		Track curTrack = TrackManager.getInstance().getCurTrack();
		if (curTrack != null) {
			colarie = curTrack.getColarie();
		}
		DecimalFormat df = new DecimalFormat("######0.0");
		if (colarie < 1000) {
			format = df.format(colarie);
			unitcal = strcal;
		} else if (colarie < 1000000) {
			format = StringUtils.getFormatDecimal(colarie / 1000, 1);
			unitcal = strKcal;
		} else {
			format = StringUtils.getFormatDecimal(colarie / 1000, 1);// 大卡即千卡
			unitcal = strKKcal;
		}
		calorie_value.setText(format);
		calorie_unit.setText(unitcal);
	}

	/**
	 * Speaks a prompt when the run enters a new kilometre. The current distance's remainder within
	 * its kilometre must not exceed the last recorded distance's remainder, and the kilometre
	 * count must differ from the one already announced. Example: last 980 and now 1010 give 980 >=
	 * 10 and 1 != 0, so "1" is spoken and distance becomes 1.
	 */
	private String speek() {
		int dis = 0;
		Track curTrack = TrackManager.getInstance().getCurTrack();
		if (curTrack != null) {
			double s = curTrack.getMovingDistance();
			double s2 = curTrack.getLastmovingDistance();
			long s3 = curTrack.getLastkmtime();
			long s4 = curTrack.getNowkmtime();
			dis = (int) s;
			int distance2 = (int) s2;
			// At zero distance no announcement is made, and distance keeps its previous value.
			if (dis > 0) {
				if ((distance2 % 1000 >= dis % 1000)
						&& (distance2 % 1000 - dis % 1000 < 1000)) {
					if (dis / 1000 != distance) {
						distance = dis / 1000;
						if (distance == 1) {
							MyApplication.getInstance().speak("您已经跑步" + dis/ 1000+ "公里"+ TimeUtil.getspeekTimeHMS2(curtime, "ms")+ ",继续加油吧");
						} else {
							MyApplication.getInstance().speak("您已经跑步" + dis/ 1000+ "公里"+ TimeUtil.getspeekTimeHMS2(curtime, "ms")+ ",继续加油吧");
						}
					}
				}
			}
		}
		String strDis = StringUtils.getFormatDistance(dis,
				2, UpdateTrackDataUtil.strKm);
		return strDis;
	}
	
	/**
	 * Without a network the track page opens at once with a toast; with one, the first stored
	 * point is reverse-geocoded and the upload continues in onRegeocodeSearched. If there are no
	 * points, nothing further happens here.
	 */
	private void uploadtrack() {
		if (HttpManager.isNetworkAvailable(activityInstance)) {
		List<TrackPoint> trackPointList = TrackPointDb.getInstance().query(
				trackid);
		if (!trackPointList.isEmpty()) {
			LatLonPoint latLngLatLonPoint = new LatLonPoint(trackPointList.get(0).getLatitude(), 
					trackPointList.get(0).getLongitude());
			CommonUtils.showProgressDialog(dialog);
			dialog.setCancelable(false);
			// The progress dialog stays up, and cannot be cancelled, until the upload task's
			// onPostExecute dismisses it.
			getAddress(latLngLatLonPoint);
		}
		} else {
			CommonUtils.ShowToast(activityInstance, "您的网络没连接好，上传跑步记录失败！");
			Intent intent = new Intent(activityInstance,
					TrackInfoActivity.class);
			intent.putExtra("trackid", trackid);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Reverse-geocodes within 200 of the point in AMap coordinates; the result arrives
	 * asynchronously in onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// position为等待转换的地理坐标点
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * Builds the upload form from the track, its points converted to TrackPointSmall and
	 * serialized with Gson, plus the login values from SP. It then starts the upload task; with no
	 * track or no points it shows a toast and closes the screen.
	 */
	private void UploadMyCurTrack (Track track,List<TrackPoint> trackPointList) {
			TrackBean trackBean = new TrackBean();
			List<TrackPointSmall> pointSmalls = new ArrayList<TrackPointSmall>();
			Gson gson = new Gson();
			if (track != null && !trackPointList.isEmpty()) {
				// The first point's latitude and longitude, joined as "lat,lng", go in the
				// position field, matching the point used for the address lookup.
				String position = String.valueOf(trackPointList.get(0).getLatitude())+ ","+ String.valueOf(trackPointList.get(0).getLongitude());
				for (int i = 0; i < trackPointList.size(); i++) {
					TrackPointSmall pointSmall = new TrackPointSmall(
							trackPointList.get(i).getLongitude(),
							trackPointList.get(i).getLatitude(), 
							trackPointList.get(i).getAccuracy(),
							trackPointList.get(i).getSpeed(), 
							trackPointList.get(i).getProvider(), 
							trackPointList.get(i).getPointStatus()
							);
					pointSmalls.add(pointSmall);
				}
				trackBean.setTrack(track);
				trackBean.setTrackPointList(pointSmalls);
				String groupbean = gson.toJson(trackBean);
				// These login values are read with toString, so each key must be present in the
				// stored login message.
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
				UploadtrackRequest uploadtrackRequest = new UploadtrackRequest();
				maptrack.put("fromtype","app");
				maptrack.put("ajax", "1");
				maptrack.put("oxhidetkn", oxhidetkn);
				maptrack.put("accesstoken", accesstoken);
				maptrack.put("uid", uid);
				maptrack.put("startTime", String.valueOf(track.getBeginTime()));
				maptrack.put("endTime", String.valueOf(track.getEndTime()));
				maptrack.put("times", String.valueOf(track.getSimulateTime()));
				maptrack.put("distance",String.valueOf(track.getMovingDistance()));
				maptrack.put("calorie", String.valueOf(track.getColarie()));
				maptrack.put("paces", String.valueOf(track.getAverpace()));
				maptrack.put("speed", String.valueOf(track.getAverspeed()));
				maptrack.put("highSpeed",String.valueOf(TrackPointDb.getInstance().queryAllDescBySpeedFromDb(track.getId().longValue())));
				maptrack.put("altitude", getAveraltitude(trackPointList));
				maptrack.put("track", groupbean);
				maptrack.put("location", addressName);
				maptrack.put("position", position);
				maptrack.put("illegal", track.getOverspeed());
	
				// The task is given maptrack, but doInBackground posts the shared maptrack field
				// directly.
				uploadtrackRequest.execute(maptrack);
			} else {
				CommonUtils.ShowToast(activityInstance,"未获取到运动轨迹!");
				finish();
			}
	}

	/**
	 * Posts the upload form off the main thread and, in onPostExecute, sets PF from the reply and
	 * passes the message and data to initResult.
	 */
	private class UploadtrackRequest extends AsyncTask<Object, Void, String> {
		private String urlupdate = HttpManager.ulrUploadtrack();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			// doPost returns the reply text, which onPostExecute treats as empty, the literal
			// ERROR, or JSON.
			String returnMessage = HttpManager.doPost(urlupdate,maptrack);
			return returnMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply or the literal ERROR counts as a server failure.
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
						// With errorcode 1, a login error opens the login-timeout dialog and any
						// other error is shown as a toast; PF is not changed and initResult is not
						// called, so the screen stays open.
						if(jo.optInt("errorcode") == 1){
							String error = jo.optString("error");
							if(HttpManager.err_Login.equals(error)){
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							}else{
								CommonUtils.ShowToast(activityInstance, error);
							}
						}else{
							// Status "1" is success and passes the data string on; getString
							// throws if data is missing, which lands in the catch below. Any other
							// status is a failure carrying the server message.
							if (jo.optString("status").equals("1")) {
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
						// A reply that is not valid JSON still leads to the track page, so the run
						// stays viewable locally.
						CommonUtils.ShowToast(activityInstance, "解析异常");
						e.printStackTrace();
						Intent intent = new Intent(activityInstance,TrackInfoActivity.class);
						intent.putExtra("trackid", trackid);
						startActivity(intent);
						finish();
					}
				}
			}
			// Runs on every path, including the error and parse-failure cases, so the progress
			// dialog is always dismissed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Every outcome ends this screen: failures open the track page with trackid, and success also
	 * passes the server rid. Success also saves the rid to the stored track.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时,上传跑步记录失败!");
			Intent intent = new Intent(activityInstance,
					TrackInfoActivity.class);
			intent.putExtra("trackid", trackid);
			startActivity(intent);
			finish();
		}else if(PF == Fail){
				// A failure with no server message falls back to the timeout text.
				if(Util.isEmpty(returnMessage)){
					CommonUtils.ShowToast(activityInstance, "服务器响应超时,上传跑步记录失败!");
				}else{
					CommonUtils.ShowToast(activityInstance, returnMessage);
				}
				Intent intent = new Intent(activityInstance,
						TrackInfoActivity.class);
				intent.putExtra("trackid", trackid);
				startActivity(intent);
				finish();
			
		} else if (PF == OK) {
			// The rid is read from the data JSON and saved to the stored track through
			// TrackDb.updateBy before the track page opens. If data is not valid JSON, only a
			// toast is shown and the screen closes without opening it.
			try {
				JSONObject jo = new JSONObject(returnData);
				jo.optString("pointsNum");
				String rid = jo.optString("rid");
				Track track = TrackDb.getInstance().queryById(trackid);
				TrackDb.getInstance().updateBy(track, rid);
				Intent intent = new Intent(activityInstance,TrackInfoActivity.class);
				intent.putExtra("trackid", trackid);
				intent.putExtra("rid", rid);
				startActivity(intent);
				this.finish();
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "上传成功");
				e.printStackTrace();
			}
			// Called after both the success and the parse-failure paths, so the screen closes in
			// either case.
			finish();
		} else {
			// Also reached when PF still holds its initial value.
			CommonUtils.ShowToast(activityInstance, "上传失败");
			Intent intent = new Intent(activityInstance,
					TrackInfoActivity.class);
			intent.putExtra("trackid", trackid);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Averages the altitude of all points, giving 0 for a null or empty list, and rounds half up
	 * to two decimals before formatting. Example: 10.0, 11.0 and 12.5 sum to 33.5, giving
	 * 11.1666..., which becomes 11.17.
	 */
	private String getAveraltitude(List<TrackPoint> tps) {
		double totalaltitude = 0d;
		double averaltitude = 0d;
		if (tps != null && !tps.isEmpty() && tps.size() != 0) {
			for (int i = 0; i < tps.size(); i++) {
				double altitude = tps.get(i).getAltitude();
				totalaltitude += altitude;
			}
			averaltitude = totalaltitude / tps.size();
		}
		BigDecimal b = new BigDecimal(averaltitude);
		averaltitude = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		String format = StringUtils.getFormatAltitude(averaltitude, 1, "", "");
		return format;
	}

}

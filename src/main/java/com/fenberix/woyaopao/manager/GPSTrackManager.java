/*
 * Keeps one shared AMap location client per process and passes its accepted fixes to registered
 * callbacks. startListenLocation creates and starts the client only when tracking is on and no
 * client exists yet. The AMap listener keeps a fix only if it is the first one or the validator
 * prefers it to the current fix, then posts it to a Handler that calls every registered callback.
 * stopListenLocation releases the client only once all callbacks have unregistered, so callers
 * must unregister before stopping.
 */
package com.fenberix.woyaopao.manager;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.trackutils.location.LastLocationValidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GPSTrackManager {
	/**
	 * 类单例
	 */
	private static volatile GPSTrackManager instance;

	/**
	 * 位置验证类
	 */
	private LastLocationValidate mLocationValider = null;

	/**
	 * 当前位置
	 */
	private Location mCurrentLocation;

	/**
	 * 是否保存已经获取到的点
	 */
	public boolean saveLocations() {
		// Returns the same flag that gates startListenLocation; there is no separate setting for
		// saving points.
		return isOpenTrack;
	}

	/**
	 * 是否开启轨迹追踪
	 */
	public boolean isOpenTrack = true;

	/**
	 * 获取轨迹列表
	 */
	public ArrayList<HashMap<String, Object>> getTrackList() {
		return null;
	}

	/**
	 * 位置监听
	 */
	public interface LocationCallback {
		/**
		 * 位置变动后触发
		 */
		void locationChanged(Location location);
	}

	/**
	 * 回调列表
	 */
	private List<LocationCallback> locationCallbacks;

	/**
	 * 注册接受
	 * 
	 * @param listener
	 */
	public void registLocationCallback(LocationCallback listener) {
		locationCallbacks.add(listener);
	}

	/**
	 * 反注册
	 * 
	 * @param listener
	 */
	public void unRegistLocationCallback(LocationCallback listener) {
		locationCallbacks.remove(listener);
	}

	/**
	 * 获取当前位置
	 */
	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	public Location getLatestKnowLocation() {
		Location location = getCurrentLocation();
		// Uses the client's cached fix only while no fix has been accepted yet; returns null if
		// the client was never started or has been released.
		if (location == null && mlocationClient != null) {
			location = mlocationClient.getLastKnownLocation();
		}
		return location;
	}

	/**
	 * 获取实例
	 */
	public static GPSTrackManager getInstance() {
		// The lock is taken on every call, so concurrent first calls still create just one
		// instance.
		synchronized (GPSTrackManager.class) {
			if (instance == null) {
				instance = new GPSTrackManager();
			}
		}
		return instance;
	}

	// 位置监听改变
	private final int WHAT_LOCATION_CHANGED = 0X6;
	/**
	 * Built without an explicit Looper, so it binds to the thread that first calls getInstance;
	 * that thread needs a Looper, and callbacks run on it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case WHAT_LOCATION_CHANGED:
				Location location = (Location) message.obj;
				for (LocationCallback locationCallback : locationCallbacks) {
					locationCallback.locationChanged(location);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private GPSTrackManager() {
		this.locationCallbacks = new ArrayList<LocationCallback>();
		isListenLocation = false;
		mLocationValider = new LastLocationValidate();
	}

	// GPS监听
	private volatile boolean isListenLocation;

	public synchronized void startListenLocation() {
		if (isOpenTrack) {
			// 注册监听
			if (!isListenLocation && mlocationClient == null) {
				mlocationClient = new AMapLocationClient(App.app);
				mLocationOption = new AMapLocationClientOption();
				mlocationClient.setLocationListener(alocationlistener);
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
				mlocationClient.setLocationOption(mLocationOption);
				mlocationClient.startLocation();
			}
			// Set even when a client already existed, so a later stop sees listening as active.
			isListenLocation = true;
		}
	}

	/**
	 * Does nothing while any callback is still registered, and the client keeps running.
	 */
	public synchronized void stopListenLocation() {
		// 验证注册监听是否已经释放
		if (mlocationClient != null && locationCallbacks.isEmpty()
				&& isListenLocation) {
			// 释放注册监听
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
			isListenLocation = false;
			mLocationOption = null;
		}
	}

	private AMapLocationListener alocationlistener = new AMapLocationListener() {			
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Fixes that are null or have a nonzero error code are ignored.
			if (location != null && location.getErrorCode() == 0) {
				// 定位时间缺失时使用当前时间
				if (location.getTime() == 0) {
					location.setTime(System.currentTimeMillis());
				}
				if (mCurrentLocation == null
						|| mLocationValider.isBetterLocation(location,
								mCurrentLocation)) {
					mCurrentLocation = location;
					// 通知位置改变
					handler.removeMessages(WHAT_LOCATION_CHANGED);
					Message msg = handler.obtainMessage();
					msg.what = WHAT_LOCATION_CHANGED;
					msg.obj = mCurrentLocation;
					handler.sendMessage(msg);
				}				
			}
		}
	};

	/**
	 * 定位客户端
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
}

/*
 * Moves an AMap camera to frame a track's points with a 50-pixel margin. topTrackPoints stretches
 * the bounds southward so the track sits above a bottom overlay. Both return without moving on a
 * null or empty list.
 */
package com.fenberix.woyaopao.trackutils;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.fenberix.woyaopao.greendao.TrackPoint;

import java.util.List;

public class MapUtil {
	/**
	 * 轨迹四周留白(像素)
	 */
	private static final int PADDING = 50;

	/**
	 * 镜头移到能看见整条轨迹
	 */
	public static void centerTrackPoints(AMap aMap, List<TrackPoint> tps) {
		if (tps == null || tps.isEmpty()) {
			return;
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(tps, 0), PADDING));
	}

	/**
	 * 轨迹显示在地图上部, 下方留出 bottom 像素(被底部数据栏盖住的部分)
	 */
	public static void topTrackPoints(Context context, AMap aMap,
			List<TrackPoint> tps, int bottom) {
		if (tps == null || tps.isEmpty()) {
			return;
		}
		int height = context.getResources().getDisplayMetrics().heightPixels;
		double ratio = 0;
		if (bottom > 0 && bottom < height) {
			// The ratio is covered height over visible height: a 1920 px screen with bottom 640
			// gives 640 / 1280 = 0.5. Out-of-range values leave 0, which frames the track like
			// centerTrackPoints.
			ratio = (double) bottom / (height - bottom);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(tps, ratio), PADDING));
	}

	/**
	 * 轨迹范围, 向南延长 ratio 倍的纬度跨度
	 */
	private static LatLngBounds getBounds(List<TrackPoint> tps, double ratio) {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		// Starting at the opposite extremes lets the first point set both north and south.
		double north = -90, south = 90;
		for (TrackPoint tp : tps) {
			builder.include(new LatLng(tp.getLatitude(), tp.getLongitude()));
			north = Math.max(north, tp.getLatitude());
			south = Math.min(south, tp.getLatitude());
		}
		if (ratio > 0) {
			// One extra point is added south by ratio times the latitude span: a 0.01° span at 0.5
			// reaches 0.005° further south. The first point's longitude keeps the width unchanged.
			// A track with zero span gets no extension.
			builder.include(new LatLng(south - (north - south) * ratio,
					tps.get(0).getLongitude()));
		}
		return builder.build();
	}
}

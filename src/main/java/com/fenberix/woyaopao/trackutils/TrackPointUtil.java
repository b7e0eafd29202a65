/*
 * Splits time-ordered track points into polylines, one per recording segment, all with the same
 * color and width.
 */
package com.fenberix.woyaopao.trackutils;

import com.amap.api.maps2d.model.LatLng;
import com.fenberix.woyaopao.entity.PathConfig;
import com.fenberix.woyaopao.greendao.TrackPoint;

import java.util.ArrayList;
import java.util.List;

public class TrackPointUtil {
	/**
	 * 轨迹点的 pointStatus: 每次开始/继续后的第一个点
	 */
	public static final int POINT_SEGMENT_START = 1;

	/**
	 * 轨迹点转为线路, 暂停处断开(每段一条线)
	 */
	public static List<PathConfig> getTrackPointsLatLng(List<TrackPoint> tps,
			int color, int width) {
		List<PathConfig> paths = new ArrayList<PathConfig>();
		PathConfig path = null;
		for (TrackPoint tp : tps) {
			Integer status = tp.getPointStatus();
			// A new line starts at the first point and at each POINT_SEGMENT_START. A null or
			// other status continues the current line. Statuses 1,0,0,1,0 give two lines, of 3 and
			// 2 points.
			if (path == null
					|| (status != null && status.intValue() == POINT_SEGMENT_START)) {
				path = new PathConfig();
				path.points = new ArrayList<LatLng>();
				path.lineColor = color;
				path.lineWidth = width;
				paths.add(path);
			}
			path.points.add(new LatLng(tp.getLatitude(), tp.getLongitude()));
		}
		return paths;
	}
}

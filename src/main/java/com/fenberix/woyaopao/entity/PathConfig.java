/*
 * Holds one polyline's points plus the color and width used to draw it.
 */
package com.fenberix.woyaopao.entity;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

/**
 * 地图上的一段轨迹线
 */
public class PathConfig {
	public List<LatLng> points;
	public int lineColor;
	public float lineWidth;
}

/*
 * Event pairing a coordinate with its address text and an untyped model object, which receivers
 * must cast back to the type the sender used.
 */
package com.fenberix.woyaopao.events;

import com.amap.api.maps2d.model.LatLng;

/**
 * 逆地址解析的结果, 经纬度转地址
 */
public class EventReverseGeocodingResult {
    public LatLng location;
    public String address;
    public Object model;
    public EventReverseGeocodingResult(LatLng location, String address, Object model) {
        this.location = location;
        this.address = address;
        this.model = model;
    }
}

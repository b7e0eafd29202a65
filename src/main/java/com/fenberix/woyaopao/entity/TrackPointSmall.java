/*
 * Carries the point fields that Gson writes when a track is uploaded. It has no getters because
 * Gson reads fields directly. The boxed types let any field be null, and by default Gson leaves
 * null fields out of the JSON.
 */
package com.fenberix.woyaopao.entity;

/**
 * 上传用的精简轨迹点(经Gson转成JSON,字段名与TrackPoint一致)
 */
public class TrackPointSmall {
    private Double longitude;
    private Double latitude;
    private Float accuracy;
    private Float speed;
    private String provider;
    private Integer pointStatus;

    public TrackPointSmall(Double longitude, Double latitude, Float accuracy, Float speed, String provider,
            Integer pointStatus) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.provider = provider;
        this.pointStatus = pointStatus;
    }
}

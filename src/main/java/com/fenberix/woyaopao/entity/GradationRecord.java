/*
 * Holds one running record as fields with plain accessors and two constructors. The nine-argument
 * constructor fills every field except months and isfullyup, which stay null and 0 until their
 * setters run, while the no-argument constructor leaves everything at Java defaults for filling
 * through setters.
 */
package com.fenberix.woyaopao.entity;

public class GradationRecord {
    private String rid;//主键
    private String startTime;//开始时间
    private String location;//地址
    /**
     * distance is a String while pace is a double and totaltime a long, so nothing here derives
     * one from another; arithmetic on distance needs it parsed first.
     */
    private String distance;//长度
    private String track;//轨迹
    private long totaltime;//时长
    private long trackid;//跑步id
    private String overspeed;//配速
	private double pace;//速度(米/每秒)
	private String months;//所属于什么月份
	private int isfullyup;//四天是否全上完
	
	
	public int getIsfullyup() {
		return isfullyup;
	}
	public void setIsfullyup(int isfullyup) {
		this.isfullyup = isfullyup;
	}
	public String getMonths() {
		return months;
	}
	public void setMonths(String months) {
		this.months = months;
	}
	public double getPace() {
		return pace;
	}
	public void setPace(double pace) {
		this.pace = pace;
	}
	public String getOverspeed() {
		return overspeed;
	}
	public void setOverspeed(String overspeed) {
		this.overspeed = overspeed;
	}
	public long getTrackid() {
		return trackid;
	}
	public void setTrackid(long trackid) {
		this.trackid = trackid;
	}
	public long getTotaltime() {
		return totaltime;
	}
	public void setTotaltime(long totaltime) {
		this.totaltime = totaltime;
	}
	public String getTrack() {
		return track;
	}
	public void setTrack(String track) {
		this.track = track;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	/**
	 * Several parameters share the String type, so passing location and distance in swapped order
	 * still compiles and stores them in the wrong fields.
	 */
	public GradationRecord(String rid,String startTime, String location, String distance,String track ,long totaltime,long trackid,String overspeed,double pace){
		this.rid = rid;
		this.startTime = startTime;
		this.location = location;
    	this.distance = distance;
        this.track = track;
        this.totaltime = totaltime;
        this.trackid = trackid;
        this.overspeed = overspeed;
        this.pace = pace;
	}
	/**
	 * Needed for code that builds the record field by field, because declaring the other
	 * constructor removes Java's implicit no-argument one.
	 */
	public GradationRecord(){}
}

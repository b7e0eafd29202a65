/*
 * Plain data for one run record. All three values, including distance, are kept as strings, so
 * callers must parse them before doing any arithmetic.
 */
package com.fenberix.woyaopao.entity;

/**
 * 一次跑量记录
 */
public class RunnumInfo {
	private String creatdate;//创建时间
	private String usetime;//使用时间
	private String distance;//公里数

	public String getCreatdate() {
		return creatdate;
	}

	public void setCreatdate(String creatdate) {
		this.creatdate = creatdate;
	}

	public String getUsetime() {
		return usetime;
	}

	public void setUsetime(String usetime) {
		this.usetime = usetime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}

/*
 * Plain data for one match or activity that a run can be submitted to: its type, id, name, time,
 * user id and upload flag, each kept as set.
 */
package com.fenberix.woyaopao.entity;

/**
 * 可上传跑量的赛事/活动
 */
public class CMode {
	private int modetype;//1赛事 2活动
	private String t_id;//赛事/活动id
	private String t_name;//名称
	private String time;
	private String userid;
	/**
	 * The type and upload flags are ints, so callers test them against 1 and 2, or 1 and 0, rather
	 * than as booleans.
	 */
	private int isupload;//1已上传 0未上传

	public int getModetype() {
		return modetype;
	}

	public void setModetype(int modetype) {
		this.modetype = modetype;
	}

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getT_name() {
		return t_name;
	}

	public void setT_name(String t_name) {
		this.t_name = t_name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getIsupload() {
		return isupload;
	}

	public void setIsupload(int isupload) {
		this.isupload = isupload;
	}
}

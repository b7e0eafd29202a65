/*
 * Holds one applicant's details and their link to an activity, all as strings except
 * teammembertype, with getters and setters that store values unchecked. Unlike Active it is not
 * Serializable.
 */
package com.fenberix.woyaopao.entity;

/*
 * @功能描述 ：活动报名人实体类
 */
public class Member{

	private String memberid;
	private String activityid;
	private String activityappyid;
	private String nickname;
	private String applytime;
	private String headurl;
	/**
	 * runnum and tel are strings, so leading zeros and symbols are kept exactly as given.
	 */
	private String runnum;
	private String tel;
	private String location;
	private String data;
	/**
	 * Starts at 1 rather than Java's 0, so a Member whose setter is never called reports the first
	 * listed type; setTeammembertype accepts any int, including values outside 1 to 3.
	 */
	private int teammembertype=1;//活动报名人类型（团队成员：1（领队），2（外援），3(普通））
	private String uname;
	private String traminfoid;
	
	public String getTraminfoid() {
		return traminfoid;
	}
	public void setTraminfoid(String traminfoid) {
		this.traminfoid = traminfoid;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public int getTeammembertype() {
		return teammembertype;
	}
	public void setTeammembertype(int teammembertype) {
		this.teammembertype = teammembertype;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getRunnum() {
		return runnum;
	}
	public void setRunnum(String runnum) {
		this.runnum = runnum;
	}
	public String getMemberid() {
		return memberid;
	}
	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}
	public String getActivityid() {
		return activityid;
	}
	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}
	public String getActivityappyid() {
		return activityappyid;
	}
	public void setActivityappyid(String activityappyid) {
		this.activityappyid = activityappyid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getApplytime() {
		return applytime;
	}
	public void setApplytime(String applytime) {
		this.applytime = applytime;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
}

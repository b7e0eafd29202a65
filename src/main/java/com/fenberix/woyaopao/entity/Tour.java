/*
 * Holds one race's data: ids, names, creator, address, scale and start and end times as strings,
 * state, counts and flags as ints, and a list of TourType. Each getter and setter only reads or
 * stores its field, so no rule between fields, such as the apply window preceding the race or
 * signupnums staying within allnum, is checked here. With no constructor declared, a new Tour has
 * every int at 0 and every object null. As it is Serializable, the list's elements must also be
 * Serializable for serialization to succeed.
 */
package com.fenberix.woyaopao.entity;

import java.io.Serializable;
import java.util.List;

/*
 * @功能描述 ：赛事实体类
 */
public class Tour  implements Serializable{
	/**
	 * Int flags such as this one, applyremark and isMyFollow default to 0 when never set, and
	 * their setters accept any int.
	 */
	private int isneeddraw;//是否需要抽签
	private int follownum;//关注数
	private String matchaddress;//赛事创建地点
	private String matchscale;//赛事规模
	private String matchcreatertime;//赛事创建时间
	private int matchstate;//赛事状态
	private int applyremark;//是否报名
	private int isMyFollow;//是否关注
	/**
	 * Null until setTourTypes runs; the getter returns the list itself, not a copy.
	 */
	private List<TourType> tourTypes;
	private String file_path;
	private int allnum ;
	private String matchinfoid;//赛事表id
	private String matchname;//赛事名称
	/**
	 * The times are strings, so comparing them as strings orders them correctly only if all share
	 * one fixed-width format; otherwise they need parsing wherever they are compared.
	 */
	private String applyendtime;//报名截止时间
	private String applystarttime;//报名开始时间
	private String matchstarttime;//赛事开始时间
	private String matchendtime;//赛事结束时间
	private String matchcreaterpeople;//赛事创建人
	private String matchcreatorrid;//赛事创建人id
    private String matchapplyid;//赛事报名id
    /**
     * Kept apart from matchstate, and setting one never changes the other.
     */
    private  int applystates;//赛事报名状态
    /**
     * A stored count, not counted from any list held here; it changes only through setSignupnums.
     */
    private int signupnums;//报名人数
    
    
    
	public int getIsneeddraw() {
		return isneeddraw;
	}



	public void setIsneeddraw(int isneeddraw) {
		this.isneeddraw = isneeddraw;
	}



	public int getApplystates() {
		return applystates;
	}



	public void setApplystates(int applystates) {
		this.applystates = applystates;
	}



	public String getMatchapplyid() {
		return matchapplyid;
	}



	public void setMatchapplyid(String matchapplyid) {
		this.matchapplyid = matchapplyid;
	}



	public int getAllnum() {
		return allnum;
	}



	public void setAllnum(int allnum) {
		this.allnum = allnum;
	}



	public int getFollownum() {
		return follownum;
	}



	public void setFollownum(int follownum) {
		this.follownum = follownum;
	}



	public List<TourType> getTourTypes() {
		return tourTypes;
	}



	public void setTourTypes(List<TourType> tourTypes) {
		this.tourTypes = tourTypes;
	}



	public int getIsMyFollow() {
		return isMyFollow;
	}



	public void setIsMyFollow(int isMyFollow) {
		this.isMyFollow = isMyFollow;
	}



	public int getApplyremark() {
		return applyremark;
	}



	public void setApplyremark(int applyremark) {
		this.applyremark = applyremark;
	}



	public int getMatchstate() {
		return matchstate;
	}



	public void setMatchstate(int matchstate) {
		this.matchstate = matchstate;
	}



	public String getMatchcreatertime() {
		return matchcreatertime;
	}



	public void setMatchcreatertime(String matchcreatertime) {
		this.matchcreatertime = matchcreatertime;
	}



	public String getMatchscale() {
		return matchscale;
	}



	public void setMatchscale(String matchscale) {
		this.matchscale = matchscale;
	}



	public String getMatchaddress() {
		return matchaddress;
	}



	public void setMatchaddress(String matchaddress) {
		this.matchaddress = matchaddress;
	}



	public int getSignupnums() {
		return signupnums;
	}



	public void setSignupnums(int signupnums) {
		this.signupnums = signupnums;
	}



	public String getFile_path() {
		return file_path;
	}



	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}



	public String getMatchinfoid() {
		return matchinfoid;
	}



	public void setMatchinfoid(String matchinfoid) {
		this.matchinfoid = matchinfoid;
	}



	public String getMatchname() {
		return matchname;
	}



	public void setMatchname(String matchname) {
		this.matchname = matchname;
	}



	public String getApplyendtime() {
		return applyendtime;
	}



	public void setApplyendtime(String applyendtime) {
		this.applyendtime = applyendtime;
	}



	public String getApplystarttime() {
		return applystarttime;
	}



	public void setApplystarttime(String applystarttime) {
		this.applystarttime = applystarttime;
	}



	public String getMatchstarttime() {
		return matchstarttime;
	}



	public void setMatchstarttime(String matchstarttime) {
		this.matchstarttime = matchstarttime;
	}



	public String getMatchendtime() {
		return matchendtime;
	}



	public void setMatchendtime(String matchendtime) {
		this.matchendtime = matchendtime;
	}



	public String getMatchcreaterpeople() {
		return matchcreaterpeople;
	}



	public void setMatchcreaterpeople(String matchcreaterpeople) {
		this.matchcreaterpeople = matchcreaterpeople;
	}



	public String getMatchcreatorrid() {
		return matchcreatorrid;
	}



	public void setMatchcreatorrid(String matchcreatorrid) {
		this.matchcreatorrid = matchcreatorrid;
	}

	
}

/*
 * Carries one activity's data as private fields, each read and stored by a plain getter and setter
 * with no checks, conversion or defaults beyond Java's own, so ints start at 0 and objects at null
 * until a setter runs. Because it is Serializable and its ActiveComment elements are Serializable
 * too, an activity can be written together with its comments by standard Java serialization,
 * provided the list object used is serializable. Any rule between fields is left to the code that
 * fills and reads the object.
 */
package com.fenberix.woyaopao.entity;

import java.io.Serializable;
import java.util.List;

public class Active implements Serializable {

	/**
	 * Stored exactly as given; no method here lowers it when someone signs up or compares it with
	 * activitypeoplenumber, so keeping the two consistent falls to the code that sets them.
	 */
	private int enlistnum;// 剩余名额
	/**
	 * The four to* strings are kept separately; the class never joins them into one address or
	 * checks them against activityaddress.
	 */
	private String toprovince;
	private String toarea;
	private String tocity;
	private String toplace;
	private String smailpic;
	private String remark;
	private String activitytype;
	private int activitypeoplenumber;//活动最大参与人数
	private String file_path;// 活动图片
	/**
	 * Not touched by setFollowstatus, so a follow or unfollow has to update this count and
	 * followstatus separately.
	 */
	private int follownum;// 关注数
	/**
	 * An int rather than a boolean, so it holds whatever value it is given; an unset instance
	 * reads 0.
	 */
	private int followstatus;// 是否关注该活动的状态
	private String activitydescription;// 活动描述
	private String activityappyid;// 活动对应报名id
	/**
	 * With no setter call this reads 0, which is neither of the two listed values, so readers
	 * should not assume one of them is always present.
	 */
	private int registertype;//报名类型（1个人，2团队）
	private String activityaddress;// 活动地址
	/**
	 * All dates and times here are plain strings; nothing parses or orders them, so checking that
	 * the apply window opens before it closes happens wherever they are read.
	 */
	private String activityapplystartdate;// 活动报名开始时间
	private String activityapplyenddate;// 活动报名结束时间
	private String activitycreatetime;// 活动创建时间
	private String activitycreator;// 活动创建者
	private String activityenddate;// 活动结束日期
	private String activityinfoid;// 活动id
	private String activitystartdate;// 活动开始时间
	private int activitystatus;// 活动状态
	/**
	 * Like isapplyaudited below, an int flag that defaults to 0 and accepts any int without
	 * checking.
	 */
	private int isonline;//该活动是否异地活动
	private int isapplyaudited;//该活动是否需要申请审核
	private String activitytitle;// 活动标题
	/**
	 * Null until setActiveComments is called; the getter hands back the stored list itself, so
	 * changes made through it are seen by this Active.
	 */
	private List<ActiveComment> activeComments;
	

	public String getSmailpic() {
		return smailpic;
	}

	public void setSmailpic(String smailpic) {
		this.smailpic = smailpic;
	}

	public String getActivitytype() {
		return activitytype;
	}

	public void setActivitytype(String activitytype) {
		this.activitytype = activitytype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getIsonline() {
		return isonline;
	}

	public void setIsonline(int isonline) {
		this.isonline = isonline;
	}

	public int getIsapplyaudited() {
		return isapplyaudited;
	}

	public void setIsapplyaudited(int isapplyaudited) {
		this.isapplyaudited = isapplyaudited;
	}

	public String getActivityappyid() {
		return activityappyid;
	}

	public void setActivityappyid(String activityappyid) {
		this.activityappyid = activityappyid;
	}

	public String getActivitydescription() {
		return activitydescription;
	}

	public void setActivitydescription(String activitydescription) {
		this.activitydescription = activitydescription;
	}

	

	public int getRegistertype() {
		return registertype;
	}

	public void setRegistertype(int registertype) {
		this.registertype = registertype;
	}

	public int getActivitypeoplenumber() {
		return activitypeoplenumber;
	}

	public void setActivitypeoplenumber(int activitypeoplenumber) {
		this.activitypeoplenumber = activitypeoplenumber;
	}

	public List<ActiveComment> getActiveComments() {
		return activeComments;
	}

	public void setActiveComments(List<ActiveComment> activeComments) {
		this.activeComments = activeComments;
	}

	public int getEnlistnum() {
		return enlistnum;
	}

	public void setEnlistnum(int enlistnum) {
		this.enlistnum = enlistnum;
	}

	public String getActivityaddress() {
		return activityaddress;
	}

	public void setActivityaddress(String activityaddress) {
		this.activityaddress = activityaddress;
	}

	public String getActivityapplystartdate() {
		return activityapplystartdate;
	}

	public void setActivityapplystartdate(String activityapplystartdate) {
		this.activityapplystartdate = activityapplystartdate;
	}

	public String getActivityapplyenddate() {
		return activityapplyenddate;
	}

	public void setActivityapplyenddate(String activityapplyenddate) {
		this.activityapplyenddate = activityapplyenddate;
	}

	public String getActivitycreatetime() {
		return activitycreatetime;
	}

	public void setActivitycreatetime(String activitycreatetime) {
		this.activitycreatetime = activitycreatetime;
	}

	public String getActivitycreator() {
		return activitycreator;
	}

	public void setActivitycreator(String activitycreator) {
		this.activitycreator = activitycreator;
	}

	public String getActivityenddate() {
		return activityenddate;
	}

	public void setActivityenddate(String activityenddate) {
		this.activityenddate = activityenddate;
	}

	public String getActivityinfoid() {
		return activityinfoid;
	}

	public void setActivityinfoid(String activityinfoid) {
		this.activityinfoid = activityinfoid;
	}

	public String getActivitystartdate() {
		return activitystartdate;
	}

	public void setActivitystartdate(String activitystartdate) {
		this.activitystartdate = activitystartdate;
	}

	public int getActivitystatus() {
		return activitystatus;
	}

	public void setActivitystatus(int activitystatus) {
		this.activitystatus = activitystatus;
	}

	public String getActivitytitle() {
		return activitytitle;
	}

	public void setActivitytitle(String activitytitle) {
		this.activitytitle = activitytitle;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public int getFollownum() {
		return follownum;
	}

	public void setFollownum(int follownum) {
		this.follownum = follownum;
	}

	public int getFollowstatus() {
		return followstatus;
	}

	public void setFollowstatus(int followstatus) {
		this.followstatus = followstatus;
	}

	public String getToarea() {
		return toarea;
	}

	public void setToarea(String toarea) {
		this.toarea = toarea;
	}

	public String getTocity() {
		return tocity;
	}

	public void setTocity(String tocity) {
		this.tocity = tocity;
	}

	public String getToplace() {
		return toplace;
	}

	public void setToplace(String toplace) {
		this.toplace = toplace;
	}

	public String getToprovince() {
		return toprovince;
	}

	public void setToprovince(String toprovince) {
		this.toprovince = toprovince;
	}

}

/*
 * Holds one comment on an activity: three float star ratings, text and author details, ids, a type
 * code, a reply count and a list of ActiveCommentReply objects. Every accessor only reads or
 * writes its field. Since ActiveCommentReply is Serializable as well, a comment and its replies
 * can pass through standard Java serialization as long as the list used is serializable.
 */
package com.fenberix.woyaopao.entity;

import java.io.Serializable;
import java.util.List;

public class ActiveComment implements Serializable{
	/**
	 * The three ratings are floats, so fractional values such as 4.5 are kept; the setters enforce
	 * no range.
	 */
	private float activityorganstar;//组织方的星
	private float activityservicestart;//服务的是星
	private float activitytypestart;//类型的是星
	private String appraisecontent;//评论
	private String appraiserrname;//评论人名称
	private String appraisetime;//评论时间
	private String commentinfoid;//评论对应id
	private String userheadurl;//评论人头像地址
	private String modeid;
	private String title;
	private String userid;
	private String comment_fm;
	
	public String getComment_fm() {
		return comment_fm;
	}



	public void setComment_fm(String comment_fm) {
		this.comment_fm = comment_fm;
	}



	public String getTitle() {
		return title;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public String getModeid() {
		return modeid;
	}



	public void setModeid(String modeid) {
		this.modeid = modeid;
	}



	/**
	 * Declared among the methods, but field position inside a class body has no effect in Java, so
	 * this behaves like the fields above and defaults to 0.
	 */
	private int type;
	
	
	public int getType() {
		return type;
	}




	public void setType(int type) {
		this.type = type;
	}

	



	public int getReplynum() {
		return replynum;
	}




	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}




	/**
	 * Stored on its own and never derived from activeCommentReplies, so it can differ from that
	 * list's size, for example 5 while only 2 replies are loaded.
	 */
	private int replynum;

	/**
	 * Null until setActiveCommentReplies is called; the getter returns the stored list itself
	 * rather than a copy.
	 */
	private List<ActiveCommentReply> activeCommentReplies;
	public List<ActiveCommentReply> getActiveCommentReplies() {
		return activeCommentReplies;
	}




	public void setActiveCommentReplies(List<ActiveCommentReply> activeCommentReplies) {
		this.activeCommentReplies = activeCommentReplies;
	}




	public float getActivityorganstar() {
		return activityorganstar;
	}




	public void setActivityorganstar(float activityorganstar) {
		this.activityorganstar = activityorganstar;
	}




	public float getActivityservicestart() {
		return activityservicestart;
	}




	public void setActivityservicestart(float activityservicestart) {
		this.activityservicestart = activityservicestart;
	}




	public float getActivitytypestart() {
		return activitytypestart;
	}




	public void setActivitytypestart(float activitytypestart) {
		this.activitytypestart = activitytypestart;
	}




	public String getAppraisecontent() {
		return appraisecontent;
	}




	public void setAppraisecontent(String appraisecontent) {
		this.appraisecontent = appraisecontent;
	}




	public String getAppraiserrname() {
		return appraiserrname;
	}




	public void setAppraiserrname(String appraiserrname) {
		this.appraiserrname = appraiserrname;
	}




	public String getAppraisetime() {
		return appraisetime;
	}




	public void setAppraisetime(String appraisetime) {
		this.appraisetime = appraisetime;
	}




	public String getCommentinfoid() {
		return commentinfoid;
	}




	public void setCommentinfoid(String commentinfoid) {
		this.commentinfoid = commentinfoid;
	}




	public String getUserheadurl() {
		return userheadurl;
	}




	public void setUserheadurl(String userheadurl) {
		this.userheadurl = userheadurl;
	}




	public String getUserid() {
		return userid;
	}




	public void setUserid(String userid) {
		this.userid = userid;
	}




}

/*
 * Holds one news item, with counters and flags as ints and text, ids, URL, author and time as
 * strings, behind plain getters and setters that neither check nor derive anything.
 */
package com.fenberix.woyaopao.entity;

public class News {
	/**
	 * comcount and viewnum are stored counts, not computed from any list in this class, so code
	 * that changes them sets them directly.
	 */
	private int comcount;//评论数
	private int followstatus;//是否关注状态
	/**
	 * An int flag that defaults to 0 and is not tied to whether newsinfourl holds a value.
	 */
	private int isacess;//是否链接
	private String newscontent;
	private String newsinfoid;
	/**
	 * Set and read like any other field; nothing here relates it to this item's own counters.
	 */
	private int total;
	private int viewnum;//查看数
	private String newsinfourl;
	private String newsttitle;
	/**
	 * Its accessors use a capital U, so property-name based mapping looks for userheadUrl, unlike
	 * userheadurl in ActiveComment.
	 */
	private String userheadUrl;
	private String author;
	
	private String createtime;
	private String remark;



	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getComcount() {
		return comcount;
	}

	public void setComcount(int comcount) {
		this.comcount = comcount;
	}

	public int getFollowstatus() {
		return followstatus;
	}

	public void setFollowstatus(int followstatus) {
		this.followstatus = followstatus;
	}

	public int getIsacess() {
		return isacess;
	}

	public void setIsacess(int isacess) {
		this.isacess = isacess;
	}

	public String getNewscontent() {
		return newscontent;
	}

	public void setNewscontent(String newscontent) {
		this.newscontent = newscontent;
	}

	

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getViewnum() {
		return viewnum;
	}

	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}

	public String getNewsinfourl() {
		return newsinfourl;
	}

	public void setNewsinfourl(String newsinfourl) {
		this.newsinfourl = newsinfourl;
	}

	public String getUserheadUrl() {
		return userheadUrl;
	}

	public void setUserheadUrl(String userheadUrl) {
		this.userheadUrl = userheadUrl;
	}

	public String getNewsttitle() {
		return newsttitle;
	}

	public void setNewsttitle(String newsttitle) {
		this.newsttitle = newsttitle;
	}

	public String getNewsinfoid() {
		return newsinfoid;
	}

	public void setNewsinfoid(String newsinfoid) {
		this.newsinfoid = newsinfoid;
	}

	

}

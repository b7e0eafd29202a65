/*
 * Holds one reply under an ActiveComment as five string fields, each read and stored by a plain
 * getter and setter with no checks. The fields are declared after the accessors, which Java
 * permits, and all stay null until set; being Serializable lets replies travel with their parent
 * comment.
 */
package com.fenberix.woyaopao.entity;

import java.io.Serializable;

public class ActiveCommentReply implements Serializable{
	public String getReplaycontent() {
		return replaycontent;
	}
	public void setReplaycontent(String replaycontent) {
		this.replaycontent = replaycontent;
	}
	public String getUserheadurl() {
		return userheadurl;
	}
	public void setUserheadurl(String userheadurl) {
		this.userheadurl = userheadurl;
	}
	public String getReplyid() {
		return replyid;
	}
	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}
	public String getReplyername() {
		return replyername;
	}
	public void setReplyername(String replyername) {
		this.replyername = replyername;
	}
	public String getReplytime() {
		return replytime;
	}
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
	private String replaycontent;
	private String userheadurl;
	private String replyid;
	private String replyername;
	private String replytime;

}

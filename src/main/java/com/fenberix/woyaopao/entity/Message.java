/*
 * Plain data for one personal message, read by PersonalMsgListAdapter. The title, context,
 * sendtime and userheadurl fill a row, and modetitle and file_path feed the side panel, which is
 * hidden when both are empty.
 */
package com.fenberix.woyaopao.entity;

/**
 * 个人消息
 */
public class Message {
	private String messageinfoid;
	private String title;//标题
	private String context;//内容
	private String modeid;//相关赛事/活动/资讯id
	private int modetype;//1赛事 2活动 其他资讯
	private String modetitle;//相关赛事/活动/资讯标题
	/**
	 * file_path and userheadurl are paths relative to the server. The adapter puts
	 * HttpManager.m_serverAddress in front before loading them.
	 */
	private String file_path;//相关图片
	private String sendtime;//发送时间
	private String userheadurl;//发送人头像

	public String getMessageinfoid() {
		return messageinfoid;
	}

	public void setMessageinfoid(String messageinfoid) {
		this.messageinfoid = messageinfoid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the body text that the adapter shows in the row's content line.
	 */
	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getModeid() {
		return modeid;
	}

	public void setModeid(String modeid) {
		this.modeid = modeid;
	}

	public int getModetype() {
		return modetype;
	}

	public void setModetype(int modetype) {
		this.modetype = modetype;
	}

	public String getModetitle() {
		return modetitle;
	}

	public void setModetitle(String modetitle) {
		this.modetitle = modetitle;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getUserheadurl() {
		return userheadurl;
	}

	public void setUserheadurl(String userheadurl) {
		this.userheadurl = userheadurl;
	}
}

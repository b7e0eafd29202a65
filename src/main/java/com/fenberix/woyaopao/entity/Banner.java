/*
 * Five fields behind plain getters and setters with no logic; unlike the activity classes it is
 * not Serializable, and modetime is kept as a string, so no date parsing happens here.
 */
package com.fenberix.woyaopao.entity;

/**
 * Description : 首页轮播图实体类
 */
public class Banner {

	private String modetime;

	private String modetitle;

	private String filepath;

	private String modeid;// 主键

	/**
	 * Defaults to 0 when never set; the setter accepts any int.
	 */
	private int modetype;// 类型

	public String getModetime() {
		return modetime;
	}

	public void setModetime(String modetime) {
		this.modetime = modetime;
	}

	public String getModetitle() {
		return modetitle;
	}

	public void setModetitle(String modetitle) {
		this.modetitle = modetitle;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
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

}

/*
 * Describes one field of a sign-up form as plain data: its name, type, id, required and local
 * flags, choice options and default, plus the content the user filled in.
 */
package com.fenberix.woyaopao.entity;

/**
 * 报名表单的一项(字段名、类型、填写内容等)
 */
public class ActiveSignUpDynamic {
	private String fieldname;//字段名
	private String fieldtype;//类型: 文本、单选、多选、图片等
	private String content;//填写的内容
	private String group_r_field_id;//字段id
	/**
	 * The flags are stored as ints rather than booleans, so callers compare them with 1.
	 */
	private int isrequired;//1是必填，0是非必填
	private int islocal;//1是本地默认获取的个人信息，0是其他情况
	/**
	 * The choices are held here as an array, while defaultvalue keeps its options comma-separated
	 * in a single string.
	 */
	private String[] lists;//单选/多选的选项
	private String defaultvalue;//默认值(选项以逗号分隔)

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getFieldtype() {
		return fieldtype;
	}

	public void setFieldtype(String fieldtype) {
		this.fieldtype = fieldtype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGroup_r_field_id() {
		return group_r_field_id;
	}

	public void setGroup_r_field_id(String group_r_field_id) {
		this.group_r_field_id = group_r_field_id;
	}

	public int getIsrequired() {
		return isrequired;
	}

	public void setIsrequired(int isrequired) {
		this.isrequired = isrequired;
	}

	public int getIslocal() {
		return islocal;
	}

	public void setIslocal(int islocal) {
		this.islocal = islocal;
	}

	public String[] getLists() {
		// Returns the stored array itself, so a caller that changes its elements changes this
		// field.
		return lists;
	}

	public void setLists(String[] lists) {
		this.lists = lists;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}
}

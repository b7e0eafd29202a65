/*
 * Pairs a code with a value as two strings; the explicit no-argument constructor only calls
 * Object's, so both start null.
 */
package com.fenberix.woyaopao.entity;

public class NewsType {
	
	private String dcvalue;
	
	private String dcode;
	
	public NewsType() {
		super();
	}

	public String getDcvalue() {
		return dcvalue;
	}

	public void setDcvalue(String dcvalue) {
		this.dcvalue = dcvalue;
	}

	public String getDcode() {
		return dcode;
	}

	public void setDcode(String dcode) {
		this.dcode = dcode;
	}
}

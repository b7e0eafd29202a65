/*
 * Three string fields with plain getters and setters and no validation, so a value that is never
 * set simply stays null.
 */
package com.fenberix.woyaopao.entity;

/**
 * Description : 首页推荐商品
 */
public class HomeGoods {
	/**
	 * 商品名称
	 */
	private String goodstitle;
	
	/**
	 * 商品url地址
	 */
	private String goodsurlwap;
	
	/**
	 * 商品图片
	 */
	private String s_url;

	public String getGoodstitle() {
		return goodstitle;
	}

	public void setGoodstitle(String goodstitle) {
		this.goodstitle = goodstitle;
	}

	public String getGoodsurlwap() {
		return goodsurlwap;
	}

	public void setGoodsurlwap(String goodsurlwap) {
		this.goodsurlwap = goodsurlwap;
	}

	public String getS_url() {
		return s_url;
	}

	public void setS_url(String s_url) {
		this.s_url = s_url;
	}
}

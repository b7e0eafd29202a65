/*
 * Plain data for one shop order. The amount is held as text, while createtime is a count of
 * seconds.
 */
package com.fenberix.woyaopao.entity;

/**
 * 商城订单
 */
public class ShopOrder {
	private String order_id;//订单号
	private String amount;//金额
	/**
	 * This is in seconds, not milliseconds. Multiply by 1000 before passing it to java.util.Date,
	 * so 1,000 becomes 1,000,000 ms.
	 */
	private long createtime;//下单时间(秒)
	private String pay_status;//支付状态
	private String s_url;//商品图片

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getS_url() {
		return s_url;
	}

	public void setS_url(String s_url) {
		this.s_url = s_url;
	}
}

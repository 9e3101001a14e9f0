/*
 * Order reply that adds an order id and the channel's order data to the shared status fields.
 */
package com.eltator.gamesdk.net.model;

/**
 * 下单结果（银联、威富通微信）：订单号与交给支付渠道的订单数据
 */
public class AlipayOrderResult extends BaseData {
	private String orderid;
	private String data;

	public String getOrderid() {
		return orderid;
	}

	public String getData() {
		return data;
	}
}

/*
 * Order reply that adds the token, agent and agent bill identifiers to the shared status code and
 * message.
 */
package com.eltator.gamesdk.net.model;

/**
 * 汇付宝微信支付的下单信息
 */
public class HeepayInfo extends BaseData {
	private String token_id;
	private String agent_id;
	private String agent_bill_id;

	public String getToken_id() {
		return token_id;
	}

	public String getAgent_id() {
		return agent_id;
	}

	public String getAgent_bill_id() {
		return agent_bill_id;
	}
}

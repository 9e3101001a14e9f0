package com.eltator.gamesdk.net.net;

/**
 * 一次 http 访问的结果：状态码与返回的文本
 */
public class HttpCallResult {
	public int state;
	public String result;
}

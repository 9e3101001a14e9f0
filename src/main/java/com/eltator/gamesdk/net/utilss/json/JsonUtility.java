package com.eltator.gamesdk.net.utilss.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtility {

	/**
	 * 把 JSON 文本解析成指定类型的对象
	 *
	 * @throws com.google.gson.JsonSyntaxException 文本不是该类型的 JSON 时
	 */
	public static Object createStrongObjectFromJSON(Type type, String json) {
		return new Gson().fromJson(json, type);
	}
}

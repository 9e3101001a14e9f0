/*
 * Wraps a Class as a Gson Type; the result is the class itself.
 */
package com.eltator.gamesdk.net.utilss.reflection;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ReflectionUtils {

	/**
	 * @return 类所表示的类型（含泛型信息），供 JSON 解析使用
	 */
	public static Type discoverType(Class<?> clazz) {
		return TypeToken.get(clazz).getType();
	}
}

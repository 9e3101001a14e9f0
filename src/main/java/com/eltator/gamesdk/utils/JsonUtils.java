/*
 * Parses JSON into a given class with Gson, returning null instead of throwing on malformed text.
 */
package com.eltator.gamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {

    /**
     * @return json 解析成的 clazz 对象；json 为空或不合格式时为 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

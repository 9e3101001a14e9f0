/*
 * Holds an action name and a JSON payload, both fixed by the constructor. The getters return the
 * same references, so changes made to the JSONObject are shared.
 */
package com.landebex.pluginlib;

import org.json.JSONObject;

/**
 * 转发给游戏层插件的消息
 */
public class PluginMessage {

    private final String action;
    private final JSONObject data;

    public PluginMessage(String action, JSONObject data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getData() {
        return data;
    }
}

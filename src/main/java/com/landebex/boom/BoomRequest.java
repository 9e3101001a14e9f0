package com.landebex.boom;

import org.json.JSONObject;

/**
 * 由接入方实现的网络请求: 把 params 以 JSON 发到 host + path, 结果通过 callBack 回调
 */
public interface BoomRequest {

    void onRequest(String host, String path, JSONObject params, BoomRequestCallBack callBack);

    interface BoomRequestCallBack {

        /**
         * 网络原因等情况引起请求失败
         */
        void onError(int code, String msg);

        void onResponse(JSONObject response);
    }
}

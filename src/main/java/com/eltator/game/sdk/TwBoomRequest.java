/*
 * Bridges Boom's request hook to the SDK's HTTP helper. Each onRequest is queued on one background
 * thread, which posts params as JSON text to host + path, parses the reply and answers through the
 * callback. With a single thread, requests run one after another in the order they were submitted,
 * and callbacks arrive on that thread too.
 */
package com.eltator.game.sdk;

import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.landebex.boom.BoomRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 自己的 BoomRequest：在自己的线程经 HttpUtility 把 JSON 发到日志服务器（host + path），
 * 结果也在该线程回调（Boom 失败重试时会再次调用 onRequest，不能在调用者的线程里直接回调）
 */
class TwBoomRequest implements BoomRequest {

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onRequest(final String host, final String path, final JSONObject params, final BoomRequestCallBack callBack) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtility httpUtility = new HttpUtility();
                HttpCallResult result = httpUtility.callHttpRequestAndResponse(host + path, "utf8",
                        params.toString(), HttpUtility.HttpMethod.POST);
                // A transport state other than OK is passed on with HttpUtility's message, and the
                // body is not parsed.
                if (result.state != HttpUtility.CALLRESULT_OK) {
                    callBack.onError(result.state, httpUtility.getErrMsg(result));
                    return;
                }
                JSONObject response;
                try {
                    response = new JSONObject(result.result);
                } catch (JSONException | NullPointerException e) {
                    callBack.onError(HttpUtility.CALLRESULT_SERVER_ERROR, "解析数据出错，" + e.getMessage());
                    return;
                }
                callBack.onResponse(response);
            }
        });
    }
}

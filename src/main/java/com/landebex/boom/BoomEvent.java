/*
 * Holds one report: a name, a 200 or 201 status, an optional message, free key-value data and
 * call-site stack entries. put fills these until endEvent is called. endEvent validates the event
 * and marks it ended; if a tag is set, it marks the event as uploading and submits a task that
 * posts toJson to the report endpoint. A failed or rejected reply retries up to three times, then
 * resets the upload state to 0 so a later endEvent can start again. toJson produces the shape the
 * JSON constructor reads back, which lets Boom cache and replay events.
 */
package com.landebex.boom;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.reportbus.util.Logger;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoomEvent {

    private static final String TAG = "BoomEvent";

    private JSONObject data;

    private boolean isEnd;

    private BoomRequest boomRequest;

    private long createTime;

    private long endTime;

    private String boomTag;

    private String event;

    private String message = null;

    private int status;

    /**
     * Maximum frames per stack entry, at most 10; zero or less disables stack records.
     */
    private int offerSet;

    private Context context;

    private JSONArray stacks;

    // 0: 未上传, 1: 上传中, 2: 上传成功
    private volatile int uploadStatus = 0;

    private ExecutorService executorService;

    /**
     * Number of extra upload attempts allowed in each round after a failure.
     */
    private int retry = 3;

    private int retryCount = 0;


    /**
     * Restores an event from toJson output; offerSet is set to 1 only so toJson writes the stored
     * stack back, and the context stays null on this path.
     */
    public BoomEvent(ExecutorService executorService, BoomRequest boomRequest, JSONObject data) {
        this.executorService = executorService;
        this.boomRequest = boomRequest;
        this.createTime = data.optLong("create_time");
        this.endTime = data.optLong("end_time");
        JSONObject kept = data.optJSONObject("data");
        this.data = kept != null ? kept : new JSONObject();
        this.stacks = this.data.optJSONArray("stack") != null ? this.data.optJSONArray("stack") : new JSONArray();
        this.offerSet = this.data.has("stack") ? 1 : 0; // toJson 只在 offerSet > 0 时写入 stack
        this.boomTag = data.optString("flag");
        this.event = data.optString("boom_event");
        this.message = data.optString("boom_message");
        this.status = data.optInt("boom_status");
    }


    /**
     * A fresh event stamped with its creation time; status starts at 0, which the validator
     * rejects until a status is set.
     */
    public BoomEvent(Context context, ExecutorService executorService, BoomRequest boomRequest) {
        this.data = new JSONObject();
        this.stacks = new JSONArray();
        this.executorService = executorService;
        this.boomRequest = boomRequest;
        this.createTime = System.currentTimeMillis();
        this.context = context;
    }

    /**
     * Each call appends one string of up to offerSet frames joined by commas. The first two frames
     * are skipped, frames are ignored until the first one from the SDK package, and after that the
     * SDK and the listed library prefixes are skipped, so callers of the SDK remain; with offerSet
     * 2, the two nearest such callers form one entry.
     */
    private void addStackRecord() {
        if (offerSet <= 0) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        int count = 0;
        StringBuilder stringBuilder = new StringBuilder();
        boolean was = false;
        for (int i = 2; i < stackTraceElements.length; i++) {
            StackTraceElement stackTraceElement = stackTraceElements[i];
            if (count >= offerSet) {
                break;
            }
            if (stackTraceElement == null) {
                continue;
            }
            if (stackTraceElement.getClassName() == null) {
                continue;
            }
            if (stackTraceElement.getClassName().toLowerCase().startsWith("com.landebex.boom")) {
                was = true;
            }
            if (!was) {
                continue;
            }
            //排除自身和 hook 框架
            if (stackTraceElement.getClassName().toLowerCase().startsWith("com.landebex.boom.")) {
                continue;
            }
            if (stackTraceElement.getClassName().toLowerCase().startsWith("me.weishu.epic.")) {
                continue;
            }
            if (stackTraceElement.getClassName().toLowerCase().startsWith("de.robv.android.xposed.")) {
                continue;
            }
            if (stackTraceElement.getClassName().toLowerCase().startsWith("com.landebex.epiclib.")) {
                continue;
            }
            count++;
            stringBuilder.append(stackTraceElement);
            if (count < offerSet) {
                stringBuilder.append(",");
            }
        }
        stacks.put(stringBuilder);
    }

    /**
     * The task is wrapped in BoomRunnable so the executor can reach this event and filter it by
     * its stacks; this method is called from endEvent and retry and is skipped once an upload is
     * confirmed.
     */
    private synchronized void performUpload() {
        if (isSuccessUpload()) {
            return;
        }
        if (this.executorService == null) {
            Logger.w("executorService is null");
            return;
        }
        //开启提交上传的线程
        this.executorService.submit(new BoomRunnable(this) {
            @Override
            public void run() {
                Logger.i(BoomEvent.this.toString());
                boomRequest.onRequest("https://api.logserver.example", "/api/log/report", BoomEvent.this.toJson(), new BoomRequest.BoomRequestCallBack() {
                    @Override
                    public void onError(int code, String msg) {
                        //当网络原因等情况引起该请求失败的时候回调
                        retry();
                        Logger.i(code + "," + msg);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a reply with code 0 counts as success; a null reply, a missing code
                        // or any other code retries.
                        if (response != null && response.has("code")) {
                            if (response.optInt("code") == 0) {
                                uploadStatus = 2;
                                Logger.i("onRequest", response.toString());
                            } else {
                                retry();
                            }
                        } else {
                            retry();
                        }
                    }
                });
            }
        });
    }

    /**
     * 网络请求失败后 重试三次
     */
    private void retry() {
        // retryCount values 0, 1 and 2 each resubmit; at 3 the state falls back to not uploaded
        // and the counter resets, so Boom's sweep can call endEvent for a fresh round.
        if (retryCount < retry) {
            performUpload();
            retryCount++;
        } else {
            uploadStatus = 0;
            retryCount = 0;
        }
    }

    private boolean validator() {

        // Status must be 200 for success or 201 for failure; a failure needs a message, and every
        // event needs a name.
        if ((!(status == 200))
                && (!(status == 201))) {
            Logger.e("BoomEvent", "status cannot be " + status + ",option: success - BoomCode.Status.SUCCESS ,fail - BoomCode.Status.FAIL");
            return false;
        }

        if (status == 201 && TextUtils.isEmpty(message)) {
            Logger.e("BoomEvent", "message  cannot be null when status is BoomCode.Status.FAIL ,please use BoomCode.Invariable.MESSAGE to config ");
            return false;
        }

        if (TextUtils.isEmpty(this.event)) {
            Logger.e("BoomEvent", "event cnnot be null");
            return false;
        }

        return true;
    }


    public BoomEvent boomTag(String boomTag) {
        this.boomTag = boomTag;
        return this;
    }


    /**
     * 结束等待上传
     */
    public synchronized void endEvent() {
        // Returning while uploading or uploaded stops repeated calls, such as Boom's sweep, from
        // sending duplicates.
        if (uploadStatus == 2 || uploadStatus == 1) {
            return;
        }
        if (validator()) {
            // The event counts as ended even if the tag check below stops the upload; Boom then
            // keeps it in endEvents and re-ends it once the tag arrives.
            isEnd = true;
            this.endTime = System.currentTimeMillis();
            if (this.boomRequest == null) {
                throw new NullPointerException("BoomRequest cannot be null");
            }
            if (TextUtils.isEmpty(boomTag)) {
                Logger.e(TAG, "boomTag  cannot be empty ");
                return;
            }
            // Set before submitting so that calls arriving during the request return early.
            uploadStatus = 1;
            performUpload();
        } else {
            Logger.e(TAG, " Event:" + this.event + "  of Parameter check failed, please make sure the parameters are valid and complete, and then try again");
            Logger.e(toString());
        }
    }

    protected JSONArray getStacks() {
        return stacks;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public boolean isSuccessUpload() {
        return uploadStatus == 2;
    }


    public BoomEvent message(String message) {
        this.put("boom_message", message);
        return this;
    }

    public BoomEvent put(String k, Object val) {

        // Ended events are frozen, including their status and message.
        if (isEnd()) {
            Logger.w(TAG, "This operation is disabled, because this event has ended and wait for the upload server");
            return this;
        }
        // A stack entry is recorded on every call, even when the key or value is rejected just
        // after.
        addStackRecord();
        if (!TextUtils.isEmpty(k) && val != null) {
            Logger.i((this.event + "," + k + "," + val));
            try {
                switch (k) {
                    case "boom_status":
                        // Any value whose string form is an integer is accepted; other text throws
                        // NumberFormatException, which is caught below and leaves status
                        // unchanged.
                        int status = Integer.parseInt(String.valueOf(val));

                        if (status == 201
                                || status == 200) {
                            this.status = status;
                        } else {
                            Logger.e(TAG, "status cannot be " + status + " ,option: success - 100 ,fail - 101");
                        }
                        break;
                    case "boom_message":
                        this.message = val.toString();
                        break;
                    case "boom_event":
                        this.event = val.toString();
                        break;
                    default:
                        // Keys other than the three reserved ones go into the object sent under
                        // data.
                        data.put(k, val);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.e(TAG, "key and value cannot be null");
        }
        return this;
    }

    /**
     * 设置记录的堆栈深度，最大为10
     *
     * @param offerSet
     * @return
     */
    public BoomEvent stackWrap(int offerSet) {
        this.offerSet = offerSet;
        // Values of 10 or more become 10; smaller values, including zero and negatives, are kept
        // as given.
        if (this.offerSet >= 10) {
            this.offerSet = 10;
            Logger.i("max offerSet is 10,so has modified to 10");
        }
        return this;
    }

    public BoomEvent status(boolean status) {
        // true maps to 200 and false to 201, going through put so the value is checked and frozen
        // after the end.
        put("boom_status", status ? 200 : 201);
        return this;
    }

    public JSONObject toJson() {
        //存包含 stack  的数据包
        JSONObject result = new JSONObject();
        try {
            if (offerSet > 0) {
                // Writes the stack list into data itself, so data carries the stack key after the
                // first call.
                data.put("stack", stacks);
            }
            result.put("boom_status", status);
            // An empty or null message is sent as an empty string.
            result.put("boom_message", TextUtils.isEmpty(message) ? "" : message);
            result.put("boom_event", event);
            result.put("create_time", createTime);
            result.put("end_time", endTime);
            result.put("flag", boomTag);
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }


}

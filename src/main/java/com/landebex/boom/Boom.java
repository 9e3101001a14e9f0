/*
 * Keeps a process-wide registry of keyed report events, holds back their upload until a tag comes
 * from the server, and sweeps, retries and caches them. The constructor sends device details to
 * the check endpoint. A reply with a non-empty flag does four things: it sets status 1, stamps
 * that flag on every event, hands the rule to the executor, and starts a timer. That timer moves
 * ended events from the live map into the ended set and re-ends the ones not yet uploaded. Events
 * still unsent at release are written as a JSON array to a cache file, and the next successful
 * start resubmits files younger than a day. create, endEvent and put throw NullPointerException
 * before init, while release just returns.
 */
package com.landebex.boom;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.eltator.reportbus.DeviceParam;
import com.landebex.util.FileUtils;
import com.eltator.reportbus.util.Logger;
import com.eltator.reportbus.util.MilitaryBox;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Boom {


    @SuppressLint("StaticFieldLeak")
    private static volatile Boom boom;
    /**
     * Stack depth handed to each new event through stackWrap in findOrCreate; changing it affects
     * only events created afterwards.
     */
    private static int stackOfferSet = 1;
    private DexClassLoader dexClassLoader;
    private ExecutorService timerService;
    private BoomRequest boomRequest;

    private Context context;

    /**
     * Ended events taken out of hashMap whose upload is not yet confirmed; the set is backed by a
     * concurrent map so the timer thread and callers can iterate and modify it at the same time.
     */
    private volatile Set<BoomEvent> endEvents;

    /**
     * Live events by key; an entry stays here until its event ends, after which findOrCreate or
     * removeEndEvent moves it out.
     */
    private volatile Map<String, BoomEvent> hashMap;

    private ExecutorService executorService;

    private String boomTag = "";

    /**
     * Maximum number of repeats of the tag request after failures, counted by retryCount.
     */
    private int retry = 3;

    private int retryCount = 0;

    private String cacheDir = "boom";


    /**
     * 2 while the tag request is pending, 1 once a non-empty flag arrived, 0 when the reply lacked
     * one; put, the timer and removeUploadedEvent branch on this value.
     */
    private int status = 2;

    /**
     * The pool is sized to the processor count with an unbounded queue, so tasks beyond the core
     * threads wait instead of being rejected; getBoomTag runs last because its callback touches
     * hashMap, endEvents and executorService.
     */
    private Boom(Context context, BoomRequest boomRequest) {
        this.context = context;
        this.boomRequest = boomRequest;
        hashMap = new ConcurrentHashMap<>();
        endEvents = Collections.newSetFromMap(new ConcurrentHashMap<BoomEvent, Boolean>());
        int coreSize = Runtime.getRuntime().availableProcessors();
        executorService = new BoomThreadPoolExecutor(coreSize, coreSize, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        getBoomTag();
    }

    /**
     * Returns the live event for key, or a new one when none exists or the previous one under that
     * key has ended.
     */
    public static BoomEvent create(String key) {
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        return boom.findOrCreate(key);
    }

    /**
     * 开启debug开关
     */
    public static void debug() {
        Logger.DEBUG = true;
    }

    /**
     * 结束事件
     *
     * @param key
     */
    public static void endEvent(String key) {
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        // Uses find rather than findOrCreate, so an unknown key only logs a warning and no event
        // is created.
        BoomEvent boomEvent = boom.find(key);
        if ((boomEvent == null) || boomEvent.isSuccessUpload() ) {
            Logger.w(("the event is  null or end :" + key));
        } else {
            boomEvent.endEvent();
        }
        // Sweeps ended events into endEvents right away instead of waiting for the timer.
        boom.removeEndEvent();
    }

    /**
     * 结束事件
     *
     * @param key
     * @param status
     */
    public static void endEvent(String key, boolean status) {
        endEvent(key, status, "");
    }

    /**
     * 结束事件
     * @param key
     * @param status
     * @param msg
     */
    public static void endEvent(String key, boolean status, String msg) {
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        // Because of findOrCreate, an unknown key, or one whose event already ended, gets a fresh
        // event here, so this call can create and end an event holding only status and message;
        // with status false an empty msg fails validation, since 201 needs a message.
        BoomEvent boomEvent = boom.findOrCreate(key);
        if ((boomEvent == null) || boomEvent.isSuccessUpload() ) {
            Logger.w(("the event is  null or end :" + key));
        } else {
            // Status and message are set before endEvent because the validator reads both.
            boomEvent.status(status).message(msg).endEvent();
        }
        boom.removeEndEvent();
    }

    /**
     * 根据 key 查找 event
     *
     * @param key
     * @return
     */
    private BoomEvent find(String key) {
        // Looks up through the singleton rather than this instance; both are the same object once
        // init has run.
        return boom.hashMap.containsKey(key) ? boom.hashMap.get(key) : null;
    }

    /**
     * 根据key查找或者创建 event
     *
     * @param key
     * @return
     */
    private BoomEvent findOrCreate(String key) {
        BoomEvent event = find(key);
        //已经结束的要重新获取
        if (event != null && event.isEnd()) {
            boom.hashMap.remove(key);
            if (!event.isSuccessUpload()) {
                boom.endEvents.add(event);
            }
            return findOrCreate(key);
        } else if (event == null) {
            // New events start with the current stack depth, the key stored as boom_event through
            // put, and whatever tag is known so far, which may still be empty.
            event = new BoomEvent(context, boom.executorService, boom.boomRequest).stackWrap(stackOfferSet);
            event.put("boom_event", key).boomTag(boom.boomTag);
            hashMap.put(key, event);
        }
        return event;
    }

    /**
     * 获取 boomTag
     */
    private void getBoomTag() {
        JSONObject result;
        try {
            result = devicePhysical(context);
            // The reply to this request decides status, and whether the timer and the resubmission
            // of cached events start at all.
            boomRequest.onRequest("https://api.logserver.example", "/api/log/check", result, new BoomRequest.BoomRequestCallBack() {
                @Override
                public void onError(int code, String msg) {
                    //当网络原因等情况引起该请求失败的时候回调
                    if (retryCount < retry) {
                        getBoomTag();
                        retryCount++;
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    JSONObject result;
                    // Only code 0 with a data object holding a non-empty flag opens reporting;
                    // every other reply sets status 0, after which put redirects to a placeholder
                    // event.
                    if (response.optInt("code") == 0 && response.has("data")) {
                        result = response.optJSONObject("data");
                        if (result != null) {
                            Logger.i(result.toString());
                            boomTag = result.optString("flag");
                            if (!TextUtils.isEmpty(boomTag)) {
                                status = 1;
                                // Events created or ended before the flag arrived carry an empty
                                // tag and stopped in endEvent; stamping them here lets the timer's
                                // re-end upload them.
                                for (String key : hashMap.keySet()) {
                                    BoomEvent boomEvent = hashMap.get(key);
                                    if (boomEvent != null) {
                                        boomEvent.boomTag(boomTag);
                                    }
                                }
                                for (BoomEvent endEvent : endEvents) {
                                    if (endEvent != null) {
                                        endEvent.boomTag(boomTag);
                                    }
                                }
                                // optJSONObject gives null when rule is absent, and the executor
                                // then filters nothing.
                                JSONObject rule = result.optJSONObject("rule");
                                ((BoomThreadPoolExecutor) executorService).setRule(rule);
                                // The timer exists only from this point, and init runs only on
                                // this path, so openTimer never sees a missing timer.
                                timerService = Executors.newSingleThreadScheduledExecutor();
                                init();
                            } else {
                                status = 0;
                            }
                        } else {
                            status = 0;
                        }
                    } else {
                        status = 0;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the exception's stack trace into a string; if that fails, a fixed fallback text is
     * returned instead.
     */
    public static String getStackTraceInfo(Exception e) {
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            printWriter.flush();
            stringWriter.flush();
            return stringWriter.toString();
        } catch (Exception ignored) {
        } finally {
            try {
                if (stringWriter != null) {
                    stringWriter.close();
                }
                if (printWriter != null) {
                    printWriter.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }
        return "printStackTrace()转换错误";
    }

    /**
     * Runs once the flag is known: the periodic sweep starts first, then cached events from an
     * earlier release are resubmitted.
     */
    private void init() {
        //打开定时器
        openTimer();
        //重试没上传成功的事件
        retryOldEvent();
    }

    /**
     * 初始化
     *
     * @param context
     * @param boomRequest
     */
    public static void init(Application context, BoomRequest boomRequest) {
        init(context, boomRequest, false);
    }

    /**
     * 初始化
     *
     * @param context
     * @param boomRequest
     * @param isXposed
     */
    public static void init(Application context, BoomRequest boomRequest, boolean isXposed) {
        Logger.i("init boom");
        if (boomRequest == null) {
            throw new NullPointerException("BoomRequest cannot be null");
        } else {
            // Double-checked locking on the volatile field; a second call from any thread only
            // logs a warning and keeps the first context and BoomRequest.
            if (boom == null) {
                synchronized (Boom.class) {
                    if (boom == null) {
                        boom = new Boom(context, boomRequest);
                    } else {
                        Logger.w("repeat  initialization");
                    }
                }
            } else {
                Logger.w("repeat  initialization");
            }
        }

    }

    private void initEpic() {

    }

    /**
     * Synchronized so concurrent sweeps add one at a time; does nothing before init.
     */
    private synchronized void insertEvent2List(BoomEvent boomEvent) {
        if (boom == null) {
            return;
        }
        boom.endEvents.add(boomEvent);
    }


    /**
     * 过期时间为一天
     *
     * @param file
     * @return
     */
    private boolean isExpire(File file) {
        long lastModified = file.lastModified();
        // Counts whole days since the last change: 23 hours gives 82800 s and 0 days, so not
        // expired, while 25 hours gives 90000 s and 1 day, so expired.
        long interval = (System.currentTimeMillis() - lastModified) / 1000L;
        return interval / 60 / 60 / 24 > 0;
    }

    /**
     * 打开定时器
     */
    private void openTimer() {
        ((ScheduledExecutorService) timerService).scheduleAtFixedRate(new Runnable() {
                                                                          @Override
                                                                          public void run() {
                                                                              // First run after 30 s, then every 60 s; status 0
                                                                              // stops the timer for good, status 2 does nothing,
                                                                              // and status 1 sweeps ended events.
                                                                              if (status == 0 && timerService != null) {
                                                                                  timerService.shutdownNow();
                                                                              }
                                                                              if (status == 1) {
                                                                                  removeEndEvent();
                                                                              }
                                                                          }
                                                                      }, 30, 60,
                TimeUnit.SECONDS);
    }

    public static BoomEvent put(String event, String key, Object val) {
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        // With status 0 the call goes to a placeholder event keyed status.close with an empty key,
        // which BoomEvent.put rejects, so no pair is stored; with status 2 pairs are kept and wait
        // for the flag.
        if (boom.status == 0) {
            return realPut("status.close", "", "");
        } else {
            return realPut(event, key, val);
        }
    }

    private static BoomEvent realPut(String event, String key, Object val) {
        // create throws NullPointerException before init; otherwise the pair is stored in the live
        // or newly created event.
        BoomEvent sdkEvent = create(event);
        if (sdkEvent != null) {
            sdkEvent.put(key, val);
        }
        return sdkEvent;
    }

    public static void release() {
        // Both the live map and endEvents are scanned, because an ended event stays in the map
        // until the next sweep; events that have not ended are discarded, and an empty array is
        // still written.
        JSONArray array = new JSONArray();
        if (boom == null) {
            return;
        }
        //已结束但未上传成功的event写入缓存
        for (String key : boom.hashMap.keySet()) {
            BoomEvent boomEvent = boom.hashMap.get(key);
            if (boomEvent != null) {
                if (boomEvent.isEnd() && !boomEvent.isSuccessUpload()) {
                    array.put(boomEvent.toJson());
                }
            }
        }
        for (BoomEvent endEvent : boom.endEvents) {
            if (endEvent != null) {
                if (endEvent.isEnd() && !endEvent.isSuccessUpload()) {
                    array.put(endEvent.toJson());
                }
            }
        }
        File file = new File(boom.context.getFilesDir(), boom.cacheDir);
        FileUtils.checkFilePath(file, true);
        // The file is named by the current epoch second, so two releases within the same second
        // target the same file.
        file = new File(file, String.valueOf(System.currentTimeMillis() / 1000L));
        FileUtils.checkFilePath(file, false);
        FileUtils.writeData(file.getAbsolutePath(), array.toString());
        // Clearing both collections after the write keeps later sweeps from sending events that
        // now sit in the cache.
        boom.hashMap.clear();
        boom.endEvents.clear();
    }

    /**
     * 定时器移除所有已经结束的
     */
    private synchronized void removeEndEvent() {
        // Synchronized so the timer thread and endEvent callers do not sweep at the same moment.
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        //根据key找出已经结束的 event
        Iterator<Map.Entry<String, BoomEvent>> iterator = boom.hashMap.entrySet().iterator();
        BoomEvent temp;
        while (iterator.hasNext()) {
            temp = iterator.next().getValue();
            if (temp != null && temp.isEnd()) {
                // Removing through the entry iterator is supported by the concurrent map and
                // avoids a second lookup by key.
                iterator.remove();
                boom.insertEvent2List(temp);
            }
        }
        // Runs even when nothing moved, so unconfirmed events from earlier sweeps get another try.
        removeUploadedEvent();
    }

    /**
     * 移除已经上传的事件
     */
    private void removeUploadedEvent() {
        // Works only with status 1: before the flag arrives endEvent would stop on the empty tag,
        // and with status 0 no upload is wanted.
        if (!(boom.status == 2 || boom.status == 0)) {
            Iterator<BoomEvent> iterator = endEvents.iterator();
            BoomEvent temp;
            while (iterator.hasNext()) {
                temp = iterator.next();
                if (temp != null) {
                    if (temp.isSuccessUpload()) {
                        iterator.remove();
                    } else {
                        // endEvent returns at once for events still uploading, so only those whose
                        // retries ran out, or that stopped on an empty tag, start a new round.
                        temp.endEvent();
                    }
                }
            }
        }
    }

    /**
     * 重试上次没有上传成功的事件
     */
    private void retryOldEvent() {
        // Without network the cache files stay for a later start; otherwise each readable file
        // younger than a day is replayed, and every file in the folder is deleted whether or not
        // its events upload.
        if (!MilitaryBox.isNetWorkAvailable(context)) {
            return;
        }
        File dir;
        try {
            dir = new File(context.getFilesDir(), cacheDir);
            String filePath = dir.getAbsolutePath();
            boolean exists = FileUtils.isFolderExists(filePath);
            if (exists) {
                File[] files = dir.listFiles();
                if (files != null) {
                    String content;
                    for (File file : files) {
                        if (file.isFile() && !isExpire(file)) {
                            content = FileUtils.readFileContent(file.getAbsolutePath());
                            JSONArray jsonArray;
                            try {
                                jsonArray = new JSONArray(content);
                            } catch (JSONException e) {
                                // Unparseable content can never be replayed, so the file is
                                // dropped and the loop goes on.
                                file.delete();
                                continue;
                            }
                            JSONObject temp;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                temp = jsonArray.optJSONObject(i);
                                if (temp != null) {
                                    // Rebuilt events are sent straight to the executor and are not
                                    // tracked in hashMap or endEvents; one whose stored flag is
                                    // empty stops in endEvent without uploading.
                                    BoomEvent boomEvent = new BoomEvent(executorService, boomRequest, temp);
                                    boomEvent.endEvent();
                                }
                            }
                            file.delete();
                        } else {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stackOfferSet(int set) {
        // Takes effect for events created after this call; stackWrap caps it at 10 per event.
        Boom.stackOfferSet = set;
    }

    /**
     * 上报设备信息
     *
     * @param context
     * @return
     * @throws JSONException
     */
    protected JSONObject devicePhysical(Context context) throws JSONException {
        // Device description sent to the check endpoint; the app version name goes under both
        // version and app_version, and cpu_count is sent as a string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("os", DeviceParam.getOs());
        String version = DeviceParam.getAppVersionName(context);
        jsonObject.put("version", version);
        jsonObject.put("app_version", version);
        jsonObject.put("app_version_code", DeviceParam.getAppVersionCode(context));
        jsonObject.put("device_brand", DeviceParam.getDeviceBrand());
        jsonObject.put("model", DeviceParam.getDeviceModel());
        jsonObject.put("system_version", DeviceParam.getSystemVersion());
        jsonObject.put("mnos", DeviceParam.getNetWorkType(context));
        jsonObject.put("memory", DeviceParam.getMemoy());
        jsonObject.put("cpu_name", DeviceParam.getCpuHardWare());
        jsonObject.put("cpu_count", DeviceParam.getCpuCount() + "");
        jsonObject.put("cpu_max_frequency", DeviceParam.getCpuMaxFrequency());
        jsonObject.put("disk_size", DeviceParam.getDiskSize());
        jsonObject.put("remain_disk_size", DeviceParam.getRemainDiskSize());
        jsonObject.put("resolution", DeviceParam.getResolution(context));
        return jsonObject;
    }

}

/*
 * Base for crash upload tasks. Subclasses decide what to send through doAction and reportCrash,
 * while this class builds the common parameter map, signs it and posts it as a form-encoded body
 * on one shared daemon thread. doNet captures the map and the network type on the caller's thread,
 * and the executor then posts them; a reply counts as success only with HTTP 200 and a JSON body
 * whose ret is 1. The callback then gets onSuccess, or onError with the caller's repeat count, and
 * this class does not retry. Building a task reads ZDCrash's context, so ZDCrash.init must come
 * first.
 */
package com.renreria.crash.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.renreria.crash.Logger;
import com.renreria.crash.ZDCrash;
import com.renreria.crash.model.CrashMsgBean;
import com.renreria.crash.net.ParamsBean;
import com.renreria.crash.util.Contancts;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 崩溃上报任务：生成公共参数并签名，提交到崩溃上报接口
 */
public abstract class ReportTask {

    public static final String CRASH_URL = "https://report.game-sdk.example/api/crash.php";
    /**
     * Default count passed on to reportCrash and onError; nothing here decrements it.
     */
    private static final int DEFAULT_REPEAT_TIME = 3;
    /**
     * 15 s, applied separately to the connect and to the read.
     */
    private static final int TIMEOUT = 15 * 1000;

    //上报在后台线程中依次进行
    private static final ExecutorService NET_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        // Daemon threads, so a pending upload does not keep the process alive.
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ZDCrash-report");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected int repeatTime;//上报失败时的尝试次数
    protected Context context;
    /**
     * IdentityHashMap compares keys by reference, so two distinct String objects with the same
     * text are stored as separate entries.
     */
    protected IdentityHashMap<String, String> maptosign;

    public ReportTask() {
        this(DEFAULT_REPEAT_TIME);
    }

    public ReportTask(int repeatTime) {
        this.repeatTime = repeatTime;
        // ZDCrash's context is read once here, so a task made before ZDCrash.init holds null.
        this.context = ZDCrash.getInstance().getContext();
    }

    public abstract void doAction();

    public abstract void reportCrash(Context context, int repeatTime, IReportCallback callback);

    /**
     * 上报的公共参数（参与签名）
     */
    protected IdentityHashMap<String, String> generateSignMap(Context context, CrashMsgBean msgBean) {
        // Each key is a distinct literal and appears once. time is in Unix seconds, e.g. 12345678
        // ms becomes 12345. appversion is empty when the package lookup fails.
        IdentityHashMap<String, String> result = new IdentityHashMap<>();
        result.put("packagename", context.getPackageName());
        result.put("appversion", getVersionName(context));
        result.put("crashversion", Contancts.CRASH_VERSION);
        result.put("model", msgBean.getModel());
        result.put("brand", msgBean.getBrand());
        result.put("osversion", msgBean.getOsVersion());
        result.put("abi", msgBean.getAbi());
        result.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return result;
    }

    /**
     * 签名：参数按名称排序后拼成 k1=v1&k2=v2...，取其MD5
     */
    public String getSign(IdentityHashMap<String, String> map) {
        List<String> keys = new ArrayList<>();
        for (String key : map.keySet()) {
            keys.add(key);
        }
        // Keys sort in natural String order, by UTF-16 code unit, so uppercase letters come before
        // lowercase ones.
        Collections.sort(keys);
        // Values are read back through a HashMap keyed by text, so if the identity map holds two
        // keys with equal text, the value iterated last is used for both.
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            String value = values.get(key);
            // A null value is signed as empty, e.g. {time=12, abi=null} gives abi=&time=12 before
            // hashing.
            builder.append(key).append('=').append(value == null ? "" : value);
        }
        return md5(builder.toString());
    }

    /**
     * 在后台提交到崩溃上报接口，成功回调 onSuccess，失败回调 onError(剩余次数)
     */
    protected void doNet(IdentityHashMap<String, String> map, Context context, final int repeatTime, final IReportCallback callback) {
        final ParamsBean paramsBean = new ParamsBean();
        paramsBean.setUrl(CRASH_URL);
        // The params are copied and encoded now, so later changes to map do not reach this upload.
        paramsBean.setParams(new HashMap<>(map));
        paramsBean.setmParameters(encodeParams(map));
        paramsBean.setIsCrashCallback(null != callback);
        // Connectivity is read before queuing. If it was none, the post is skipped and counts as a
        // failure, while unknown still posts.
        paramsBean.setConnectType(getConnectType(context));
        NET_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = !"none".equals(paramsBean.getConnectType()) && post(paramsBean);
                if (!paramsBean.isCrashCallback()) {
                    return;
                }
                if (success) {
                    callback.onSuccess();
                } else {
                    // onError gets the repeatTime passed to doNet unchanged, so any countdown is
                    // up to the caller; both callbacks run on the executor thread.
                    callback.onError(repeatTime);
                }
            }
        });
    }

    private static boolean post(ParamsBean paramsBean) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(paramsBean.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            byte[] body = paramsBean.getmParameters().getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends Content-Length up front instead of buffering the body
            // inside the connection.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(Logger.TAG, "crash report answered " + code);
                return false;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    answer.write(buffer, 0, n);
                }
            }
            String text = answer.toString("utf-8");
            Log.d(Logger.TAG, "crash report answer: " + text);
            // A body that is not a JSON object throws and is caught as a failure, and a missing
            // ret reads as 0.
            return new JSONObject(text).optInt("ret") == 1;
        } catch (Exception e) {
            Log.w(Logger.TAG, "crash report failed: " + e);
            return false;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Order follows the identity map's iteration, not the sorted order used by getSign. A null
     * value gives key= with nothing after it, and if encoding fails the part built so far is
     * returned.
     */
    private static String encodeParams(IdentityHashMap<String, String> map) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=');
                if (null != entry.getValue()) {
                    builder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                }
            }
        } catch (IOException e) {
            Log.e(Logger.TAG, "encode params failed", e);
        }
        return builder.toString();
    }

    /**
     * Returns unknown when there is no context or service, none when offline, wifi on Wi-Fi, and
     * otherwise the network's subtype name.
     */
    private static String getConnectType(Context context) {
        ConnectivityManager manager = null == context ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            return "unknown";
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (null == info || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }

    private static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Lowercase hex, two digits per byte. Masking with 0xff makes negative bytes print correctly,
     * e.g. -1 becomes ff.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Implemented by the caller of doNet, and called only when one was passed in.
     */
    public interface IReportCallback {
        void onError(int repeatTime);

        void onSuccess();
    }
}

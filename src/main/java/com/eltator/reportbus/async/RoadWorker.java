/*
 * Runs the report bus on its own Looper thread. Each incoming message, from any thread, is copied
 * and handed to handleMessage, which queues reports, decides when to flush them, and keeps a
 * heartbeat going between ONLINE and OFFLINE. Queued reports stay in waiting until a flush groups
 * them by user and posts each group to the trace URL, while heartbeats post to the heart URL.
 * Server answers are passed to ReportBus's observer on the main thread. start() must be called
 * before deliverMessage, and the queue, common params and heart are touched only from this thread,
 * so they need no locking.
 */
package com.eltator.reportbus.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.eltator.reportbus.ActionParam;
import com.eltator.reportbus.BusDriver;
import com.eltator.reportbus.ReportBus;
import com.eltator.reportbus.pojo.Heart;
import com.eltator.reportbus.pojo.Report;
import com.eltator.reportbus.util.Logger;
import com.eltator.reportbus.util.MilitaryBox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * works the bus's messages on its own thread: keeps the reports in memory until they are due,
 * uploads them, and beats the heart while online
 */
public class RoadWorker extends HandlerThread implements Handler.Callback {

    // messages from Conductor
    public static final int ACTION = 256;
    /**
     * Like ACTION, but the report is only queued and goes out with the next full flush.
     */
    public static final int INTERVAL_ACTION = 257;
    public static final int ONLINE = 260;
    public static final int OFFLINE = 261;
    // own timers
    private static final int MEMORY_CACHE_TIMEOUT = 258;
    /**
     * Fires every getInternalTime ms from onLooperPrepared onward and flushes every waiting
     * report, interval ones included.
     */
    private static final int INTERNAL_TIMER = 259;
    /**
     * Re-armed by beat every getSessionTime ms while a heart exists and sessions are not skipped.
     */
    private static final int HEART_BEAT = 262;

    private static final String PLATFORM = "android";
    /**
     * Milliseconds, used for both the connect timeout and the read timeout of each POST.
     */
    private static final int TIMEOUT = 10000;

    private final BusDriver driver;
    /**
     * Used to hand server answers to the observer on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards the lazy creation of handler, since deliverMessage may run on any thread.
     */
    private final Object lock = new Object();
    private Handler handler;

    /**
     * reports waiting for upload, oldest first (worker thread only)
     */
    private final LinkedList<Report> waiting = new LinkedList<>();
    /**
     * the game params of the latest message, sent with each upload
     */
    private HashMap<String, String> commonParams = new HashMap<>();
    /**
     * Params of the latest ONLINE message; each beat sends a copy of them plus the heart fields.
     */
    private HashMap<String, String> heartParams;
    /**
     * Non-null from the first ONLINE until OFFLINE, and keeps one token and start time for that
     * span.
     */
    private Heart heart;
    /**
     * Pre-incremented for each queued report, so ids start at 1.
     */
    private int reportId;

    public RoadWorker(BusDriver driver) {
        super("ReportBus-RoadWorker");
        this.driver = driver;
    }

    /**
     * Runs on this thread once the Looper exists; the INTERNAL_TIMER started here re-arms itself
     * in handleMessage, so it repeats for the life of the thread.
     */
    @Override
    protected void onLooperPrepared() {
        Handler h = getHandler();
        if (h != null) {
            h.sendEmptyMessageDelayed(INTERNAL_TIMER, driver.getInternalTime());
        }
    }

    /**
     * getLooper returns null before start() and otherwise blocks until the Looper is ready, so the
     * first caller after start gets a handler bound to this thread, with this object as its
     * callback.
     */
    private Handler getHandler() {
        synchronized (lock) {
            if (handler == null) {
                Looper looper = getLooper();
                if (looper == null) {
                    return null;
                }
                handler = new Handler(looper, this);
            }
            return handler;
        }
    }

    public void deliverMessage(int what, HashMap<String, String> params) {
        Handler h = getHandler();
        if (h == null) {
            Logger.e("RoadWorker is not started");
            return;
        }
        // The params are copied because onAction removes keys from the map and keeps the rest.
        // Null stays null, and onAction and onLine ignore it.
        h.obtainMessage(what, params == null ? null : new HashMap<>(params)).sendToTarget();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        // Timer messages carry no obj, so params is null for them.
        HashMap<String, String> params = (HashMap<String, String>) msg.obj;
        switch (msg.what) {
            case ACTION:
                onAction(params, true);
                break;
            case INTERVAL_ACTION:
                onAction(params, false);
                break;
            case MEMORY_CACHE_TIMEOUT:
                upload(false);
                break;
            case INTERNAL_TIMER:
                upload(true);
                // Re-armed after the flush, so the next interval is measured from the moment this
                // synchronous upload finished.
                handler.sendEmptyMessageDelayed(INTERNAL_TIMER, driver.getInternalTime());
                break;
            case ONLINE:
                onLine(params);
                break;
            case HEART_BEAT:
                // With sessions skipped, no beat is sent and nothing re-arms HEART_BEAT, so the
                // chain stops until the next ONLINE.
                if (!driver.skipSession()) {
                    beat();
                }
                break;
            case OFFLINE:
                handler.removeMessages(HEART_BEAT);
                // Dropping heart makes the next ONLINE start a fresh token and start time; the
                // full flush then sends everything still queued.
                heart = null;
                upload(true);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Moves the per-report keys out of params into a Report, and the keys left over become
     * commonParams, which every later upload uses, also for reports queued earlier. A missing or
     * unparsable action time becomes the current time through parseLong.
     */
    private void onAction(HashMap<String, String> params, boolean rightNow) {
        if (params == null) {
            return;
        }
        Report report = new Report(++reportId,
                params.remove(ActionParam.Key.DATA_USER_ID),
                params.remove(ActionParam.Key.DATA_USER_NAME),
                params.remove(ActionParam.Key.TRACE),
                params.remove(ActionParam.Key.CATEGORY),
                parseLong(params.remove(ActionParam.Key.ACTION_TIME)),
                params.remove(ActionParam.Key.EXT),
                rightNow);
        commonParams = params;
        waiting.add(report);
        if (!rightNow) {
            // interval action: goes with the next timed upload
            return;
        }
        // Chooses how to flush an action report. With skipMemoryCache, actions go at once.
        // Reaching getOverloadNumbers, counted over interval reports too, sends everything.
        // Otherwise the report waits for the memory cache timeout. Example with overload 5: four
        // waiting reports plus this one make 5, so upload(true) also sends the interval reports.
        if (driver.skipMemoryCache()) {
            upload(false);
        } else if (waiting.size() >= driver.getOverloadNumbers()) {
            upload(true);
        } else if (!handler.hasMessages(MEMORY_CACHE_TIMEOUT)) {
            // Armed only when none is pending, so the first action in a quiet spell sets the
            // deadline and later ones don't push it back.
            handler.sendEmptyMessageDelayed(MEMORY_CACHE_TIMEOUT, driver.getMemoryCacheTime());
        }
    }

    /**
     * uploads what waits: all reports, or only the actions
     */
    private void upload(boolean all) {
        // The first pass moves the due reports out of waiting and keeps their order; when all is
        // false, interval reports stay queued.
        List<Report> due = new ArrayList<>();
        Iterator<Report> ite = waiting.iterator();
        while (ite.hasNext()) {
            Report report = ite.next();
            if (all || report.isRightNow()) {
                due.add(report);
                ite.remove();
            }
        }
        while (!due.isEmpty()) {
            // one upload: the same user's reports, at most uploadNumbers
            Report first = due.get(0);
            List<Report> batch = new ArrayList<>();
            Iterator<Report> dueIte = due.iterator();
            // Scans all of due and takes matching reports until the batch is full. Example with
            // uploadNumbers 2 and due [A1, B1, A2, A3]: the batches are [A1, A2], then [B1], then
            // [A3].
            while (dueIte.hasNext() && batch.size() < driver.getUploadNumbers()) {
                Report report = dueIte.next();
                if (same(first.getUserId(), report.getUserId())
                        && same(first.getUserName(), report.getUserName())) {
                    batch.add(report);
                    dueIte.remove();
                }
            }
            if (!sendReports(batch)) {
                // keep them for the next upload
                batch.addAll(due);
                // The failed batch and all untried due reports go back to the front of waiting,
                // ahead of newer ones, and no further batch is tried in this pass; batches already
                // sent stay sent.
                waiting.addAll(0, batch);
                break;
            }
        }
        boolean actionWaits = false;
        for (Report report : waiting) {
            actionWaits |= report.isRightNow();
        }
        // The memory cache timeout is cancelled only when no action report is left, so after a
        // failed send a pending timeout stays armed.
        if (!actionWaits) {
            handler.removeMessages(MEMORY_CACHE_TIMEOUT);
        }
    }

    /**
     * Serialises each report into a JSON array and posts it under DES_DATA, together with a copy
     * of commonParams. The URL takes the first report's user id and name, which hold for the whole
     * batch because upload groups reports by user. Returns false on a JSON error or a failed post
     * and leaves requeuing to upload.
     */
    private boolean sendReports(List<Report> reports) {
        JSONArray array = new JSONArray();
        try {
            for (Report report : reports) {
                JSONObject json = new JSONObject();
                json.put(ActionParam.Key.USER_ID, report.getUserId());
                json.put(ActionParam.Key.USER_NAME, report.getUserName());
                json.put(ActionParam.Key.TRACE, report.getTrace());
                json.put(ActionParam.Key.CATEGORY, report.getClickId());
                json.put(ActionParam.Key.ACTION_TIME, report.getClickTime());
                json.put(ActionParam.Key.EXT, report.getAdditionalParameters());
                array.put(json);
            }
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
        HashMap<String, String> params = new HashMap<>(commonParams);
        params.put(ActionParam.Key.DES_DATA, array.toString());
        Report first = reports.get(0);
        final String answer = post(driver.getUrlConfig().getTraceUrl(), first.getUserId(),
                first.getUserName(), params);
        if (answer == null) {
            return false;
        }
        // The answer is passed on only when the post succeeded, and the observer runs later on the
        // main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReportBus.getBusObserver().onDataArrived(answer);
            }
        });
        return true;
    }

    private void onLine(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        heartParams = params;
        // A repeated ONLINE keeps the existing heart and updates only heartParams. The token is an
        // MD5 of the user id, user name and System.nanoTime, joined with underscores.
        if (heart == null) {
            heart = new Heart();
            heart.setStartTime(ActionParam.Value.getCurrentTime());
            heart.setHeartToken(MilitaryBox.getMD5String(params.get(ActionParam.Key.DATA_USER_ID)
                    + "_" + params.get(ActionParam.Key.DATA_USER_NAME) + "_" + System.nanoTime()));
        }
        // Any pending beat is removed before beating now, so at most one HEART_BEAT is ever
        // scheduled.
        handler.removeMessages(HEART_BEAT);
        beat();
    }

    private void beat() {
        if (heart == null) {
            return;
        }
        // Shifts the previous beat time into heartTimeLast before stamping the new one. heartSec
        // is the session interval in whole seconds, e.g. 30000 ms gives 30 and 1500 ms gives 1.
        heart.setHeartTimeLast(heart.getHeartime());
        heart.setHeartTime(ActionParam.Value.getCurrentTime());
        heart.setHeartSec(driver.getSessionTime() / 1000);
        HashMap<String, String> params = new HashMap<>(heartParams);
        params.put(ActionParam.Key.HEART_TOKEN, heart.geHeartToken());
        params.put(ActionParam.Key.HEART_INTERVAL_TIME, String.valueOf(heart.getHeartSec()));
        params.put(ActionParam.Key.HEART_TIME, String.valueOf(heart.getHeartime()));
        params.put(ActionParam.Key.HEART_START_TIME, String.valueOf(heart.getStartTime()));
        final String answer = post(driver.getUrlConfig().getHeartUrl(),
                params.get(ActionParam.Key.DATA_USER_ID), params.get(ActionParam.Key.DATA_USER_NAME), params);
        if (answer != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ReportBus.getBusObserver().onHeartArrived(answer);
                }
            });
        }
        // The next beat is scheduled even when this post failed, so a failed beat is not retried
        // early.
        if (!driver.skipSession()) {
            handler.sendEmptyMessageDelayed(HEART_BEAT, driver.getSessionTime());
        }
    }

    /**
     * @return the server's answer, null when the upload failed
     */
    private String post(String urlFormat, String userId, String userName, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // urlFormat gets three values in order: the encoded user id, the encoded user name and
            // PLATFORM.
            String url = String.format(urlFormat, encode(userId), encode(userName), PLATFORM);
            byte[] body = MilitaryBox.getParams(params).getBytes("utf-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            // Any status other than 200 counts as failure, and the body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.e("upload failed: " + code + " " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                answer.write(buffer, 0, len);
            }
            in.close();
            Logger.d("answer: " + answer.toString("utf-8"));
            return answer.toString("utf-8");
        } catch (Exception e) {
            Logger.w("upload failed", e);
            return null;
        } finally {
            // The connection is disconnected on every path, failures included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String value) throws Exception {
        // A null value fills its URL slot with an empty string instead of the text null.
        return value == null ? "" : URLEncoder.encode(value, "utf-8");
    }

    private static long parseLong(String value) {
        try {
            // Long.parseLong throws on null and on non-numeric text, and both fall back to the
            // current time.
            return Long.parseLong(value);
        } catch (Exception e) {
            return ActionParam.Value.getCurrentTime();
        }
    }

    /**
     * Null-aware equality: two nulls match, but a null and a non-null do not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

/*
 * Reports one native crash tombstone found at logPath. It reads previously saved device details
 * from a local file, parses the tombstone, and builds a signed parameter map that doNet sends. The
 * map lives in the inherited maptosign field, so reportCrash must run before doNet, and doAction
 * sends nothing while that field is null. On failure the callback rebuilds the map and resends
 * until the retry count runs out, and on success it deletes the tombstone file.
 */
package com.renreria.crash.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renreria.crash.Logger;
import com.renreria.crash.ZDCrash;
import com.renreria.crash.model.CrashMsgBean;
import com.renreria.crash.util.FileIODriver;
import com.renreria.crash.util.FileIOUtils;
import com.renreria.crash.util.JsonUtils;

import java.net.URLEncoder;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

import xcrash.TombstoneManager;
import xcrash.TombstoneParser;

/**
 * 处理xCash的native崩溃
 */
public class XReportTask extends ReportTask {

    private String logPath;

    public XReportTask(int repeatTime, String logPath) {
        super(repeatTime);
        this.logPath = logPath;
    }

    /**
     * Leaves the retry count to ReportTask's no-argument constructor.
     */
    public XReportTask(String logPath) {
        this.logPath = logPath;
    }

    @Override
    public void doAction() {

        // Nothing is reported until ZDCrash has a context.
        if (null != ZDCrash.getInstance().getContext()) {
            reportCrash(ZDCrash.getInstance().getContext(), repeatTime, reportCallback);
            if (null == maptosign) {
                return;
            }
            doNet(maptosign, context, repeatTime, reportCallback);
        }
    }

    @Override
    protected IdentityHashMap<String, String> generateSignMap(Context context, CrashMsgBean msgBean) {
        IdentityHashMap<String, String> result = super.generateSignMap(context, msgBean);
        // Added before getSign runs in reportCrash, so exceptiontype is part of the signed fields.
        result.put("exceptiontype", "2");
        return result;
    }

    @Override
    public void reportCrash(Context context, int repeatTime, IReportCallback callback) {
        FileIODriver mFileIODriver = new FileIODriver.Builder().setFileName("crashhardwaremsg.ini").build();
        String hardwareMsg = FileIOUtils.getInstance().read(context, mFileIODriver);
        CrashMsgBean msgBean = (CrashMsgBean) JsonUtils.fromJson(hardwareMsg, CrashMsgBean.class);
        // When the saved details do not yield a bean, this returns before touching maptosign, so
        // it keeps whatever value it had.
        if (null == msgBean) {
            return;
        }
        try {
            Map<String, String> crashMap = TombstoneParser.parse(logPath, null);
            JSONObject jsonObject = new JSONObject(crashMap);
            String backtrace = jsonObject.optString("backtrace");
            String thread = jsonObject.optString("stack");
            String abortMessage = jsonObject.optString("Abort message");
            // A tombstone with no backtrace is not reported; optString gives "" for missing keys,
            // so thread is never null below.
            if (TextUtils.isEmpty(backtrace)) {
                return;
            }
            // Caps the stack text, e.g. a 5000-character stack becomes its first 2000 characters,
            // a newline and six dots.
            if (thread.length() > 2000) {
                thread = thread.substring(0, 2000) + "\n......";
            }

            String content = thread + "\n\n\n\n" + backtrace;
            content = URLEncoder.encode(content, "utf-8");
            String encodeaAbortMessage = URLEncoder.encode(abortMessage, "utf-8");
            maptosign = generateSignMap(context, msgBean);
            // The signature covers only the fields present at this point; everything put after it
            // is sent unsigned.
            String sign = getSign(maptosign);
            maptosign.put("sign", sign);
            maptosign.put("exceptionname", encodeaAbortMessage);
            maptosign.put("explain", encodeaAbortMessage);
            maptosign.put("stack", msgBean.getStack());
            maptosign.put("content", content);
            maptosign.put("thread", msgBean.getThreadName());
            maptosign.put("platform_id", ZDCrash.getInstance().getPlatform() + "");
            maptosign.put("memoryavailable", msgBean.getMemoryAvailable());
            maptosign.put("storageavailable", msgBean.getStorageAvailable());
            maptosign.put("sdavailable", msgBean.getSdAvailable());
            Log.d(Logger.TAG, maptosign.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onError decrements its own copy of the count: called with 3 it resends with 2, and called
     * with 1 it drops to 0 and stops.
     */
    ReportTask.IReportCallback reportCallback = new IReportCallback() {
        @Override
        public void onError(int repeatTime) {
            repeatTime--;
            if (repeatTime == 0) {
                return;
            }
            // Rebuilds maptosign before each resend, because reportCrash assigns a fresh map.
            reportCrash(ZDCrash.getInstance().getContext(), repeatTime, this);
            doNet(maptosign, context, repeatTime, this);
        }

        @Override
        public void onSuccess() {
            // Only a successful send deletes the tombstone; failed attempts leave it on disk.
            TombstoneManager.deleteTombstone(logPath);
        }
    };
}

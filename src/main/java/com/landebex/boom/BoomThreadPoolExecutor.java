/*
 * Thread pool for event uploads that, once a rule is set, replaces an upload task with one that
 * only logs when the event's stack entries match the rule's exclude list.
 */
package com.landebex.boom;

import android.text.TextUtils;

import com.eltator.reportbus.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoomThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Rule from the check reply; while it is null, submit passes every task through unchanged.
     */
    private JSONObject rule;


    public BoomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public BoomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public BoomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public BoomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }


    /**
     * 检查是否继续上传
     *
     * @param boomEvent
     * @return
     */
    private boolean check(BoomEvent boomEvent) {
        // Returns true when any stack entry contains any non-empty exclude string; for example
        // exclude ["Foo"] matches the entry "a.Foo.run(Foo.java:3)". A missing exclude list or
        // empty stacks means the upload goes ahead.
        JSONArray excludes = rule.optJSONArray("exclude");
        JSONArray stacks = boomEvent.getStacks();
        if (excludes == null || excludes.length() <= 0 || stacks == null || stacks.length() <= 0) {
            return false;
        }
        for (int i = 0; i < stacks.length(); i++) {
            for (int j = 0; j < excludes.length(); j++) {
                String contain = excludes.optString(j);
                String temp = stacks.optString(i);
                if (!TextUtils.isEmpty(contain) && !TextUtils.isEmpty(temp)) {
                    if (temp.contains(contain)) {
                        Logger.i(contain + "," + temp);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setRule(JSONObject rule) {
        this.rule = rule;
    }

    @Override
    public Future<?> submit(Runnable task) {
        // Upload tasks are recognised by their superclass name, which matches the anonymous
        // BoomRunnable subclass built in performUpload; only this submit overload applies the
        // filter.
        String runnable = task.getClass().getSuperclass().getSimpleName();
        if (runnable.equals("BoomRunnable") && rule != null) {
            if (check(((BoomRunnable) task).getBoomEvent())) {
                // The replacement never calls back, so the event's upload state stays at uploading
                // and later endEvent calls return early.
                task = new Runnable() {
                    @Override
                    public void run() {
                        Logger.w("not need upload");
                    }
                };
            }
        }
        return super.submit(task);
    }
}

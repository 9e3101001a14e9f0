/*
 * Runnable that carries one BoomEvent, fixed at construction; subclasses supply run() and read the
 * event back through getBoomEvent.
 */
package com.landebex.boom;

/**
 * 上传事件的任务, BoomThreadPoolExecutor 按父类名识别并检查规则
 */
public abstract class BoomRunnable implements Runnable {

    private final BoomEvent boomEvent;

    public BoomRunnable(BoomEvent boomEvent) {
        this.boomEvent = boomEvent;
    }

    public BoomEvent getBoomEvent() {
        return boomEvent;
    }
}

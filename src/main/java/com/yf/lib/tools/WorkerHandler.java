/*
 * Creates and starts the HandlerThread itself, then builds the Handler on its looper, so every
 * message sent to this handler runs on that thread.
 */
package com.yf.lib.tools;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A Handler on a thread of its own; quit ends that thread.
 */
public class WorkerHandler extends Handler {
    private final HandlerThread thread;

    private WorkerHandler(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    public static WorkerHandler create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new WorkerHandler(thread);
    }

    public void quit() {
        // quitSafely runs the messages already due and drops those still delayed, unlike
        // ThreadHandler.quit.
        thread.quitSafely();
    }
}

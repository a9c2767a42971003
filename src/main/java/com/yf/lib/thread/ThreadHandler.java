/*
 * Wraps a HandlerThread and a Handler bound to its Looper; work queued with post or postDelayed
 * runs in order on that single thread, which starts in the constructor and lives until quit.
 */
package com.yf.lib.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread with a handler that runs posted work on it, one task at a time.
 */
public class ThreadHandler {
    private final HandlerThread thread;
    private final Handler handler;

    private ThreadHandler(String name) {
        thread = new HandlerThread(name);
        // Started before getLooper, which gives the looper only of a running thread.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static ThreadHandler create(String name) {
        return new ThreadHandler(name);
    }

    /**
     * Returns false when the task could not be queued, as after quit.
     */
    public boolean post(Runnable task) {
        return handler.post(task);
    }

    public boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }

    /**
     * Removes pending posts of this same Runnable instance; a task already running is not stopped.
     */
    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * Ends the thread; work still queued is dropped.
     */
    public void quit() {
        thread.quit();
    }
}

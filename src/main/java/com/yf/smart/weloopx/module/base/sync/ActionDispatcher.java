/*
 * startSync builds a SyncTask, and submit attaches the optional callback and calls run on the
 * calling thread. The connection check and the watch command are therefore issued before startSync
 * returns, and the results arrive later through the task's callbacks. syncData and dispatch pass a
 * null callback, which addCallback ignores.
 */
package com.yf.smart.weloopx.module.base.sync;

import com.yf.lib.log.Logger;

/**
 * The app's one dispatcher of watch actions: it starts sync tasks, each reporting to the callback
 * it was given.
 */
public class ActionDispatcher {
    /**
     * Created eagerly; the private constructor makes it the only instance.
     */
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    private ActionDispatcher() {
    }

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    /** Syncs the day with the watch, reporting to the callback; returns the task. */
    public SyncTask startSync(String date, SyncCallback callback) {
        SyncTask task = new SyncTask(date);
        // With the watch disconnected, the callback gets onResult with ERROR_NOT_CONNECTED inside
        // this call, before the task is returned.
        submit(task, callback);
        return task;
    }

    /** Fetches the day's data from the watch into the daily store, with no one to report to. */
    public void syncData(String date) {
        startSync(date, null);
    }

    /**
     * Submitting the same task again adds the callback again and runs it again; each run reports
     * to every callback added so far.
     */
    public void submit(SyncTask task, SyncCallback callback) {
        task.addCallback(callback);
        task.run();
    }

    /** Runs an action: a sync task is started like any other. */
    public void dispatch(Object action) {
        if (action instanceof SyncTask) {
            submit((SyncTask) action, null);
        } else {
            // Any other action is only logged.
            Logger.warn("ActionDispatcher", "unknown action " + action);
        }
    }
}

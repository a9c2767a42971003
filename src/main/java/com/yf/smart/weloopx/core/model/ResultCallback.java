/*
 * onError and onFailure each call the other through relay, and the relaying flag ends the loop. A
 * call to the base onFailure enters relay, which calls onError; if onError is not overridden it
 * enters relay again, sees the flag and returns. So an override of either name runs once per
 * event.
 */
package com.yf.smart.weloopx.core.model;

/**
 * Callback of a model call that yields a value. onResult is another name for onSuccess; onError
 * and onFailure are one event under two names, so a subclass overrides whichever it likes and
 * hears both. A caller that is no longer interested sets the cancel flag.
 */
public abstract class ResultCallback<T> {
    private volatile boolean canceled;
    private boolean relaying;

    public abstract void onSuccess(T result);

    public void onResult(T result) {
        onSuccess(result);
    }

    public void onStart() {
    }

    public void onError(int errCode, String message) {
        relay(errCode, message, false);
    }

    public void onFailure(int errCode, String message) {
        relay(errCode, message, true);
    }

    private synchronized void relay(int errCode, String message, boolean toError) {
        // A second entry, coming from the other name while forwarding, returns here and ends the
        // recursion.
        if (relaying) {
            return;
        }
        relaying = true;
        try {
            if (toError) {
                onError(errCode, message);
            } else {
                onFailure(errCode, message);
            }
        } finally {
            relaying = false;
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}

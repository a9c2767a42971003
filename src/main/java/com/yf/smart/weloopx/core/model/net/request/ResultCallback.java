/*
 * Callers must implement onSuccess and onFailure; onStarted and onLoading do nothing by default,
 * so only callers that override them get progress.
 */
package com.yf.smart.weloopx.core.model.net.request;

/**
 * Listener of one HTTP request: the parsed result, or the error code with its message.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(int errCode, String message);

    default void onStarted() {
    }

    default void onLoading(long total, long current, boolean isDownloading) {
    }
}

/*
 * SyncTask always passes RESULT_TYPE_DAILY as resultType and 0 as handler.
 */
package com.yf.smart.weloopx.module.base.sync;

/**
 * Follows a sync: its progress in percent and its end (error code 0 on success, see SyncTask).
 */
public interface SyncCallback {
    void onProgress(int resultType, int progress, int handler);

    void onResult(int resultType, int errorCode);
}

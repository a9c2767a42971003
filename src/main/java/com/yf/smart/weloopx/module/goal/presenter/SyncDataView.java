/*
 * View callbacks for sync results, progress, auto-sync start and sync requests.
 */
package com.yf.smart.weloopx.module.goal.presenter;

public interface SyncDataView {

    void onSyncResult(int resultType, int errorCode);
    void onSyncProgress(int resultType, int progress);
    void onAutoSyncStart();
    void onSyncRequested();
}

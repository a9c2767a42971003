/*
 * Callbacks through which the detail presenter delivers the loaded detail, error codes, progress
 * hiding, and share and save outcomes.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.module.sport.entity.SportDetailData;

public interface SportDetailView {
    void hideProgress();
    void showDetail(final SportDetailData sportDetail);
    void onDataHidden();
    void showError(int error);

    void onShareSuccess(int result);

    void onShareFailed(int result);

    void onImageSaved(int code);

    void onSnapshotReady();

}

package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.module.sport.entity.SportDetailData;

/**
 * Screen callbacks for SportDetailPresenter. Load results arrive through its main-looper handler.
 */
public interface SportDetailView {
    void onDataLoading();
    void showDetail(final SportDetailData sportDetail);
    void onDataHidden();
    void showError2(int error);

    void onShareSuccess(int error);

    void onShareFailed(int error);

    void onImageSaved(int code);

    void onSnapshotReady();

}

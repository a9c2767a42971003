/*
 * Callbacks EditAccountInfoPresenter makes on the account-info screen.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.graphics.Bitmap;

import java.io.File;

/** The account-info screen as EditAccountInfoPresenter reports to it. */
public interface EditAccountInfoView {

    void showToast(String message);

    void showLoading(String message);

    void hideLoading();

    /**
     * Receives a local image path, which the screen passes back to the presenter to become the
     * head picture.
     */
    void onImageSelected(String path);

    void showAvatar(Bitmap avatar);

    void onDailyGoalUpdated();

    void showThirdPartyInfo(String nickname, int sex);

    void onHeadImageLoaded(String url, File file);

    void onAvatarFileSaved(File file);
}

/*
 * Only showToast must be implemented. Every other method has an empty default, so a presenter can
 * call any of them on any view without checks.
 */
package com.yf.smart.weloopx.module.base.mvp;

/**
 * Base of the views that presenters report to: a toast, plus request callbacks that a view may
 * override and otherwise ignores.
 */
public interface BaseView {

    void showToast(String message);

    default void showMessage(String message) {
    }

    default void onLoading() {
    }

    default void onSendCodeSuccess(String code) {
    }

    default void onRequestSuccess(String result) {
    }

    default void onRequestError(String message) {
    }
}

/*
 * Gives subclasses shared helpers, none of them required. The loading dialog is one object per
 * activity, made on first show with the message set so far and reused afterwards, while
 * setLoadingMessage keeps message and dialog in step. Permission results go on to PermissionHelper
 * by request code only. checkLoginState answers asynchronously through a ResultCallback and acts
 * only on an explicit invalid answer.
 */
package com.yf.smart.weloopx.app;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.module.sport.widget.LoadingDialog;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.util.PermissionHelper;
import com.yf.smart.weloopx.util.ToastUtils;

/**
 * Base of the app's activities: toasts from any thread, the content-view setters, one loading
 * dialog, the error text for a server code, and permission results handed to PermissionHelper,
 * which reports them to this activity (override onPermissionResult to hear them).
 */
public class AppActivity extends AppCompatActivity implements PermissionHelper.PermissionResultListener {

    private LoadingDialog loadingDialog;
    /**
     * Kept so a dialog created later starts with the last message set.
     */
    private String loadingMessage = "";

    /**
     * Safe to call off the UI thread.
     */
    public void showToast(@StringRes int resId) {
        ToastUtils.show(this, resId);
    }

    public void showToast(String message) {
        ToastUtils.show(this, message);
    }

    /**
     * setLayoutId, setLayout and setContentLayout all just call setContentView, so any of them can
     * be used.
     */
    public void setLayoutId(@LayoutRes int layoutId) {
        setContentView(layoutId);
    }

    public void setLayout(@LayoutRes int layoutId) {
        setContentView(layoutId);
    }

    public void setContentLayout(@LayoutRes int layoutId) {
        setContentView(layoutId);
    }

    /**
     * The message of the loading dialog, also when it is already shown.
     */
    public void setLoadingMessage(String message) {
        loadingMessage = message;
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    public void showLoadingDialog() {
        // Showing a dialog for a finishing activity risks a window error, so nothing is created or
        // shown then.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, loadingMessage);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Checks isShowing so calling it twice, or before any show, does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public String getErrorMessage(int code, String msg) {
        return NetworkUtils.getErrorMessage(this, code, msg);
    }

    /**
     * Asks the server whether the stored token is still valid. A token it calls invalid ("N"),
     * like one it refuses (1019, 1032, handled by the net layer), takes the token-invalid path:
     * the user is cleared and the login screen opens.
     */
    public void checkLoginState() {
        UserModel.getInstance().checkAccessToken(new ResultCallback<CheckAccessTokenResult>() {
            @Override
            public void onSuccess(CheckAccessTokenResult result) {
                ApiUrls.TokenListener listener = ApiUrls.getInstance().getCallback();
                // Only an explicit "N" acts; a null result, any other value or an unset listener
                // leaves the session as it is.
                if (result != null && "N".equals(result.getTokenIsValid()) && listener != null) {
                    listener.onTokenInvalid();
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                // Failures are only logged; nothing is cleared here.
                Logger.e("AppActivity", "checkLoginState, code = " + errCode + " " + message);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and this activity are handed on; the permission names and grant
        // results are not.
        PermissionHelper.dispatchPermissionResult(requestCode, this);
    }

    @Override
    protected void onDestroy() {
        // Closed before the window goes, so a later dismissLoadingDialog finds nothing to close.
        dismissLoadingDialog();
        super.onDestroy();
    }
}

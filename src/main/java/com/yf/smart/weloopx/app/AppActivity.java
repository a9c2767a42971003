package com.yf.smart.weloopx.app;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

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
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, loadingMessage);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public String getErrorMessage(int code, String msg) {
        return NetworkUtils.getErrorMessage(this, code, msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.dispatchPermissionResult(requestCode, this);
    }

    @Override
    protected void onDestroy() {
        // Closed before the window goes, so a later dismissLoadingDialog finds nothing to close.
        dismissLoadingDialog();
        super.onDestroy();
    }
}

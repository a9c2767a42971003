/*
 * Base for the app's fragments, adding lifecycle workarounds and UI helpers. Two reflective hooks
 * run on the platform Fragment: onDetach drops the private child FragmentManager, and
 * onSaveInstanceState resets the manager's saved-state flag; both swallow any reflection failure.
 * The toast and string helpers check that the fragment is attached and its activity is alive, and
 * they route UI work to the main thread through runIfActive. Permission results are handed to
 * PermissionHelper, callback hosts are found on the parent fragment or the activity, and network
 * availability is read from the system connectivity service.
 */
package com.yf.smart.weloopx.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.util.PermissionHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 基础Fragment
 */

public class BaseFragment extends Fragment implements PermissionHelper.PermissionResultListener {

    private static final String TAG = "BaseFragment";
    /**
     * Resolved once in the static block. It stays null when the platform Fragment has no such
     * field, and onDetach then skips the reset.
     */
    private static final Field childFragmentManagerField;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    protected Handler handler = new Handler();

    static {
        Field f = null;

        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, "Error getting mChildFragmentManager field");
        }

        childFragmentManagerField = f;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 通过反射清空子 FragmentManager
        if (childFragmentManagerField != null) {
            try {
                // With the field null, the platform builds a new child manager the next time one
                // is requested, instead of reusing the one tied to the activity just left.
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Logger.e(TAG, "Error setting mChildFragmentManager field");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the saved flag right after saving lets later fragment transactions run without
        // the state-loss IllegalStateException.
        noteStateNotSaved();
    }

    private void noteStateNotSaved() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        // 通过反射调用 noteStateNotSaved，重置状态已保存标记
        try {
            // getMethod finds only public methods, and any failure here is logged and ignored,
            // leaving the flag as it was.
            Method method = fm.getClass().getMethod("noteStateNotSaved", new Class[0]);
            method.invoke(fm);
        } catch (Throwable e) {
            Logger.log(TAG, e);
        }
    }


    /**
     * 显示toast
     *
     * @param resId
     */
    protected void showToastById(@StringRes final int resId) {
        if (!isAdded()) {
            return;
        }
        // The string is resolved inside the runnable, on the UI thread, and falls back to empty
        // text if the resource cannot be read.
        runIfActive(new Runnable() {
            @Override
            public void run() {
                String msg = BaseFragment.this.getStringSafe(resId);

                // The application context keeps the toast from holding the activity;
                // Gravity.CENTER with zero offsets places it mid-screen.
                Toast toast = Toast.makeText(BaseFragment.this.getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    /**
     * getString throws when the fragment is not attached to an activity; any Throwable here yields
     * an empty string instead.
     */
    protected final String getStringSafe(@StringRes int id) {
        try {
            return getString(id);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Same fallback as getStringSafe, for format strings: any failure, including bad format
     * arguments, returns an empty string.
     */
    protected final String formatStringSafe(@StringRes int id, Object... args) {
        try {
            return getString(id, args);
        } catch (Throwable e) {
            return "";
        }
    }

    public void showToast(final String message) {
        if (!isAdded()) {
            return;
        }
        runIfActive(() ->
                Toast.makeText(BaseFragment.this.getActivity().getApplication(), message, Toast.LENGTH_SHORT)
                        .show());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and this fragment as listener are passed on; the permissions and
        // grant arrays are not forwarded.
        PermissionHelper.dispatchPermissionResult(requestCode, this);
    }

    /**
     * 当UI Active时执行操作
     * UI Active定义：
     * 1、fragment已添加到对应Activity上（isAdded）
     * 2、fragment对应的activity存活
     *
     * @param action 要执行的操作
     */
    protected void runIfActive(Runnable action) {
        if (!isAdded()) {
            return;
        }
        Activity activity = getActivity();
        // runOnUiThread runs the action at once when already on the main thread and posts it
        // otherwise. A null action or a destroyed activity means nothing runs.
        if (activity != null && !activity.isDestroyed() && action != null) {
            activity.runOnUiThread(action);
        }
    }


    /**
     * 获取回调对象
     *
     * @param <T>
     * @return 回调对象
     */
    protected <T> T getCallbackHost() {
        // T is erased, so these casts are unchecked, and a host of the wrong type shows up as a
        // ClassCastException where the caller uses the result. The parent fragment wins over the
        // activity, and null comes back when neither exists.
        T fragmentCallback = null;
        try {
            fragmentCallback = (T) getParentFragment();
        } catch (ClassCastException e) {
            Logger.warn(TAG, "getInterface, getParentFragment ClassCastException : " + e);
        }

        //Parent fragment优先
        if (fragmentCallback != null) {
            return fragmentCallback;
        }

        try {
            fragmentCallback = (T) getActivity();
        } catch (ClassCastException e) {
            Logger.warn(TAG, "getInterface, getActivity ClassCastException : " + e);
        }
        return fragmentCallback;
    }


    /**
     * 权限改变时回调
     *
     * @param requestCode     请求码
     * @param permissionState 权限状态
     */
    @Override
    public void onPermissionChanged(int requestCode, int permissionState) {

    }

    public boolean isNetworkAvailable() {
        // Uses the DeviceManager context rather than the fragment's, so it works while the
        // fragment is detached. It returns true only when an active network exists and reports
        // itself available.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                DeviceManager.getInstance().getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return false;
        } else {
            return true;
        }
    }
}

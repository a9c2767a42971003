/*
 * Bridges an xUtils string callback to a typed ResultCallback. onSuccess parses the body with the
 * shared Gson into resultClass. Result codes 0 and -1 go to onSuccess, and any other code goes to
 * onFailure with the server message; a null parse or a JSON syntax error becomes code 90002 with
 * the raw body. Transport errors and cancellations become code 1001 with the exception message.
 * All failures pass through dispatchError, which sends codes 1019 and 1032 to the token listener
 * held by ApiUrls when one is registered.
 */
package com.yf.smart.weloopx.core.model.net.request;

import android.support.annotation.NonNull;

import com.google.gson.JsonSyntaxException;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.utils.GsonProvider;

import org.xutils.common.Callback;

public class JsonRequestCallback<T extends ServerResult> implements Callback.ProgressCallback<String> {
    private ResultCallback<T> listener;
    private Class<T> resultClass;

    public JsonRequestCallback(@NonNull Class<T> resultClass, @NonNull ResultCallback<T> listener) {
        this.resultClass = resultClass;
        this.listener = listener;
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        if (listener != null) {
            listener.onLoading(total, current, isDownloading);
        }
    }

    @Override
    public void onSuccess(String responseInfo) {
        Logger.info("JsonRequestCallBack", " responseInfo=" + responseInfo);

        try {
            ServerResult result = GsonProvider.getGson().fromJson(responseInfo, resultClass);
            if (result == null) {
                dispatchError(90002, responseInfo);
                return;
            }

            // For example, result 0 or -1 reaches listener.onSuccess, while result 5 with message
            // "x" reaches listener.onFailure(5, "x").
            if (result.getResult() != -1) {
                if (result.getResult() == 0) {
                    // The cast holds because fromJson returned an instance of resultClass.
                    dispatchResult((T) result);
                    return;
                } else {
                    dispatchError(result.getResult(), result.getMessage());
                    return;
                }
            } else {
                dispatchResult((T) result);
                return;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            dispatchError(90002, responseInfo);
        }
    }


    private void dispatchResult(T result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        dispatchError(1001, ex.getMessage());

    }

    private void dispatchError(int errCode, String message) {
        Logger.info("JsonRequestCallBack", " errCode=" + errCode + ":message=" + message);

        // For these codes the token listener replaces the caller's onFailure, so the caller gets
        // no callback at all.
        if ((errCode == 1019 || errCode == 1032) && ApiUrls.getInstance().getCallback() != null) {//token过期
            ApiUrls.getInstance().getCallback().onTokenInvalid();
        } else {
            if (listener != null) {
                listener.onFailure(errCode, message);
            }
        }

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        onError(cex, true);
    }

    @Override
    public void onFinished() {
    }
}

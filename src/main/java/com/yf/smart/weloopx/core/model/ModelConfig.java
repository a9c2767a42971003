package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.storage.cache.CacheManager;

public class ModelConfig {

    public static ModelConfig getInstance() {
        return Holder.instance;
    }

    /**
     * Points ApiUrls at the server and the backup server, then initialises the cache. Returns this so calls
     * can chain. The URL is logged at error level.
     */
    public ModelConfig setup(Context context, String serverUrl, String backupUrl) {
        Logger.error("ModelConfig", "url=" + serverUrl);
        ApiUrls.getInstance().setServerUrls(serverUrl, backupUrl);
        CacheManager.getInstance().init(context);
        return this;
    }

    /**
     * Replaces the TokenListener held by the shared ApiUrls instance.
     */
    public void setNetListener(ApiUrls.TokenListener callback) {
        ApiUrls.getInstance().setCallback(callback);
    }

    private static class Holder {
        static final ModelConfig instance = new ModelConfig();
    }
}

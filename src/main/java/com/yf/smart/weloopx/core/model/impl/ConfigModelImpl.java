/*
 * Keeps settings in two places. User preferences go through AccountDao, while tuning values and
 * feature switches come from a JSON dynamic config file. init seeds a default config, copies a
 * bundled default file into app storage if it is absent, then either reparses the local file or
 * downloads a new one, depending on when the last download succeeded. Parsing runs on an
 * AsyncTask, and the result replaces the shared config on the main thread. The getters dereference
 * config and dao, so they must not run before init.
 */
package com.yf.smart.weloopx.core.model.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.config.SportConfig;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.model.entity.DynamicConfigEntity;
import com.yf.smart.weloopx.core.model.net.ConfigApi;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao.app.AccountDao;
import com.yf.smart.weloopx.core.utils.PhoneUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfigModelImpl extends ConfigModel {

    /**
     * Volatile because onPostExecute replaces it while getters may read it on other threads; it is
     * never null after init, since a failed parse keeps the old value.
     */
    private volatile DynamicConfigEntity config;
    /**
     * Read from preferences in init; when true, the refresh cycle drops from 60 to 3 minutes.
     */
    private boolean alphaServer = false;

    @Override
    public int getRidingConnInterval() {
        // Each dynamic config entry holds per-platform values; this getter and the other config
        // getters use only the Android one.
        return config.getRidingConnInterval().getAndroid();
    }

    @Override
    public int getRidingConnTimeout() {
        return config.getRidingConnTimeout().getAndroid();
    }

    @Override
    public int getRidingCalcSpeedLocationCount() {
        return config.getRidingCalcSpeedLoctionCount().getAndroid();
    }

    @Override
    public int getRidingNoLocationTimeout() {
        return config.getRidingNoLocationTimeout().getAndroid();
    }

    private static String configFilePath;
    Context context;
    private AccountDao dao;

    /**
     * 从assets复制默认配置文件，再按更新间隔读取本地配置或请求网络配置
     */
    @Override
    public void init(Context context) {
        // Order matters: the asset copy and the DAO both need context, and config gets a default
        // entity before anything can read it, so getters work before the file is parsed.
        this.context = context;
        dao = new AccountDao(context);
        config = new DynamicConfigEntity();
        configFilePath = context.getFilesDir().getPath() + "/app_dynamic_config.cfg";
        alphaServer = DeviceManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        copyConfigFromAssets(configFilePath);

        fetchRemoteConfig();
    }

    public void fetchRemoteConfig() {
        long lastUpdateTime = loadLastUpdateTime();
        //默认每一个小时更新一次
        long curTimeStamp = (System.currentTimeMillis() /1000 /60);
        int cycle = alphaServer ? 3 : 60;
        Log.i("ConfigModelImpl", " lastUpdateTime = " + lastUpdateTime
                + ", curTimeStamp = " + curTimeStamp);
        // Example: last update 1000, cycle 60. At 1045, 45 is under 60, so the local file is
        // reloaded; from 1060 on, a download starts. A stored 0 forces a download.
        if (curTimeStamp - lastUpdateTime < cycle && lastUpdateTime != 0) {
            loadConfigAsync(configFilePath);
        } else {
            // The fetch runs on a background thread, and its outcome is handled only in the
            // callback.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // 异步更新配置文件，不用处理返回结果
                    ConfigApi.fetchConfig(configFilePath,
                            PhoneUtils.getDeviceId(context),
                            Build.MODEL, Build.VERSION.RELEASE,
                            new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    Logger.info("ConfigModelImpl", "result=" + result);
                                    // The success string goes to loadConfigAsync, which treats it
                                    // as the path of the file to parse.
                                    loadConfigAsync(result);
                                    // Only a successful download records the time, so after a
                                    // failure the next init tries the network again.
                                    saveLastUpdateTime();
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    // On failure the existing file is reparsed: either the asset
                                    // copy or an earlier download.
                                    loadConfigAsync(configFilePath);
                                }
                            });
                    return null;
                }
            }.execute();
        }
    }

    private void saveLastUpdateTime() {
        long curTimeStamp = (System.currentTimeMillis() /1000 /60);
        DeviceManager.getInstance().getPreferences().putLong("KEY_LAST_UPDATE_CONFIG_TIME", curTimeStamp);
    }

    private long loadLastUpdateTime() {
        return DeviceManager.getInstance().getPreferences().getLong("KEY_LAST_UPDATE_CONFIG_TIME", 0);
    }

    private void copyConfigFromAssets(String path) {
        File file = new File(path);
        // Copies only when no file exists, so the bundled default does not replace a previously
        // downloaded config.
        if (!file.isFile()) {
            try {
                Logger.info("ConfigModelImpl", "copyConfigFromAsset");
                InputStream inputStream = context.getAssets().open("app_dynamic_config.cfg");
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, size);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                // Errors are only printed; if no file results, later parses return null and the
                // default config stays in use.
                e.printStackTrace();
            }
        }
    }

    private void loadConfigAsync(String path) {
        // Parsing runs in doInBackground, and onPostExecute applies the result on the main thread.
        new AsyncTask<String, Object, DynamicConfigEntity>() {
            @Override
            protected DynamicConfigEntity doInBackground(String... params) {
                String fileName = params[0];
                return parseConfig(fileName);
            }

            @Override
            protected void onPostExecute(DynamicConfigEntity entity) {
                applyConfig(entity);
            }

            protected void applyConfig(DynamicConfigEntity entity) {
                // A null result, from a missing or malformed file, leaves the current config
                // untouched.
                if (entity != null) {
                    ConfigModelImpl.this.config = entity;
                    SportConfig.getInstance().setGaussianFilterEnabled(ConfigModelImpl.this.isGaussianFilterEnabled());
                }
            }

            protected DynamicConfigEntity parseConfig(String filePath) {
                return parseConfigFile(filePath);
            }
        }.execute(path);
    }

    private DynamicConfigEntity parseConfigFile(String filePath) {
        File file = new File(filePath);
        DynamicConfigEntity obj = null;
        // A missing path or a directory skips parsing and returns null.
        if(file.isFile()) {
            try {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                try {
                    String content = new String(bytes);
                    obj = DynamicConfigEntity.fromJson(content, DynamicConfigEntity.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // A malformed file is deleted, so the next init finds no file and copies the
                    // bundled default again.
                    file.delete();
                    Logger.warn("ConfigModelImpl", "DynamicConfigEntity.fromJson error=" + new String(bytes));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Logs the config currently in use, not the one just parsed.
        Logger.debug("ConfigModelImpl", config.toString());
        return obj;
    }

    /**
     * From here on, settings pass straight to AccountDao; only the riding, filter, night-run and
     * pose values come from the dynamic config.
     */
    @Override
    public void setStepGoal(int stepGoal) {
        dao.setStepGoal(stepGoal);
    }

    @Override
    public int getLanguageType() {
        return dao.getLanguageType();
    }

    @Override
    public void setHeartRateMode(int heartFlag) {
        dao.setHeartRateMode(heartFlag);
    }

    @Override
    public int getTimeFormat() {
        return dao.getTimeFormat();
    }

    @Override
    public void setTimeFormat(int timeFormat) {
        dao.setTimeFormat(timeFormat);
    }

    @Override
    public int getAltitudeMode() {
        return dao.getAltitudeMode();
    }

    @Override
    public void setAltitudeMode(int altitudeMode) {
        dao.setAltitudeMode(altitudeMode);
    }

    @Override
    public int getWeightUnit() {
        return dao.getWeightUnit();
    }

    @Override
    public void setWeightUnit(int weightUnit) {
        dao.setWeightUnit(weightUnit);
    }

    @Override
    public int getSyncFlag() {
        return dao.getSyncFlag();
    }

    @Override
    public boolean isGaussianFilterEnabled() {
        // Only the value 1 enables the filter; any other value means off.
        return config.getIsUseGaussianFilter().getAndroid() == 1;
    }

    @Override
    public int getNightRunRiseSetEarly() {
        return config.getNightTimeOfRunRiseSetEary().getAndroid();
    }

    @Override
    public boolean isPoseTypeShown() {
        return config.getIsShowPoseType().getAndroid() == 1;
    }

    @Override
    public void setLanguageType(int type) {
        dao.setLanguageType(type);
    }

    @Override
    public int getStepGoal() {
        return dao.getStepGoal();
    }

    @Override
    public int getSleepGoal() {
        return dao.getSleepGoal();
    }

    @Override
    public void setUserId(String userId) {
        dao.setUserId(userId);
    }

    @Override
    public boolean matchesUserId(String id) {
        // When no user ID is stored, nothing matches; otherwise the comparison ignores case, so
        // "ABC" matches "abc".
        if (dao.getUserId() == null) {
            return false;
        }
        return dao.getUserId().equalsIgnoreCase(id);
    }

    @Override
    public void setUserMessageUpdateTime(long lastUpdateTime) {
        // Stored as a decimal string, so 1500 becomes "1500", and getUserMessageUpdateTime parses
        // it back.
        dao.setUserMessageUpdateTime(String.valueOf(lastUpdateTime));
    }

    @Override
    public long getUserMessageUpdateTime() {
        String time = dao.getUserMessageUpdateTime();
        long value = 0;
        if (TextUtils.isEmpty(time)) {
            return value;
        }
        try {
            // Null or empty text returns 0 above; unparsable text such as "12a" throws here, and
            // the method returns 0 with a warning.
            value = Long.parseLong(time);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("ConfigModelImpl", "getUserMessageUpdateTime error=");
        }
        return value;
    }

    @Override
    public int getReserved() {
        return 0;
    }

}

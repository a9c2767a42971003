/*
 * Brings up the app's data models once at startup. It fetches the application context, initialises
 * each model singleton in a fixed sequence, points ModelConfig at the server endpoints taken from
 * AppConfig, then installs two listeners. The token listener clears user data and restarts at the
 * login screen when the server reports an invalid token. The user-change listener reruns
 * initSessionModels, so the session-bound models and the sport libraries pick up the new user's
 * data and tokens.
 */
package com.yf.smart.weloopx.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.yf.lib.sport.core.SportInitializer;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.core.model.ActivityModel;
import com.yf.smart.weloopx.core.model.AlarmModel;
import com.yf.smart.weloopx.core.model.AppModel;
import com.yf.smart.weloopx.core.model.CallStateModel;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.model.DataSyncModel;
import com.yf.smart.weloopx.core.model.HeartRateModel;
import com.yf.smart.weloopx.core.model.MessageModel;
import com.yf.smart.weloopx.core.model.ModelConfig;
import com.yf.smart.weloopx.core.model.ProfileModel;
import com.yf.smart.weloopx.core.model.SleepModel;
import com.yf.smart.weloopx.core.model.StatisticsModel;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.WorkoutModel;
import com.yf.smart.weloopx.core.model.impl.UserChangeListener;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.device.setting.store.DeviceSettings;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;

/**
 * 应用初始化
 */
public class AppInitializer {

    public static void init() {
        // The endpoints passed to ModelConfig.setup come from AppConfig.getInstance(), which is
        // null until AppConfig.init has run, so that call must happen before this method.
        Context context = WeLoopApplication.getAppContext();

        // UserDataModel goes first because registerLogoutListener and initSessionModels below read
        // its access and refresh tokens.
        UserDataModel.getInstance().init(context);

        UserModel.getInstance().init(context);

        SleepModel.getInstance().init(context);
        HeartRateModel.getInstance().init(context);
        //接口server
        ModelConfig.getInstance().setup(context, AppConfig.getInstance().getApiUrl(), AppConfig.getInstance().getPushUrl());
        ConfigModel.getInstance().init(context);
        AlarmModel.getInstance().init(context);
        CameraSettings.getInstance().init(context);
        CallStateModel.getInstance().init(context);
        MessageModel.getInstance().init(context);
        WorkoutModel.getInstance().init(context);
        DeviceSettings.getInstance().init(context);
        ActivityModel.getInstance().init(context);
        ProfileModel.getInstance().init(context);
        DataSyncModel.getInstance().init(context);
        // StatisticsModel only receives the context here; its user binding happens later in
        // initSessionModels through attachSession.
        StatisticsModel.getInstance().attachContext(context);
        AppModel.getInstance().init(context);
        //注册accessToken失效
        registerLogoutListener();

        //初始化和用户相关数据模型
        initSessionModels();
        // Registered last, after the first initSessionModels call, so only later user switches
        // trigger the rebinding.
        registerModelListener();
    }

    /**
     * 注册退出登录回调
     */
    private static void registerLogoutListener() {
        ModelConfig.getInstance().setNetListener(new ApiUrls.TokenListener() {
            @Override
            public void onTokenInvalid() {
                // An empty token means nobody is logged in, so the callback then does nothing;
                // only an active session is torn down.
                if (!TextUtils.isEmpty(UserDataModel.getInstance().getAccessToken())) {
                    // 在登录后突然， token 失效，那么返回登录界面.
                    UserDataModel.getInstance().clearUserData();
                    Context context = WeLoopApplication.getAppContext();
                    Intent intent = new Intent(context, LoginActivity.class);
                    // The application context is not an Activity, so NEW_TASK is required to start
                    // one from it; CLEAR_TASK drops the existing back stack so the user cannot
                    // navigate back into screens of the ended session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    // The toast text is whatever NetworkUtils.getErrorMessage returns for error
                    // code 1019.
                    Toast.makeText(context, NetworkUtils.getErrorMessage(context, 1019, ""), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * 初始化至少中和用户相关的数据
     */
    public static void initSessionModels() {
        // Runs at startup and again on every user change. Each call rebinds the session models to
        // UserDataModel and re-initialises SportModel and SportInitializer with whatever access
        // and refresh tokens UserDataModel holds at that moment.
        AlarmModel.getInstance().bindUserData(UserDataModel.getInstance());
        CameraSettings.getInstance().bindUserData(UserDataModel.getInstance());
        CallStateModel.getInstance().bindUserData(UserDataModel.getInstance());
        MessageModel.getInstance().bindMessageSource(UserDataModel.getInstance());
        WorkoutModel.getInstance().bindUserData(UserDataModel.getInstance());
        StatisticsModel.getInstance().attachSession(UserDataModel.getInstance());
        SportModel.getInstance().init(WeLoopApplication.getAppContext(), UserDataModel.getInstance().getAccessToken(), UserDataModel.getInstance().getRefreshToken());
        SportInitializer.init(WeLoopApplication.getAppContext(), UserDataModel.getInstance().getRefreshToken(), UserDataModel.getInstance().getAccessToken());
    }


    private static void registerModelListener() {
        // The callback ignores oldUserId, so any change of user triggers a full rebinding.
        UserDataModel.getInstance().setDataListener(new UserChangeListener() {
            @Override
            public void onUserChanged(String oldUserId) {
                //重新初始化和用户相关的数据
                initSessionModels();
            }
        });
    }
}

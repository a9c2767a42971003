/*
 * Publishes the application context through a static getter and runs the app-wide setup once, when
 * the process starts; getAppContext returns null until onCreate has run.
 */
package com.yf.smart.weloopx.app;

import android.app.Application;
import android.content.Context;

import com.yf.gattlib.core.DeviceManager;
import com.yf.smart.weloopx.app.config.AppConfig;

import org.xutils.x;

/**
 * The app's Application: keeps the app context and starts the HTTP library, the device library's
 * preferences, the server configuration and the models, in that order.
 */
public class WeLoopApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, so it is already available while they run.
        appContext = getApplicationContext();
        x.Ext.init(this);
        DeviceManager.getInstance().init(this);
        AppConfig.init();
        AppInitializer.init();
    }
}

/*
 * Uses the application context, so any code can start the service without a context of its own.
 */
package com.yf.smart.weloopx.module.base.service;

import android.content.Intent;

import com.yf.smart.weloopx.app.WeLoopApplication;

/**
 * Starts the app's host service; starting it again while it runs only hands it a new start
 * command.
 */
public class ServiceLauncher {

    public static void start() {
        WeLoopApplication.getAppContext().startService(
                new Intent(WeLoopApplication.getAppContext(), HostService.class));
    }
}

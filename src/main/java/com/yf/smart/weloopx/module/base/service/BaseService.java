/*
 * HostService calls start once from onCreate, onStartCommand on every start request, and destroy
 * from onDestroy, always passing itself as the context.
 */
package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;

/**
 * A plug-in run by the app's host service: started when the service is created, told of each
 * start command, and destroyed with the service. The context given is the service.
 */
public interface BaseService {

    void onStartCommand(Context context, Intent intent, int flags, int startId);

    void start(Context context);

    void destroy(Context context);
}

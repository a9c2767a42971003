package com.yf.smart.weloopx.module.base.action;

import com.yf.smart.weloopx.module.base.sync.AutoSyncTask;

/**
 * Run when the app is opened from QQ Health: today's data is synced with the watch and uploaded,
 * so QQ Health reads it fresh from the server.
 */
public class QqHealthAction extends AutoSyncTask {
}

package com.yf.smart.weloopx.module.device.module.watchface.activity;

import com.yf.smart.weloopx.module.device.activity.PlainScreenActivity;

/**
 * Watch faces to install on the watch. A plain titled screen with back.
 */
public class NewWatchFaceActivity extends PlainScreenActivity {
}

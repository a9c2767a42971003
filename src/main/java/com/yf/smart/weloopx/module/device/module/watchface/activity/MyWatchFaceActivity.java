package com.yf.smart.weloopx.module.device.module.watchface.activity;

import com.yf.smart.weloopx.module.device.activity.PlainScreenActivity;

/**
 * The watch faces on the watch. A plain titled screen with back.
 */
public class MyWatchFaceActivity extends PlainScreenActivity {
}

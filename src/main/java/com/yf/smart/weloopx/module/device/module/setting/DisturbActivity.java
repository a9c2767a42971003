package com.yf.smart.weloopx.module.device.module.setting;

import com.yf.smart.weloopx.module.device.activity.PlainScreenActivity;

/**
 * Do-not-disturb of the watch. A plain titled screen with back.
 */
public class DisturbActivity extends PlainScreenActivity {
}

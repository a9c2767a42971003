package com.yf.smart.weloopx.module.device.module.alarm;

import com.yf.smart.weloopx.module.device.activity.PlainScreenActivity;

/**
 * Alarms of the watch. A plain titled screen with back.
 */
public class AlarmClockActivity extends PlainScreenActivity {
}

package com.yf.smart.weloopx.module.device.module.reminder.activity;

import com.yf.smart.weloopx.module.device.activity.PlainScreenActivity;

/**
 * Schedule reminders of the watch. A plain titled screen with back.
 */
public class RemindersActivity extends PlainScreenActivity {
}

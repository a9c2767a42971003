package com.yf.smart.weloopx.module.device.activity;

/**
 * My card: the card the watch shows. A plain titled screen with back.
 */
public class VCardActivity extends PlainScreenActivity {
}

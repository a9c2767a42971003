/*
 * One static value shared app-wide; device screens read and set it.
 */
package com.yf.smart.weloopx.module.device.presenter;

/**
 * What the device screens are doing with the watch: 0 when idle.
 */
public class DeviceStatus {
    public static int status = 0;
}

/*
 * The commands that can go to the watch through sendCommand; NotificationSender, for example, uses
 * sendNotification.
 */
package com.yf.lib.bluetooth.api;

/**
 * The commands the phone sends to the watch: weather, the riding feedback and the pull of one
 * day's data.
 */
public enum BtCommand {
    sendWeather24H,
    sendWeather,
    sendWeather3Day,
    sendRidingContext,
    getDailyData,
    sendNotification,
    upgradeFirmware
}

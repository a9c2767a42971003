/*
 * A plain holder for one notification's fields; NotificationSender packs it into bytes and prints
 * it with toString in its log line.
 */
package com.yf.gattlib.notification;

/**
 * One notification for the watch: a call (type 1 incoming, 2 missed) or an app's notification
 * (type 0), with the package it came from and its id.
 */
public class NotificationContent {
    public String title;
    public String content;
    public String packageName;
    /**
     * One byte, because it fills byte 1 of the block as it stands.
     */
    public byte type;
    /**
     * Written as 4 bytes in the block.
     */
    public int id;

    @Override
    public String toString() {
        return "NotificationContent{title=" + title + ", content=" + content + ", packageName="
                + packageName + ", type=" + type + ", id=" + id + "}";
    }
}

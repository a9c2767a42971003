/*
 * Turns a NotificationContent into the byte block and sends it through ConnectionManager as the
 * sendNotification command. Each send is written to the log with its state and content.
 */
package com.yf.gattlib.notification;

import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.api.param.YfBtParamBytes;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Sends a notification to the watch ("posted") or takes it off the watch ("removed").
 * The block the watch gets: byte 0 is 1 for posted and 0 for removed, byte 1 the type, bytes 2-5
 * the id, then "package\0title\0content" in UTF-8.
 */
public class NotificationSender {
    private static final String logTag = Logger.buildTag("GattServer", "NotificationSender");

    public static void send(NotificationContent content, String state) {
        // A null field becomes the text "null" here, since it is joined as a string.
        byte[] text = (content.packageName + "\0" + content.title + "\0" + content.content)
                .getBytes(Charset.forName("UTF-8"));
        // 6 header bytes plus the text; for package "a", title "b" and content "c" the text is 5
        // bytes, so the buffer is 11.
        ByteBuffer buffer = ByteBuffer.allocate(6 + text.length);
        // Any state other than "posted" is sent as 0. ByteBuffer writes the id big-endian, so id 1
        // becomes 00 00 00 01.
        buffer.put((byte) ("posted".equals(state) ? 1 : 0)).put(content.type).putInt(content.id).put(text);
        YfBtParamBytes param = new YfBtParamBytes();
        param.setData(buffer.array());
        Logger.i(logTag, state + " " + content);
        // A null callback: the result of the send is not followed.
        ConnectionManager.getInstance().sendCommand(BtCommand.sendNotification, param, null);
    }
}

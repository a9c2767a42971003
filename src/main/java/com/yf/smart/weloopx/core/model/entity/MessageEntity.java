/*
 * Holds one server message as read-only strings filled by deserialisation, since there are no
 * setters; even the type and time stay unparsed text.
 */
package com.yf.smart.weloopx.core.model.entity;

/**
 * One message from the server: its id, type (e.g. "14"), text and creation time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class MessageEntity {
    private String msgId;
    private String msgType;
    private String msgContent;
    private String msgCreateTime;

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getMsgCreateTime() {
        return msgCreateTime;
    }
}

/*
 * Adds the message list to the envelope.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.MessageEntity;

import java.util.ArrayList;

/**
 * The answer to the message query: the user's messages, newest as the server orders them.
 */
public class MessageNotificationResult extends ServerResult {
    private ArrayList<MessageEntity> msgList;

    public ArrayList<MessageEntity> getMsgList() {
        // A missing list becomes a new empty list on each call, so callers can iterate without a
        // null check; adding to that empty list does not change this result.
        return msgList == null ? new ArrayList<MessageEntity>() : msgList;
    }
}

/*
 * Stores each message as its Gson JSON in the user database and reads the messages back by type.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.MessageEntity;
import com.yf.smart.weloopx.core.model.net.result.MessageNotificationResult;
import com.yf.smart.weloopx.core.utils.GsonProvider;

import java.util.ArrayList;

/**
 * The user's messages from the server, filed by type and sorted by creation time.
 */
public class MessageDao extends RecordDao {

    public MessageDao(Context context, String userKey) {
        super(context, userKey, "message");
    }

    public void save(MessageNotificationResult result) {
        for (MessageEntity entity : result.getMsgList()) {
            String json = GsonProvider.getGson().toJson(entity);
            // The kind "message:" plus the type keeps each type apart. The key is the message id,
            // or the whole JSON when there is none, so an id-less message only replaces an
            // identical one. The creation time is the sort key.
            db.put(kind + ":" + entity.getMsgType(), entity.getMsgId() == null ? json : entity.getMsgId(),
                    entity.getMsgCreateTime(), json);
        }
    }

    /** The messages of the type, newest first. */
    public ArrayList<MessageEntity> queryByType(String type) {
        ArrayList<MessageEntity> messages = new ArrayList<MessageEntity>();
        // A null sort key asks for every message of the type, ordered by creation time as text,
        // descending.
        for (String json : db.query(kind + ":" + type, null)) {
            messages.add(GsonProvider.getGson().fromJson(json, MessageEntity.class));
        }
        return messages;
    }
}

/*
 * Declares the message model, created once as MessageModelImpl by the holder class. Messages, the
 * unread flag and deletion results come back only through callbacks, and bindMessageSource ties
 * the model to a UserDataModel.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.MessageEntity;
import com.yf.smart.weloopx.core.model.impl.MessageModelImpl;

import java.util.ArrayList;

public abstract class MessageModel {

    public static MessageModel getInstance() {
        return Holder.instance;
    }

    public abstract void init(Context context);

    public abstract void fetchMessages(final ResultCallback<ArrayList<MessageEntity>> callback);

    public abstract void fetchUnreadFlag(final ResultCallback<Boolean> callback);

    public abstract void deleteMessage(final ActionCallback callback);

    public abstract void bindMessageSource(UserDataModel source);

    private static class Holder {
        public static final MessageModel instance = new MessageModelImpl();
    }
}

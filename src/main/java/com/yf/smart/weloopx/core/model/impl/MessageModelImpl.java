/*
 * Fetches the user's message notifications from the server with the bound session's access token
 * and turns them into either a stored message list or an unread flag. init must run before
 * bindMessageSource, because the message database is built from the context and the session's
 * refresh token. Each request method fails locally with code 1019 when no session is bound or
 * session.isLoggedIn() returns true.
 */
package com.yf.smart.weloopx.core.model.impl;

import android.content.Context;

import com.yf.lib.log.Logger;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.model.MessageModel;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.MessageEntity;
import com.yf.smart.weloopx.core.model.net.UserNetRequest;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.core.model.net.result.MessageNotificationResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.MessageDao;

import java.util.ArrayList;

public class MessageModelImpl extends MessageModel {

    Context context;
    MessageDao messageDb;
    /**
     * Set by bindMessageSource. It stays null until then, and the request methods treat null as no
     * session.
     */
    private UserDataModel session;
    private final String tag = MessageModelImpl.class.getSimpleName();

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void bindMessageSource(UserDataModel session) {
        this.session = session;
        // The database is per user, keyed by the refresh token; each rebind builds a new one.
        messageDb = new MessageDao(context, session.getRefreshToken());
    }

    @Override
    public void fetchMessages(final com.yf.smart.weloopx.core.model.ResultCallback<ArrayList<MessageEntity>> callback) {
        if (session == null || session.isLoggedIn()) {
            callback.onFailure(1019, "");
            return;
        }

        UserNetRequest.getMessageNotifications(session.getAccessToken(), new ResultCallback<MessageNotificationResult>() {
            @Override
            public void onSuccess(MessageNotificationResult result) {
                // The response is saved first. The caller then receives the rows of type "14" read
                // back from the database, not the raw response list.
                messageDb.save(result);
                callback.onSuccess(messageDb.queryByType("14"));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void fetchUnreadFlag(final com.yf.smart.weloopx.core.model.ResultCallback<Boolean> callback) {
        if (session == null || session.isLoggedIn()) {
            callback.onFailure(1019, "");
            return;
        }

        UserNetRequest.getMessageNotifications(session.getAccessToken(), new ResultCallback<MessageNotificationResult>() {
            @Override
            public void onSuccess(MessageNotificationResult result) {
                // Reads the same notifications as fetchMessages but stores nothing; a null or
                // empty list gives false.
                ArrayList<MessageEntity> messages = result.getMsgList();
                if (messages == null || messages.isEmpty()) {
                    callback.onSuccess(false);
                    return;
                }

                // A message counts as unread when its parsed creation time is later than the
                // stored last-update time. The loop stops at the first such message; with none,
                // the flag is false.
                long lastReadTime = ConfigModel.getInstance().getUserMessageUpdateTime();
                Logger.debug(tag, "db : user message last update time => " + lastReadTime);

                for (MessageEntity entity : messages) {
                    String createTime = entity.getMsgCreateTime();
                    long serverTime = TimeUtils.parseTime(createTime);
                    // For example, with a stored time of 100 and messages parsing to 90 and then
                    // 150, the second message makes the flag true.
                    if (serverTime > lastReadTime) {
                        callback.onSuccess(true);
                        return;
                    }
                }
                callback.onSuccess(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void deleteMessage(final ActionCallback callback) {
        if (session == null || session.isLoggedIn()) {
            callback.onFailure(1019, "");
            return;
        }

        // The request sent is clearFriendRequests, and the local message database is left
        // unchanged.
        UserNetRequest.clearFriendRequests(session.getAccessToken(), new ResultCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }
}

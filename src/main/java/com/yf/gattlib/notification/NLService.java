/*
 * Receives posted and removed notifications from the system. For apps on the WhiteApp list it
 * copies the title, text, package and id into a NotificationContent. That content goes to
 * NotificationSender with the state "posted" or "removed"; notifications from other apps are
 * ignored.
 */
package com.yf.gattlib.notification;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.yf.gattlib.db.WhiteApp;

/**
 * The notification listener: forwards the notifications of the apps in the white list to the
 * watch, and takes them off the watch when they are removed.
 */
public class NLService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        forward(sbn, "posted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        forward(sbn, "removed");
    }

    private void forward(StatusBarNotification sbn, String state) {
        // The white list is checked on removal too, so removing an app from the list also stops
        // its removals from reaching the watch.
        if (!isWhiteListed(sbn.getPackageName())) {
            return;
        }
        Notification notification = sbn.getNotification();
        NotificationContent content = new NotificationContent();
        // A missing or null title or text becomes "" rather than the text "null".
        content.title = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE, ""));
        content.content = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT, ""));
        content.packageName = sbn.getPackageName();
        // The same id is sent on posting and on removal, so the watch can match the two; type
        // stays 0, the app-notification case.
        content.id = sbn.getId();
        NotificationSender.send(content, state);
    }

    private boolean isWhiteListed(String pkg) {
        // Reads the whole table from the database for every notification and compares package
        // names exactly.
        for (WhiteApp app : WhiteApp.obtainAllWhiteApp()) {
            if (app.pkg.equals(pkg)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Puts a Service into the foreground with its notification, using reflection so it works with
 * either platform API. The constructor looks up startForeground and stopForeground on the service
 * class. If either is missing, both stay null and the older setForeground is looked up instead,
 * which may also end up null. showNotification and cancelNotification pick the path that matches
 * what was found, and invokeSafely ignores a null method and swallows invocation and access
 * errors.
 */
package com.yf.smart.weloopx.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ForegroundNotifier {
    private Service service;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;

    private Method setForegroundMethod;

    public ForegroundNotifier(Service service) {
        this.service = service;

        try {
            startForegroundMethod = service.getClass().getMethod("startForeground", new Class[] { int.class, Notification.class });
            stopForegroundMethod = service.getClass().getMethod("stopForeground", new Class[] { boolean.class });
        } catch (NoSuchMethodException e) {
            startForegroundMethod = stopForegroundMethod = null;
            try {
                setForegroundMethod = service.getClass().getMethod("setForeground", new Class[] { boolean.class });
            } catch (NoSuchMethodException e2) { }
        }
    }

    private void invokeSafely(Method method, Object[] params) {
        if (method == null) {
            return;
        }
        try {
            method.invoke(service, params);
        } catch (InvocationTargetException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        }
    }

    public void showNotification(NotificationManager notificationManager, int notificationId, Notification notification) {
        Object[] params = new Object[2];
        if (startForegroundMethod != null) {
            params[0] = notificationId;
            params[1] = notification;
            invokeSafely(startForegroundMethod, params);
        } else {
            params[0] = Boolean.TRUE;
            invokeSafely(setForegroundMethod, params);
            // On the fallback path the service does not post the notification itself, so it goes
            // through NotificationManager directly.
            notificationManager.notify(notificationId, notification);
        }
    }

    public void cancelNotification(NotificationManager notificationManager, int notificationId) {
        if (stopForegroundMethod != null) {
            // Passing true removes the notification along with the foreground state, so no
            // separate cancel is needed.
            invokeSafely(stopForegroundMethod, new Object[] { Boolean.TRUE});
        } else {
            notificationManager.cancel(notificationId);
            // The fallback runs in the reverse order of showNotification: cancel first, then clear
            // the foreground flag.
            invokeSafely(setForegroundMethod, new Object[] { Boolean.FALSE });
        }
    }
}

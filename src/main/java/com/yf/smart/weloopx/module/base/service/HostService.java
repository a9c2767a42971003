/*
 * On create it posts the notification first, then builds the plug-in list and starts each plug-in
 * in list order. Every start command is fanned out to all plug-ins. On destroy they are destroyed
 * in the same order, then the list is cleared and the notification cancelled. START_STICKY asks
 * the system to restart the service after it is killed; on such a restart onStartCommand may get a
 * null intent, which plug-ins then receive.
 */
package com.yf.smart.weloopx.module.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.ForegroundNotifier;
import com.yf.smart.weloopx.app.entry.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's background service. It stays in the foreground with a notification (which opens the
 * main screen) and runs the BaseService plug-ins for as long as it lives.
 */
public class HostService extends Service {
    /**
     * The same id is used to post and to cancel, so onDestroy removes the notification that
     * onCreate posted.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Created in buildNotification on Android O and later, before the notification refers to it.
     */
    private static final String CHANNEL_ID = "host_service";

    /**
     * Filled in onCreate and emptied in onDestroy. Both run on the main thread, as onStartCommand
     * does.
     */
    private final List<BaseService> plugins = new ArrayList<BaseService>();
    private ForegroundNotifier foregroundNotifier;

    /** The plug-ins the service runs. */
    private static List<BaseService> createPlugins() {
        List<BaseService> list = new ArrayList<BaseService>();
        // Plug-ins start in the order they are added here.
        list.add(new com.yf.smart.weloopx.module.base.location.LocationService());
        return list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        foregroundNotifier = new ForegroundNotifier(this);
        // The notification is up before any plug-in starts.
        foregroundNotifier.showNotification(getNotificationManager(), NOTIFICATION_ID, buildNotification());
        // plugins is final, so it is filled rather than assigned.
        plugins.addAll(createPlugins());
        for (BaseService plugin : plugins) {
            plugin.start(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (BaseService plugin : plugins) {
            plugin.onStartCommand(this, intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (BaseService plugin : plugins) {
            plugin.destroy(this);
        }
        // Drops the references to the destroyed plug-ins.
        plugins.clear();
        foregroundNotifier.cancelNotification(getNotificationManager(), NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null refuses every bind.
        return null;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification buildNotification() {
        // Channels exist from Android O on. Creating a channel with an existing id does not
        // duplicate it, so doing this on every create is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
        // FLAG_UPDATE_CURRENT refreshes an existing intent with request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing means the user cannot swipe it away; the low-importance channel makes it silent.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.host_service_running))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}

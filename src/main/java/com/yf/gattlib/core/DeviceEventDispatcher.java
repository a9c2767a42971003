/*
 * A process-wide hub that keeps a list of listeners for each event name under the object's lock.
 * dispatch copies the matching list while holding the lock and calls the listeners after releasing
 * it, in the order they registered. A listener may therefore add or remove listeners while it is
 * being called.
 */
package com.yf.gattlib.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the events the watch raises ("battery" with its byte codes, riding data) to the
 * listeners registered for that event name.
 */
public class DeviceEventDispatcher {
    private static final DeviceEventDispatcher INSTANCE = new DeviceEventDispatcher();

    /**
     * Maps an event name to its listeners; guarded by this object's monitor.
     */
    private final Map<String, List<DeviceDataListener>> listeners = new HashMap<>();

    private DeviceEventDispatcher() {
    }

    public static DeviceEventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(String cmd, DeviceDataListener listener) {
        List<DeviceDataListener> list = listeners.get(cmd);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(cmd, list);
        }
        // The same listener registered twice for one name is kept once, so it hears each event
        // once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String cmd, DeviceDataListener listener) {
        List<DeviceDataListener> list = listeners.get(cmd);
        if (list != null) {
            // A list left empty stays in the map; dispatch then just loops over nothing.
            list.remove(listener);
        }
    }

    public void dispatch(String cmd, Object... data) {
        List<DeviceDataListener> copy;
        // Only the copy is made under the lock, so a slow listener never blocks registration.
        synchronized (this) {
            List<DeviceDataListener> list = listeners.get(cmd);
            if (list == null) {
                // An event nobody has registered for is dropped silently.
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (DeviceDataListener listener : copy) {
            listener.onEvent(cmd, data);
        }
    }
}

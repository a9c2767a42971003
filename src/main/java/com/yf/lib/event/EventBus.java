/*
 * One shared instance wraps a single Otto Bus and keeps its own set of subscribers. register and
 * unregister reach Otto only when that set actually changes, and post goes straight to Otto
 * without touching the set.
 */
package com.yf.lib.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's one event bus: a single Otto bus that takes posts from any thread (BLE, network and
 * location callbacks post off the main thread) and delivers them on the posting thread.
 * Registering an object twice, or unregistering one that is not registered, does nothing.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    /**
     * Compares by identity, so two distinct subscribers that are equal() are still tracked apart;
     * every read and write of the set holds its lock.
     */
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        synchronized (registered) {
            if (registered.add(subscriber)) {
                bus.register(subscriber);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (registered) {
            if (registered.remove(subscriber)) {
                bus.unregister(subscriber);
            }
        }
    }

    public void post(Object event) {
        bus.post(event);
    }
}

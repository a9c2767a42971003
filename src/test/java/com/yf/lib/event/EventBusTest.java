/*
 * Posts Ping events through the EventBus singleton from the test thread and from a worker thread,
 * registering one listener twice. Each post must reach that listener once, and after unregistering
 * nothing more arrives. Unregistering an object that was never registered must not throw.
 */
package com.yf.lib.event;

import static org.junit.Assert.assertEquals;

import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EventBusTest {

    static class Ping {
        final String from;

        Ping(String from) {
            this.from = from;
        }
    }

    static class Listener {
        /**
         * The list is synchronized because the worker thread's post may add to it while the test
         * thread holds a reference.
         */
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

        @Subscribe
        public void onPing(Ping ping) {
            heard.add(ping.from);
        }
    }

    @Test
    public void deliversPostsFromAnyThreadOnceEvenWhenRegisteredTwice() throws Exception {
        Listener listener = new Listener();
        EventBus.getInstance().register(listener);
        // The second register of the same listener must not lead to a second delivery of each
        // post.
        EventBus.getInstance().register(listener);
        try {
            EventBus.getInstance().post(new Ping("main"));
            Thread worker = new Thread(() -> EventBus.getInstance().post(new Ping("worker")));
            worker.start();
            // The assertion right after join expects the worker's post to have been delivered
            // already, with no looper run in between.
            worker.join();
            assertEquals(Arrays.asList("main", "worker"), listener.heard);
        } finally {
            // The bus is a process-wide singleton, so the listener is removed even when an
            // assertion fails, keeping it away from later tests.
            EventBus.getInstance().unregister(listener);
        }
        EventBus.getInstance().post(new Ping("after"));
        // Still 2 after the post, so the "after" ping was not delivered.
        assertEquals(2, listener.heard.size());
    }

    @Test
    public void unregisteringAnUnknownSubscriberIsHarmless() {
        EventBus.getInstance().unregister(new Listener());
    }
}

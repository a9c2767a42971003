/*
 * An immutable flag posted on the event bus; LocusFragment shows its snapshot overlay on true and
 * hides it on false.
 */
package com.yf.smart.weloopx.module.sport.event;

/**
 * Asks the track page to take a snapshot of its map now (true), or tells it the snapshot is no
 * longer needed (false).
 */
public class LocusSnapshotMapEvent {
    private final boolean snapshot;

    public LocusSnapshotMapEvent(boolean snapshot) {
        this.snapshot = snapshot;
    }

    public boolean isSnapshot() {
        return snapshot;
    }
}

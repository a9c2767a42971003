/*
 * Holds a timestamp and one of the STATUS_ constants, set once by the constructor and only read
 * afterwards; the no-argument constructor leaves both 0, which reads as STATUS_RUNNING at epoch
 * second 0.
 */
package com.yf.lib.sport.entities.sport;

import java.io.Serializable;

/**
 * A change of a record's state at a moment (epoch seconds): started or resumed, paused, stopped.
 */
public class SportStatusEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_PAUSE = 1;
    public static final int STATUS_STOP = 2;

    private long timestampInSecond;
    /**
     * Nothing checks that the value is one of the three constants.
     */
    private int status;

    public SportStatusEntity() {
    }

    public SportStatusEntity(long timestampInSecond, int status) {
        this.timestampInSecond = timestampInSecond;
        this.status = status;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public int getStatus() {
        return status;
    }
}

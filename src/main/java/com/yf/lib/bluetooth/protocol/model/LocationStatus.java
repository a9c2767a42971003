/*
 * The constants are in declaration order, so ordinal() runs from 0 for locating to 5 for
 * locatingEnd.
 */
package com.yf.lib.bluetooth.protocol.model;

/**
 * The phone's location state sent back to the watch during a ride or run.
 */
public enum LocationStatus {
    locating,
    locatingSuccess,
    locatingFailed,
    locatingGPSDisable,
    locatingSportTrackDisable,
    locatingEnd
}

/*
 * Two constants; ordinal() is 0 for run and 1 for ride.
 */
package com.yf.lib.bluetooth.protocol.model;

/**
 * The sport the watch is recording.
 */
public enum SportType {
    run,
    ride
}

package com.yf.smart.weloopx.event;

/**
 * A newer app version was found.
 */
public class QueryVersionEvent {
}

package com.yf.smart.weloopx.event.third;

/**
 * The user disconnected the watch on purpose (unbind), not a lost link.
 */
public class StatisticsActiveDisconnect {
}

package com.yf.smart.weloopx.module.goal.entity;

/**
 * Posted on the event bus when the standard rates fetched from the server were merged in, so the
 * calendar redraws its cells.
 */
public class UpdateStandardRateEvent {
}

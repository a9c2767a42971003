/*
 * getStandardRate returns a new empty array when the field is missing, so callers can loop without
 * a null check.
 */
package com.yf.smart.weloopx.core.model.net.result;

/**
 * The answer to the standard-rate query: one rate a day, oldest first, ending at the asked day.
 */
public class StandardRateResult extends ServerResult {
    private int[] standardRate;

    public int[] getStandardRate() {
        return standardRate == null ? new int[0] : standardRate;
    }
}

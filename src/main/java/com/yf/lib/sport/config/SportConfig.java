/*
 * One process-wide instance. The switch starts false, so no smoothing happens until
 * setGaussianFilterEnabled(true) is called.
 */
package com.yf.lib.sport.config;

/**
 * Settings of the sport library, pushed in by the app's dynamic configuration. The parser reads
 * the Gaussian filter switch to smooth a record's track before it is drawn.
 */
public class SportConfig {
    private static final SportConfig INSTANCE = new SportConfig();

    /**
     * volatile, so a value set on one thread is seen by a parser on another without locking.
     */
    private volatile boolean gaussianFilterEnabled;

    public static SportConfig getInstance() {
        return INSTANCE;
    }

    public boolean isGaussianFilterEnabled() {
        return gaussianFilterEnabled;
    }

    public void setGaussianFilterEnabled(boolean enabled) {
        this.gaussianFilterEnabled = enabled;
    }
}

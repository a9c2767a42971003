/*
 * A single eager instance holds both values in volatile fields, so other threads see a change.
 * clear swaps in a new HttpHeaderParams instead of resetting the old one, so a caller that kept
 * the earlier object still sees the old user id.
 */
package com.yf.lib.util.net;

/**
 * The signed-in session's ids that requests carry: the user id (in the header values) and the
 * server's yfFlag. clear() forgets both, at logout.
 */
public final class SessionTracker {

    private static final SessionTracker INSTANCE = new SessionTracker();

    private volatile HttpHeaderParams headerParams = new HttpHeaderParams();
    private volatile String yfFlag = "";

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public void setUserId(long userId) {
        headerParams.setUserId(userId);
    }

    public void setYfFlag(String yfFlag) {
        // Null is stored as "", so getYfFlag never returns null.
        this.yfFlag = yfFlag == null ? "" : yfFlag;
    }

    public String getYfFlag() {
        return yfFlag;
    }

    public HttpHeaderParams getHeaderParams() {
        return headerParams;
    }

    public void clear() {
        headerParams = new HttpHeaderParams();
        yfFlag = "";
    }
}

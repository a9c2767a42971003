package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (the SDK itself cannot be had): told each fix
 * a LocationClient gets, and why a request failed.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    /**
     * Why the last request gave no city: the location type, a diagnostic code and its text.
     */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}

/*
 * Holds one static formatter and no state.
 */
package com.yf.smart.weloopx.module.device.model;

import java.util.Locale;

/**
 * Helpers for showing a watch.
 */
public class DeviceUtils {

    /**
     * The watch's id (its address) as shown: the hex digits without separators, upper case.
     */
    public static String formatDeviceId(String id) {
        // For example "a1:b2" becomes "A1B2"; Locale.US avoids language-specific case rules.
        return id.replace(":", "").toUpperCase(Locale.US);
    }
}

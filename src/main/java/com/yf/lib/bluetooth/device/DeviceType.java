/*
 * Each known model is tied to a drawable for its face, so the screens can pick a picture from the
 * type alone.
 */
package com.yf.lib.bluetooth.device;

import com.yf.smart.weloopx.R;

/**
 * The watch and band models the app knows, with the picture each shows; unknown until a watch
 * has reported its model.
 */
public enum DeviceType {
    /**
     * The watch models show the watch face; all others, including unknown, show the band face.
     */
    WN02B01(R.drawable.device_face_watch),
    WN08B08(R.drawable.device_face_watch),
    WELOOPHEY3S(R.drawable.device_face_watch),
    WELOOPXH3(R.drawable.device_face_watch),
    BN01L02(R.drawable.device_face_band),
    BN01SH02(R.drawable.device_face_band),
    NOW2(R.drawable.device_face_band),
    X9K(R.drawable.device_face_band),
    WELOOPNOW3(R.drawable.device_face_band),
    MyChery(R.drawable.device_face_band),
    Chevrolet(R.drawable.device_face_band),
    /**
     * The fallback value, so a model that cannot be resolved still has a picture.
     */
    unknown(R.drawable.device_face_band);

    private final int iconFaceRes;

    DeviceType(int iconFaceRes) {
        this.iconFaceRes = iconFaceRes;
    }

    public int getIconFaceRes() {
        return iconFaceRes;
    }
}

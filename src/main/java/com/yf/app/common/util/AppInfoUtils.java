/*
 * Gives the app's package name as its id, and a key-store value derived from the signing
 * certificate. For that value it asks the package manager for the installed package's signatures,
 * turns the first one into a hex string and passes that string to HashUtils.hash. An empty string
 * is returned when there is no signature or the package cannot be found.
 */
package com.yf.app.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.yf.smart.weloopx.core.security.HashUtils;

/**
 * The app's identity: its id (the package name) and its key store, the digest of the certificate
 * the installed package is signed with ("" when it has none).
 */
public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getAppKeyStore(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // A package with no signature data yields "" rather than a hash.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            // Only the first signature counts. Each byte becomes two lowercase hex digits, with &
            // 0xff clearing the sign, so byte -1 gives "ff" rather than a negative number.
            for (byte b : signatures[0].toByteArray()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            // The hex text is what gets hashed, not the raw certificate bytes.
            return HashUtils.hash(hex.toString());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

/*
 * Receives FirmwareUpgrader's steps on the main thread: the check result, the upgrade details,
 * progress, then a result or an error code. Each listener overrides only the calls it needs.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

/**
 * Hears FirmwareUpgrader: the version check, the download and the upgrade of the watch, on the
 * main thread. Each method does nothing unless overridden.
 */
public interface FirmwareUpgradeListener {

    /**
     * @param state one of FirmwareUpgrader.STATE_*; newVersion the server's newest, null on failure
     */
    default void onVersionChecked(int state, String newVersion) {
    }

    /**
     * A newer firmware exists: whether it must be installed, whether to install it without asking,
     * its version, size and MD5.
     */
    default void onUpgradeInfo(boolean mustUpgrade, boolean silent, String newVersion, long fileSize, String fileMd5) {
    }

    /**
     * Called with the total bytes and the bytes sent so far while the firmware goes to the watch.
     */
    default void onFirmwareProgress(long totalSize, long offset) {
    }

    default void onResourceProgress(long totalSize, long offset) {
    }

    /**
     * Called when the watch transfer starts.
     */
    default void onUpgradeStart() {
    }

    /**
     * Called before the download and again before the transfer, so during downloadAndUpgrade it
     * can arrive twice.
     */
    default void showUpgrading() {
    }

    /**
     * @param result one of FirmwareUpgrader.ERROR_*
     */
    default void onUpgradeError(int result) {
    }

    /**
     * The watch took the firmware (result 0).
     */
    default void onUpgradeResult(int result) {
    }

    /**
     * The command about to be sent to the watch.
     */
    default void onCommand(String command) {
    }

    /**
     * Called after every check; it is true with a version only when the server offers a newer one.
     */
    default void showNewVersion(boolean hasNewVersion, String version) {
    }
}

package com.yf.lib.bluetooth.api;

/**
 * Follows one command: its start, the bytes moved so far and how it stopped.
 */
public interface BtCommandCallback {
    /**
     * Reports the start of a command, its progress in bytes, then one final code with any reply.
     */
    void onStart();

    void onProgress(long totalSize, long sentSize);

    void onComplete(StopCode stopCode, CommandResult extra);
}

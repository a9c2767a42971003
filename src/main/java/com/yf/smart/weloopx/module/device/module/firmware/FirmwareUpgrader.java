/*
 * Finds, fetches and installs watch firmware in three steps that must run in order. checkVersion
 * stores the server's answer when it offers a newer version. downloadAndUpgrade needs that stored
 * answer, downloads the file on a worker thread, then hands it to upgrade, which reads the file
 * and sends it to the watch through ConnectionManager. Every listener call goes through post(),
 * which runs it on the main thread and drops it while the stopped flag is set or after release()
 * has cleared the listener. Each entry point clears the stopped flag, so a stop() lasts only until
 * the next call.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.api.BtCommandCallback;
import com.yf.lib.bluetooth.api.CommandResult;
import com.yf.lib.bluetooth.api.StopCode;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.net.ApiRequest;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.utils.GsonProvider;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Upgrades the bound watch's firmware: asks the server for the newest firmware of the watch's
 * type, downloads it (checking its MD5) and sends it to the watch, telling the listener on the
 * main thread. stop() silences the listener; release() also forgets it.
 */
public class FirmwareUpgrader {
    private static final String TAG = "FirmwareUpgrader";

    /**
     * Passed to onVersionChecked; FAILED means the request threw or the server's result code was
     * not 0.
     */
    public static final int STATE_FAILED = -1;
    public static final int STATE_LATEST = 0;
    public static final int STATE_NEW_VERSION = 1;

    /**
     * Passed to onUpgradeError; ERROR_DOWNLOAD also covers a downloaded file that upgrade cannot
     * read.
     */
    public static final int ERROR_DOWNLOAD = 1;
    public static final int ERROR_CHECKSUM = 2;
    public static final int ERROR_NO_VERSION = 3;
    /** Above this the watch's StopCode ordinal follows. */
    public static final int ERROR_WATCH = 10;

    /**
     * The server's answer to the version query.
     */
    private static class VersionResult extends ServerResult {
        /**
         * Gson fills these fields from the JSON body by name; when md5 is absent, the checksum
         * check is skipped.
         */
        private boolean hasNewVersion;
        private String version;
        private boolean mustUpgrade;
        private boolean silent;
        private long fileSize;
        private String md5;
    }

    /**
     * Main-thread handler: every listener call, and the upgrade that follows a download, run on
     * it, so listener code needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FirmwareUpgradeListener listener;
    /**
     * Written from the caller's thread and read inside handler tasks, hence volatile; while true,
     * post() drops calls.
     */
    private volatile boolean stopped;
    /**
     * Set only on the main thread, when a check finds a newer version; downloadAndUpgrade reports
     * ERROR_NO_VERSION while it is null. It is set inside a posted task, so an answer that arrives
     * after stop() or release() is not kept.
     */
    private VersionResult newVersion;

    public FirmwareUpgrader(FirmwareUpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the server, on a worker thread, for the newest firmware of the bound watch's type.
     */
    public void checkVersion() {
        stopped = false;
        // The device type and firmware version are read here on the calling thread, before the
        // worker starts.
        final ConnectionManager manager = ConnectionManager.getInstance();
        final String deviceType = manager.getDeviceType().name();
        final String firmwareVersion = manager.getFirmwareVersion();
        new Thread(() -> {
            VersionResult result = null;
            try {
                ApiRequest params = new ApiRequest(ApiUrls.getQueryVersionUrl());
                // The "" + turns a null token into the text null, so the parameter is still sent.
                params.addBodyParameter("accessToken", "" + UserDataModel.getInstance().getAccessToken());
                params.addBodyParameter("deviceType", deviceType);
                params.addBodyParameter("firmwareVersion", "" + firmwareVersion);
                // This is a blocking post on the worker thread; any throw, a JSON parse error
                // included, leaves result null and ends as STATE_FAILED.
                String body = x.http().postSync(params, String.class);
                result = GsonProvider.getGson().fromJson(body, VersionResult.class);
            } catch (Throwable e) {
                Logger.warn(TAG, "checkVersion failed: " + e);
            }
            final VersionResult answer = result;
            post(l -> {
                // There are three outcomes. No answer or a non-zero result code gives STATE_FAILED
                // with a null version. hasNewVersion saves the answer and sends the upgrade
                // details. Anything else gives STATE_LATEST with the server's version.
                if (answer == null || answer.getResult() != 0) {
                    l.onVersionChecked(STATE_FAILED, null);
                    l.showNewVersion(false, null);
                } else if (answer.hasNewVersion) {
                    newVersion = answer;
                    l.onVersionChecked(STATE_NEW_VERSION, answer.version);
                    l.onUpgradeInfo(answer.mustUpgrade, answer.silent, answer.version, answer.fileSize, answer.md5);
                    l.showNewVersion(true, answer.version);
                } else {
                    l.onVersionChecked(STATE_LATEST, answer.version);
                    l.showNewVersion(false, answer.version);
                }
            });
        }, "FirmwareCheck").start();
    }

    /**
     * Downloads the version checkVersion found, checks its MD5 and upgrades the watch with it.
     */
    public void downloadAndUpgrade() {
        // Copied once, so the worker uses the version found at call time even if a later check
        // replaces the field.
        final VersionResult version = newVersion;
        if (version == null) {
            post(l -> l.onUpgradeError(ERROR_NO_VERSION));
            return;
        }
        stopped = false;
        post(FirmwareUpgradeListener::showUpgrading);
        new Thread(() -> {
            // The file is saved in the cache directory under the version: for example, version 1.2
            // goes to firmware_1.2.bin.
            File file = new File(DeviceManager.getInstance().getContext().getCacheDir(), "firmware_" + version.version + ".bin");
            try {
                RequestParams params = ApiRequest.create(ApiUrls.getDownloadVersionUrl());
                params.addQueryStringParameter("deviceType", ConnectionManager.getInstance().getDeviceType().name());
                params.addQueryStringParameter("version", version.version);
                params.setSaveFilePath(file.getAbsolutePath());
                params.setAutoRename(false);
                // getSync blocks until the download ends and returns the saved file, which
                // replaces the planned one.
                file = x.http().getSync(params, File.class);
            } catch (Throwable e) {
                Logger.warn(TAG, "download failed: " + e);
                post(l -> l.onUpgradeError(ERROR_DOWNLOAD));
                return;
            }
            // The check runs only when the server gave an MD5; case is ignored because md5()
            // writes lowercase hex.
            if (version.md5 != null && !version.md5.equalsIgnoreCase(md5(file))) {
                post(l -> l.onUpgradeError(ERROR_CHECKSUM));
                return;
            }
            final File downloaded = file;
            // Posted straight to the handler rather than through post(), so upgrade runs on the
            // main thread even if stop() came meanwhile; upgrade then clears the stopped flag.
            handler.post(() -> upgrade(downloaded));
        }, "FirmwareDownload").start();
    }

    /**
     * Sends the firmware file to the watch, with progress and the result.
     */
    public void upgrade(File file) {
        stopped = false;
        byte[] bytes;
        try {
            // The whole file is held in memory because sendCommand takes the bytes; a read failure
            // is reported as ERROR_DOWNLOAD.
            bytes = readAll(file);
        } catch (IOException e) {
            Logger.warn(TAG, "upgrade cannot read " + file + ": " + e);
            post(l -> l.onUpgradeError(ERROR_DOWNLOAD));
            return;
        }
        post(FirmwareUpgradeListener::showUpgrading);
        // The listener hears the command name before the command is sent.
        post(l -> l.onCommand(BtCommand.upgradeFirmware.name()));
        // Whatever thread these callbacks arrive on, each goes through post(), so the listener
        // hears them on the main thread.
        ConnectionManager.getInstance().sendCommand(BtCommand.upgradeFirmware, bytes, new BtCommandCallback() {
            @Override
            public void onStart() {
                post(FirmwareUpgradeListener::onUpgradeStart);
            }

            @Override
            public void onProgress(long totalSize, long sentSize) {
                post(l -> l.onFirmwareProgress(totalSize, sentSize));
            }

            @Override
            public void onComplete(StopCode stopCode, CommandResult extra) {
                Logger.info(TAG, "upgrade " + stopCode);
                if (stopCode == StopCode.success) {
                    post(l -> l.onUpgradeResult(0));
                } else {
                    // Watch failures are offset by ERROR_WATCH so they stay apart from the
                    // download codes: a StopCode of ordinal 3 arrives as 13.
                    post(l -> l.onUpgradeError(ERROR_WATCH + stopCode.ordinal()));
                }
            }
        });
    }

    /**
     * Only silences the listener: a running download or watch transfer goes on, and the next
     * checkVersion, downloadAndUpgrade or upgrade clears the flag.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * After this no queued or later call reaches the old listener, because post() reads the field
     * when the task runs.
     */
    public void release() {
        stop();
        listener = null;
    }

    private interface Call {
        void on(FirmwareUpgradeListener listener);
    }

    /**
     * Checks stopped and the listener when the task runs, not when it is queued.
     */
    private void post(final Call call) {
        handler.post(() -> {
            FirmwareUpgradeListener l = listener;
            if (!stopped && l != null) {
                call.on(l);
            }
        });
    }

    private static byte[] readAll(File file) throws IOException {
        // Sized from file.length() cast to int, so the whole file must fit one array.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int n;
            // Loops because one read may return fewer bytes than asked; it ends when the array is
            // full or read returns zero or less.
            while (offset < bytes.length && (n = in.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += n;
            }
        }
        return bytes;
    }

    private static String md5(File file) {
        try {
            // Hashes the whole file. Each of the 16 digest bytes becomes two lowercase hex digits,
            // for 32 characters: 0x0a gives 0a and -1 gives ff. Locale.US keeps the digits ASCII.
            byte[] digest = MessageDigest.getInstance("MD5").digest(readAll(file));
            StringBuilder text = new StringBuilder();
            for (byte b : digest) {
                text.append(String.format(Locale.US, "%02x", b));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

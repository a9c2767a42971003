/*
 * Implements FirmwareUpgradeListener so that FirmwareUpgrader can report back. The version check
 * ends in failure, up to date, or the new version's details, which enable the button; then come
 * upgrading, progress, and an error or a result. The upgrader is created in onCreate and released
 * in onDestroy. On success the activity clears ConnectionManager's upgrade flag and posts
 * FirmwareUpgradeEvent(false).
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.lib.event.EventBus;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.module.device.activity.PlainScreenActivity;

/**
 * Upgrades the watch's firmware: shows the watch's version and the server's newest, and on a tap
 * downloads the newest and sends it to the watch, showing the progress and the result.
 */
public class FirmwareUpgradeActivity extends PlainScreenActivity implements FirmwareUpgradeListener {

    private FirmwareUpgrader upgrader;
    private TextView status;
    private ProgressBar progress;
    private Button upgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_firmware_upgrade);
        ((TextView) findViewById(R.id.tv_current_version)).setText(getString(R.string.firmware_current_version,
                "" + ConnectionManager.getInstance().getFirmwareVersion()));
        status = findViewById(R.id.tv_upgrade_status);
        progress = findViewById(R.id.pb_upgrade);
        upgrade = findViewById(R.id.btn_upgrade);
        // The button stays disabled until onUpgradeInfo offers a version, and each tap disables it
        // again, so a second tap cannot start another download while one runs.
        upgrade.setEnabled(false);
        upgrade.setOnClickListener(v -> {
            upgrade.setEnabled(false);
            upgrader.downloadAndUpgrade();
        });
        // The checking text is set before checkVersion runs, so any reply from the check
        // overwrites it.
        status.setText(R.string.firmware_checking);
        upgrader = new FirmwareUpgrader(this);
        upgrader.checkVersion();
    }

    @Override
    protected void onDestroy() {
        // The upgrader is released before the activity goes away.
        upgrader.release();
        super.onDestroy();
    }

    @Override
    public void onVersionChecked(int state, String newVersion) {
        // Only the failed and latest states change the text here; the new-version text is set in
        // onUpgradeInfo.
        if (state == FirmwareUpgrader.STATE_FAILED) {
            status.setText(R.string.firmware_check_failed);
        } else if (state == FirmwareUpgrader.STATE_LATEST) {
            status.setText(R.string.firmware_latest);
        }
    }

    @Override
    public void onUpgradeInfo(boolean mustUpgrade, boolean silent, String newVersion, long fileSize, String fileMd5) {
        // Only the version is shown; whether the upgrade is mandatory or silent, and the file's
        // size and checksum, are not used here.
        status.setText(getString(R.string.firmware_new_version, newVersion));
        upgrade.setEnabled(true);
    }

    @Override
    public void showUpgrading() {
        status.setText(R.string.firmware_upgrading);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFirmwareProgress(long totalSize, long offset) {
        // The max is reset on every call, so the bar shows offset out of totalSize; for example,
        // 40960 of 163840 fills a quarter.
        progress.setMax((int) totalSize);
        progress.setProgress((int) offset);
    }

    @Override
    public void onUpgradeError(int result) {
        status.setText(getString(R.string.firmware_upgrade_failed, result));
        // The failure text includes the result code, and the button is enabled again so the user
        // can retry.
        upgrade.setEnabled(true);
    }

    @Override
    public void onUpgradeResult(int result) {
        status.setText(R.string.firmware_upgrade_success);
        // After success the button stays disabled, and the upgrade flag is cleared just as
        // FeaturePresenter.unbindDevice clears it.
        ConnectionManager.getInstance().setCanUpgradeFirmware(false);
        EventBus.getInstance().post(new FirmwareUpgradeEvent(false));
    }
}

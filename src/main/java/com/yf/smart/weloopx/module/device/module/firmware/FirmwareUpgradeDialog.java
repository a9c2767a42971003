/*
 * Shows a message that the watch firmware must be upgraded, with one button that opens
 * FirmwareUpgradeActivity.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.yf.smart.weloopx.R;

/**
 * Tells that the watch must have its firmware upgraded; the one button opens FirmwareUpgradeActivity.
 */
public class FirmwareUpgradeDialog extends DialogFragment {

    public static void show(FragmentManager fm) {
        new FirmwareUpgradeDialog().show(fm, "FirmwareUpgradeDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog cannot be closed with back or an outside tap, so the upgrade button is the
        // only way to leave it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.firmware_must_upgrade)
                .setPositiveButton(R.string.firmware_upgrade_now, (dialog, which) ->
                        startActivity(new Intent(getActivity(), FirmwareUpgradeActivity.class)))
                .create();
    }
}

/*
 * A DialogFragment around an AlertDialog, so the framework rebuilds the dialog through
 * onCreateDialog after recreation. The later button only closes the dialog, and the upgrade button
 * starts the upgrade screen from the hosting activity.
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
 * Tells that a newer watch firmware can be installed; upgrade opens FirmwareUpgradeActivity.
 */
public class FirmwareUpdateDialog extends DialogFragment {

    public static void show(FragmentManager fm) {
        new FirmwareUpdateDialog().show(fm, "FirmwareUpdateDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the negative button means a tap just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.firmware_can_update)
                .setNegativeButton(R.string.firmware_later, null)
                .setPositiveButton(R.string.firmware_upgrade_now, (dialog, which) ->
                        startActivity(new Intent(getActivity(), FirmwareUpgradeActivity.class)))
                .create();
    }
}

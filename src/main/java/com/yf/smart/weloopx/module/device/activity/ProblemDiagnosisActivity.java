/*
 * The layout is set once in onCreate, but all three lines are recomputed in onResume. Changes made
 * elsewhere, such as granting notification access in system settings or the watch reconnecting,
 * therefore show when the user comes back.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;

/**
 * Problem diagnosis: whether the app may read notifications, the watch's connection state and
 * the device type it was opened for (extra KEY_DEVICE_TYPE; the main screen opens it with
 * KEY_SHOW_NOTIFICATION and no type).
 */
public class ProblemDiagnosisActivity extends PlainScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_problem_diagnosis);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notification access counts as granted only if this app's package is among the enabled
        // notification listener packages.
        boolean access = NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
        ((TextView) findViewById(R.id.tv_notification_access)).setText(getString(R.string.diagnosis_notification_access,
                getString(access ? R.string.diagnosis_ok : R.string.diagnosis_not_granted)));
        ((TextView) findViewById(R.id.tv_connection_state)).setText(getString(R.string.diagnosis_connection,
                ConnectionManager.getInstance().getState().name()));
        // Without the extra the cast yields null and the type line is hidden; otherwise the enum
        // constant's name is printed.
        DeviceType type = (DeviceType) getIntent().getSerializableExtra("KEY_DEVICE_TYPE");
        TextView typeView = findViewById(R.id.tv_device_type);
        typeView.setVisibility(type == null ? View.GONE : View.VISIBLE);
        if (type != null) {
            typeView.setText(getString(R.string.diagnosis_device_type, type.name()));
        }
    }
}

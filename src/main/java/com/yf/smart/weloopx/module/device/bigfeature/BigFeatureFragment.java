/*
 * Shows the device page: a header with the wristband's icon, id and connection look, a grid of
 * feature tiles, and an unbind dialog. A FeaturePresenter is attached when the view is built. It
 * is started when the fragment resumes while visible or later becomes visible, and stopped on
 * pause or when hidden, and it feeds refreshDevice, which fills the header and the grid. Tiles
 * either open an activity directly or go through PermissionHelper, whose result returns in
 * onPermissionChanged and is routed by request code in onFeatureAction. When a preference flag is
 * set and a firmware file exists in external storage, a FirmwareUpgrader drives a test label whose
 * text follows the upgrader's callbacks, while the upgrade row appears from FirmwareUpgradeEvent
 * posts received over the EventBus.
 */
package com.yf.smart.weloopx.module.device.bigfeature;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.device.ConnectionState;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingItem;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.UnBindDeviceEvent;
import com.yf.smart.weloopx.event.third.StatisticsActiveDisconnect;
import com.yf.smart.weloopx.util.PermissionHelper;
import com.yf.smart.weloopx.module.device.activity.MoreProductActivity;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;
import com.yf.smart.weloopx.module.device.adapter.FeatureAdapter;
import com.yf.smart.weloopx.module.device.feature.FeaturePresenter;
import com.yf.smart.weloopx.module.device.feature.FeatureView;
import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;
import com.yf.smart.weloopx.module.device.module.alarm.AlarmClockActivity;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallActivity;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeListener;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgrader;
import com.yf.smart.weloopx.module.device.module.reminder.activity.RemindersActivity;
import com.yf.smart.weloopx.module.device.module.setting.DeviceSettingActivity;
import com.yf.smart.weloopx.module.device.module.setting.DisturbActivity;
import com.yf.smart.weloopx.module.device.module.watchface.activity.NewWatchFaceActivity;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;

import java.io.File;
import java.util.List;

import pl.gatti.dgcam.CameraActivity;

/**
 * Acts both as the presenter's view and as the listener of its own FirmwareUpgrader, so presenter
 * results and upgrade callbacks both arrive on this object.
 */
public class BigFeatureFragment extends BaseFragment implements FeatureView,FirmwareUpgradeListener {

    private FeaturePresenter presenter;
    private FeatureAdapter featureAdapter;

    private Button btnFirmwareUpgrade;
    private TextView deviceProblem;
    private ImageView ivSetting;
    private TextView deviceName;
    private TextView deviceId;
    private ImageView deviceIcon;
    private View rlFirmwareUpgrade;
    private AlertDialog dialog;
    private PopupWindow popupWindow;
    private Button btnFinish;
    private ImageView ivSleepMoon;
    private TextView tvDesc;
    private ImageView ivArrow;
    private View popupView;
    private View llPerson;
    private ImageView ivArrow2;
    private TextView tvDesc2;
    private View rootView;
    private TextView otaTest;
    /**
     * Stays null unless the alpha flag is set and the firmware file exists; every use checks for
     * null except the label's click handler, which is only installed right after the upgrader is
     * created.
     */
    private FirmwareUpgrader firmwareUpgrader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_big_feature, null);

        GridView gridView = rootView.findViewById(R.id.gv_feature);
        featureAdapter = new FeatureAdapter(getActivity());
        gridView.setAdapter(featureAdapter);

        // A fresh presenter is made on each view creation and attached before the grid's click
        // listener is set, so tile clicks can always reach it.
        presenter = new FeaturePresenter();
        presenter.attachView(this);
        gridView.setOnItemClickListener(itemClickListener);

        View header = rootView.findViewById(R.id.device_header);

        deviceIcon = header.findViewById(R.id.device_icon);
        deviceId = header.findViewById(R.id.device_id);
        deviceName = header.findViewById(R.id.device_name);
        // The name starts as the fixed wristband text; refreshDevice later swaps it for the
        // disconnect text when the presenter reports no connection.
        deviceName.setText(R.string.chevy_wristband);

        rlFirmwareUpgrade = header.findViewById(R.id.rlFirmwareUpgrade);
        btnFirmwareUpgrade = rlFirmwareUpgrade.findViewById(R.id.btnFirmwareUpgrade);
        // Any running test upgrader is stopped before opening the upgrade screen, as the settings
        // button also does before opening device settings.
        btnFirmwareUpgrade.setOnClickListener(view -> {
            if (firmwareUpgrader != null) {
                firmwareUpgrader.stop();
            }
            startActivity(new Intent(getActivity(), FirmwareUpgradeActivity.class));
        });

        deviceProblem = header.findViewById(R.id.device_problem);
        deviceProblem.setOnClickListener(view -> {
            showUnbindDialog();
        });

        ivSetting = header.findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener(view -> {
            // Settings open only once the connection state is protocolInstalled; every other
            // state, such as still connecting, shows a toast instead.
            if (ConnectionManager.getInstance().getState() != ConnectionState.protocolInstalled) {
                showToastById(R.string.base_settings_unused);
            }else{
                if (firmwareUpgrader != null) {
                    firmwareUpgrader.stop();
                }
                startActivity(new Intent(getActivity(), DeviceSettingActivity.class));
            }
        });
        otaTest = header.findViewById(R.id.ota_test);
        SharedPreferences sp = DeviceManager.getInstance().getSharedPreferences();
        // The test upgrade label is shown only when this flag is true in the device manager's
        // preferences and the file exists; both else branches hide the label.
        boolean isServerAlpha = sp.getBoolean("KEY_SERVER_ALPHA", false);
        if (isServerAlpha) {
            File file = new File(Environment.getExternalStorageDirectory() + "/app_rel.bin");
            if (file.exists()) {
                // A view made again by the pager brings a new upgrader; the previous one is released.
                if (firmwareUpgrader != null) {
                    firmwareUpgrader.release();
                }
                firmwareUpgrader = new FirmwareUpgrader(this);
                firmwareUpgrader.checkVersion();
                otaTest.setVisibility(View.VISIBLE);
                // The label starts as the connected firmware version; showNewVersion may replace
                // it later, and it is overwritten with "null" below when the presenter reports no
                // connection.
                otaTest.setText(ConnectionManager.getInstance().getFirmwareVersion());
                otaTest.setOnClickListener((v) -> {
                    // The label text doubles as a busy flag: showUpgrading writes "upgrade...",
                    // and while that text is shown a tap only toasts instead of starting a second
                    // upgrade of the same file.
                    if (TextUtils.equals(otaTest.getText().toString(), "upgrade...")) {
                        Toast.makeText(getActivity(), "upgrading...", Toast.LENGTH_SHORT).show();
                    } else {
                        firmwareUpgrader.upgrade(file);
                    }
                });

                if (!presenter.isConnected()) {
                    otaTest.setText("null");
                }
            } else {
                otaTest.setVisibility(View.GONE);
            }
        } else {
            otaTest.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        Logger.i("BigFeatureFragment", "onResume");
        super.onResume();
        // Presenter start and bus registration happen here only when the page is visible to the
        // user; for a hidden page they happen later in setUserVisibleHint. The upgrade row check
        // runs in either case.
        if (getUserVisibleHint()) {
            presenter.start();
            EventBus.getInstance().register(this);
        }
        updateUpgradeVisibility(ConnectionManager.getInstance().canUpgradeFirmware());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering and stopping are unconditional here, so they pair with whichever of the
        // two start paths ran.
        EventBus.getInstance().unregister(this);
        presenter.stop();
    }

    @Override
    public void onDestroy() {
        Logger.i("BigFeatureFragment", "onDestroy()");
        super.onDestroy();
        // Released and nulled so that the null checks in the click handlers and callbacks skip it
        // afterwards.
        if (firmwareUpgrader != null) {
            firmwareUpgrader.release();
            firmwareUpgrader = null;
        }
    }

    @Override
    public void onStop() {
        Logger.i("BigFeatureFragment", "onStop()");
        super.onStop();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The presenter is null until onCreateView runs, so hints that arrive earlier are ignored.
        // Becoming visible registers and starts; becoming hidden only stops the presenter and
        // leaves the bus registration in place until onPause.
        if (presenter != null) {
            if (isVisibleToUser) {
                EventBus.getInstance().register(this);
                presenter.start();
            } else {
                presenter.stop();
            }
        }
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeviceSettingItem item = (DeviceSettingItem) featureAdapter.getItem(position);
            Intent intent = null;
            // Camera, incoming call, message push and my card tiles ask PermissionHelper with
            // request codes 1, 5, 4 and 3 and return without opening anything; onFeatureAction
            // maps the same codes to their activities. Every other handled case builds an intent
            // and breaks out to startActivity.
            switch (item.getFeature()) {
                case camera:
                    PermissionHelper.requestPermission(1,BigFeatureFragment.this);
                    return;
                case basicSettings:
                    intent = new Intent(getActivity(), DeviceSettingActivity.class);
                    break;
                case moreProduct:
                    intent = new Intent(getActivity(), MoreProductActivity.class);
                    intent.putExtra("title", getStringSafe(R.string.device_weloop_product));
                    intent.putExtra("url", ApiUrls.getMoreProductUrl().toString());
                    break;
                case watchface:
                    intent = new Intent(getActivity(), NewWatchFaceActivity.class);
                    break;
                case firmwareUpgrade:
                    intent = new Intent(getActivity(), FirmwareUpgradeActivity.class);
                    break;
                case incomingCallIdentify:
                    PermissionHelper.requestPermission(5,BigFeatureFragment.this);
                    return;
                case messagePush:
                    PermissionHelper.requestPermission(4,BigFeatureFragment.this);
                    return;
                case myCard:
                    PermissionHelper.requestPermission(3,BigFeatureFragment.this);
                    return;
                case antiDisturb:
                    intent = new Intent(getActivity(), DisturbActivity.class);
                    break;
                case scheduleRemind:
                    intent = new Intent(getActivity(), RemindersActivity.class);
                    break;
                case diagnosis:
                    intent = new Intent(getActivity(), ProblemDiagnosisActivity.class);
                    intent.putExtra("KEY_DEVICE_TYPE", presenter.getDeviceType());
                    break;
                case alarm:
                    intent = new Intent(getActivity(), AlarmClockActivity.class);
                    break;
                default:
                    // Unhandled features log and return, so startActivity is never reached with a
                    // null intent.
                    Logger.e("BigFeatureFragment", "Can not handle feature " + item.getFeature());
                    return;
            }
            startActivity(intent);
        }
    };

    @Override
    public void refreshDevice(List<DeviceSettingItem> list) {
        // All view work runs inside runIfActive, as in the other callbacks here that touch views.
        runIfActive(()->{
            // The icon always comes from the Chevrolet type, whatever device the presenter
            // reports.
            DeviceType type = DeviceType.Chevrolet;
            deviceIcon.setImageResource(type.getIconFaceRes());
            deviceIcon.setVisibility(View.VISIBLE);
            String id = presenter.getDeviceId();
            // A null or empty id clears the label, so the prefix is never shown without a number.
            if (!TextUtils.isEmpty(id)) {
                String idText = formatStringSafe(R.string.id_prefix, DeviceUtils.formatDeviceId(id));
                deviceId.setText(idText);
            } else {
                deviceId.setText("");
            }
            // The connected branch restores the name and full opacity and makes the one-time
            // permission request. The disconnected branch hides the upgrade row, which
            // updateUpgradeVisibility never hides on its own.
            if (presenter.isConnected()) {
                deviceName.setText(R.string.chevy_wristband);
                setConnectedAppearance(true);
                requestMessagePushPermission();
            } else {
                deviceName.setText(getStringSafe(R.string.ble_disconnect));
                rlFirmwareUpgrade.setVisibility(View.GONE);
                setConnectedAppearance(false);
            }
            featureAdapter.setItems(list);
            // The list must not be null, since its size is read; the novice guide check runs only
            // once the grid has at least one tile.
            if (list.size()>0) {
                presenter.checkNoviceGuide();
            }
        });
    }

    private void setConnectedAppearance(boolean isDeviceConnected) {
        // Connected draws both icon and settings button at alpha 1.0; disconnected dims the icon
        // to 0.4 and the settings button to 0.3.
        deviceIcon.setAlpha(isDeviceConnected ? 1.0f : 0.4f);
        ivSetting.setAlpha(isDeviceConnected ? 1.0f : 0.3f);
    }

    private void requestMessagePushPermission() {
        // The request is one-time: the flag is set as soon as the request is issued, whatever its
        // outcome, so later refreshes skip it.
        if (!CameraSettings.getInstance().isPermissionRequested()) {
            // Uses the same code 4 as the message push tile.
            PermissionHelper.requestPermissionWithState(4,1,this);
            CameraSettings.getInstance().setPermissionRequested(true);
        }
    }

    /**
     * Probes the camera by opening it and writing its own parameters back. Any exception gives
     * false; for example, if Camera.open returns null, getParameters throws, the catch sets canUse
     * to false, and the release step below is skipped.
     */
    private boolean isCameraAvailable() {
        Camera camera = null;
        boolean canUse = true;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            canUse = false;
        }
        // The release has its own try so that a failure there cannot change the probe's result,
        // and an opened camera is always released before returning.
        if (null != camera) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canUse;
    }

    @Override
    public void onPermissionChanged(int requestCode, int permissionState) {
        // Permission results reuse the feature routing, with the request code used as the type.
        onFeatureAction(requestCode, permissionState);
    }

    @Override
    public void onFeatureAction(int type, int state) {
        // Type 1 opens the camera screen only when the probe succeeds; otherwise a rationale for
        // code 1 is shown, which needs the host to be an AppCompatActivity because of the cast.
        // Type 4 opens the white list only when state is 0, while types 3 and 5 ignore state.
        if (type == 1) {
            if (isCameraAvailable()) {
                startActivity(new Intent(getActivity(), CameraActivity.class));
            } else {
                PermissionHelper.PermissionRationale rationale = PermissionHelper.buildRationale(getActivity(), 1);
                PermissionHelper.showRationale((AppCompatActivity) getActivity(), rationale);
            }
        } else if (type == 3) {
            startActivity(new Intent(getActivity(), VCardActivity.class));
        } else if (type == 4) {
            if (state == 0) {
                startActivity(new Intent(getActivity(), WhiteListActivity.class));
            }
        }else if (type == 5) {
            startActivity(new Intent(getActivity(), IncomingCallActivity.class));
        }
    }

    @Subscribe
    public void changeUpgradeState(FirmwareUpgradeEvent event) {
        // Delivered by the EventBus only while this fragment is registered.
        boolean isCanUpgradeFirmware = event.isCanUpgradeFirmware();
        Logger.debug("BigFeatureFragment", " changeUpgradeState() isCanUpgradeFirmware = " + isCanUpgradeFirmware);
        updateUpgradeVisibility(isCanUpgradeFirmware);
    }

    private void updateUpgradeVisibility(final boolean isCanUpgradeFirmware) {
        runIfActive(new Runnable() {
            @Override
            public void run() {
                // The row is shown only when upgrading is possible and the state is
                // protocolInstalled. Any other combination leaves the row as it was, so hiding is
                // left to refreshDevice.
                boolean connected = ConnectionManager.getInstance().getState() == ConnectionState.protocolInstalled;
                if (isCanUpgradeFirmware && connected) {
                    rlFirmwareUpgrade.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showUnbindDialog() {
        // A dialog that is still showing is cancelled before a new one is built, so at most one is
        // open at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = new AlertDialog.Builder(getActivity()).create();
        // The custom layout is put on the window after show(), because the dialog installs its own
        // content when first shown and would otherwise replace it.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(R.layout.confirm_dialog);
        }
        TextView textView = window.findViewById(R.id.rv_tv_title);
        textView.setText(R.string.unbind_device);

        TextView msg = window.findViewById(R.id.rv_tv_msg);
        msg.setText(R.string.disconnect_device_msg);

        TextView sure = window.findViewById(R.id.rv_tv_sure);
        sure.setOnClickListener(view -> {
            // Confirm unbinds through the presenter and then posts three events: upgrade not
            // possible, active disconnect statistics, and unbind. Because the first event carries
            // false, this fragment's own subscriber leaves the upgrade row unchanged.
            presenter.unbindDevice();
            EventBus.getInstance().post(new FirmwareUpgradeEvent(false));
            EventBus.getInstance().post(new StatisticsActiveDisconnect());
            EventBus.getInstance().post(new UnBindDeviceEvent());
            dialog.cancel();
        });

        TextView cancel = window.findViewById(R.id.rv_tv_cancel);
        cancel.setText(getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    public void showNoviceGuide(int type) {
        // The popup and its child views are built on the first call only and reused on later
        // calls.
        if(popupWindow == null){
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.ppw_device_novice_boot, null);
            btnFinish = popupView.findViewById(R.id.btnFinish);
            llPerson = popupView.findViewById(R.id.llPerson);
            ivArrow2 = popupView.findViewById(R.id.ivArrow2);
            tvDesc2 = popupView.findViewById(R.id.tvDesc2);

            ivSleepMoon = popupView.findViewById(R.id.ivSleepMoon);
            tvDesc = popupView.findViewById(R.id.tvDesc);
            ivArrow = popupView.findViewById(R.id.ivArrow);
            // Focusable true, together with no outside touch,
            // keeps taps from reaching the screen beneath.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setOutsideTouchable(false);
        }

        btnFinish.setText(R.string.sleep_novice_boot_finish);
        // Replaced on each call; it only dismisses the popup.
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Type 1 shows the popup at the top of rootView after 600 ms, posted on a Handler bound to
        // the calling thread's looper. Type 2 only swaps the first guide views for the second set
        // and does not call show. Any other type changes nothing beyond the button.
        if(type == 1){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
                }
            }, 600);
        }else if(type == 2){
            ivSleepMoon.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
            btnFinish.setText(R.string.sleep_novice_boot_finish);
            llPerson.setVisibility(View.VISIBLE);
            ivArrow2.setVisibility(View.VISIBLE);
            tvDesc2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The version, info, progress, start, error, result and command callbacks are empty; the test
     * label changes only through showUpgrading and showNewVersion.
     */
    @Override
    public void onVersionChecked(int state, String newVersion) {

    }

    @Override
    public void onUpgradeInfo(boolean mustUpgrade, boolean silent, String newVersion, long fileSize, String fileMd5) {

    }

    @Override
    public void onFirmwareProgress(long totalSize, long offset) {

    }

    @Override
    public void onResourceProgress(long totalSize, long offset) {

    }

    @Override
    public void onUpgradeStart() {

    }

    @Override
    public void showUpgrading() {
        // The label is null before the view exists. The text written here is the one the label's
        // click handler compares against to block a second upgrade.
        if (otaTest != null) {
            runIfActive(new Runnable() {
                @Override
                public void run() {
                    otaTest.setText("upgrade...");
                }
            });
        }
    }

    @Override
    public void onUpgradeError(int result) {

    }

    @Override
    public void onUpgradeResult(int result) {

    }

    @Override
    public void onCommand(String command) {

    }

    @Override
    public void showNewVersion(final boolean hasNewVersion, final String version) {
        // Fills the test label from the upgrader's version check, which runs once in onCreateView.
        Logger.debug("BigFeatureFragment", "newVersion=" + version);
        if (otaTest != null) {
            runIfActive(() -> {
                // With a new version the label shows that version; otherwise it goes back to the
                // connected firmware version, the same text it was first given.
                if (hasNewVersion) {
                    otaTest.setText(version);
                } else {
                    otaTest.setText(ConnectionManager.getInstance().getFirmwareVersion());
                }
            });
        }
    }
}

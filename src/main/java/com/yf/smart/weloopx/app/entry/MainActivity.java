/*
 * Runs the app's bottom-tab main screen. initViews binds a ViewPager to a TabLayout that uses
 * custom tab views, and every page the pager selects is stored in currentTab and posted as a
 * MainTabSelectEvent. A MainPresenter handles device, settings and login work and calls back
 * through the MainView methods, which show toasts, dialogs and the device-tab icon. The event-bus
 * registration and the font receiver registered in onCreate are both released in onDestroy.
 * Intents that arrive later through onNewIntent are stored with setIntent, so onResume and the
 * notification handler read the newest extras.
 */
package com.yf.smart.weloopx.app.entry;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yf.gattlib.notification.NLService;
import com.yf.gattlib.util.LocalBroadcaster;
import com.yf.gattlib.util.ServiceUtils;
import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.entry.presenter.MainPresenter;
import com.yf.smart.weloopx.app.entry.presenter.MainView;
import com.yf.smart.weloopx.core.model.AlarmModel;
import com.yf.smart.weloopx.core.model.SleepModel;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.device.ConnectionState;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.event.CityChangeConfirmEvent;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.event.QueryVersionEvent;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.event.third.QqHealthOutOfDateRemindEvent;
import com.yf.smart.weloopx.module.base.sync.ActionDispatcher;
import com.yf.smart.weloopx.module.base.action.QqHealthAction;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.base.service.ServiceLauncher;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.device.bigfeature.DeviceFragment;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpdateDialog;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeDialog;
import com.yf.smart.weloopx.module.device.module.watchface.activity.MyWatchFaceActivity;
import com.yf.smart.weloopx.module.goal.fragment.GoalFragment;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.fragment.PersonalFragment;
import com.yf.smart.weloopx.module.personal.qq.activity.QqSportActivity;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;
import com.yf.smart.weloopx.util.DatabaseManager;
import com.yf.smart.weloopx.util.PermissionHelper;

/**
 * MainActivity，APP主页面，用底部Tab管理不同业务的Fragment
 */
public class MainActivity extends AppActivity implements MainView, PermissionHelper.PermissionResultListener, ConfirmDialog.ConfirmDialogListener {
    private static final String TAG = "MainActivity";
    /**
     * Four fragment classes, one per tab position, with DeviceFragment at index 2; the literal 2
     * used for pages and the icon slot throughout this class refers to that position.
     */
    public static final Class[] fragmentClasses = new Class[]{
            GoalFragment.class,
            SportFragment.class,
            DeviceFragment.class,
            PersonalFragment.class};

    /**
     * Tab titles by position, read by createTabView. This array, iconResIds and tabIcons each need
     * an entry for every tab the pager adapter reports, which is four as written.
     */
    private final int[] titleResIds = new int[]{
            R.string.daily,
            R.string.ranking,
            R.string.device_settings,
            R.string.me,
    };

    /**
     * Starting tab icons by position. The entry at index 2 is also the icon that updateTabIcon
     * falls back to for unlisted device types.
     */
    private final int[] iconResIds = new int[]{
            R.drawable.icon_chat,
            R.drawable.icon_contacts,
            R.drawable.icon_discover,
            R.drawable.icon_me,
    };

    private LayoutInflater inflater;
    private ViewPager viewPager;
    private MainPresenter presenter;
    /**
     * Filled by createTabView so that setTabIcon can later swap the slot-2 icon; every entry stays
     * null until initViews has run.
     */
    private ImageView[] tabIcons = new ImageView[4];
    /**
     * Index of the selected page. onPageSelected updates it, and getCurrentTab and onKeyDown read
     * it; initViews starts it at 0.
     */
    private int currentTab;
    /**
     * A watch-face file waiting for the storage permissions (request code 3).
     */
    private String pendingWatchFacePath;

    /**
     * FONT_RESTORE: the app font was restored, so the screen is drawn again with it.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast that passes the filter rebuilds the activity through onDestroy and
            // onCreate, so the receiver and bus registrations are released and then taken again.
            recreate();
        }
    };

    /**
     * Opens the app databases on an AsyncTask worker thread so that onCreate does not wait for
     * them. It is started with an empty String array and always returns null.
     */
    private class DatabaseInitTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            return openDatabase((String[]) params);
        }

        protected String openDatabase(String... urls) {
            try {

                // Any exception from init or from the open-check is printed and swallowed, so a
                // database failure does not stop the main screen from starting.
                DatabaseManager.init(getApplication());

                // Logs whether newCall.db is open right after init; getDatabase is called here
                // only for this check.
                Logger.debug(TAG, " call db is open = " + DatabaseManager.getInstance().getDatabase("newCall.db").isOpen());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    private final int initialTab = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and initViews come before the presenter starts and before
        // handleNotificationIntent runs, so viewPager and tabIcons exist when those reach them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        //注册消息接收
        EventBus.getInstance().register(this);

        // Only the font-restore action passes this filter; onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yf.smart.weloop.action.FONT_RESTORE");
        LocalBroadcaster.getInstance().registerReceiver(broadcastReceiver, filter);

        // The presenter receives this activity both as a context and as its MainView, plus the
        // launch intent. start runs first and then checkSettings, which is run again from the
        // dialog cancel paths and from onActivityResult.
        presenter = new MainPresenter(this, this, getIntent());
        presenter.start();
        presenter.checkSettings();

        AppManager.getInstance().init();

        //数据库初始化Task
        new DatabaseInitTask().execute(new String[0]);
        // Initializes the map SDK with the application context rather than the activity.
        SDKInitializer.initialize(getApplicationContext());

        // Registers this activity as a PermissionResultListener under key 2. The watch-face
        // storage request is created with code 3 and its result comes back through
        // onPermissionsGranted.
        PermissionHelper.registerListener(2, this);
        //获取用户信息
        UserReaderEntity userReaderEntity = UserDataModel.getInstance().getUserReader();
        // The crash reporter gets the user id "0" when no user record is stored; otherwise it gets
        // the stored mobile number.
        if (userReaderEntity == null) {
            CrashReport.setUserId(this, "0");
        } else {
            CrashReport.setUserId(this, userReaderEntity.getMobile());
        }

        //检查更新
        Beta.checkUpgrade(false, false);
        // Lets a launch from a notification choose the starting tab, the same way a later
        // notification intent does in onNewIntent.
        handleNotificationIntent(getIntent());

        //友盟初始化
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setEncryptEnabled(true);
    }


    /**
     * 初始化底部导航栏
     */
    private void initViews() {
        // The inflater is kept for createTabView, which inflates one tab item per position.
        inflater = LayoutInflater.from(this);

        viewPager = (ViewPager) findViewById(R.id.contentPanel);
        // The adapter takes the framework FragmentManager. setupWithViewPager then creates one tab
        // per adapter page, so the adapter decides the tab count.
        viewPager.setAdapter(new TabPagerAdapter(getFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

        currentTab = 0;

        View initialSelectTabView = null;

        // Each tab gets a custom view from createTabView; a position past 3 would run beyond the
        // four-entry resource arrays. The view at position 0 is kept so it can be marked selected
        // later.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabIteView = createTabView(i);
                tab.setCustomView(tabIteView);

                if (i == 0) {
                    initialSelectTabView = tabIteView;
                }
            }
        }

        // Only onPageSelected does any work: it keeps currentTab in step with the pager and posts
        // the new index on the event bus.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                Logger.debug(TAG, " BottomTabLayout onTabChanged() mTabId = " + currentTab);
                // This activity also subscribes to MainTabSelectEvent, so positionToDevice
                // receives this post and asks the pager for the page that is already current.
                EventBus.getInstance().post(new MainTabSelectEvent(currentTab));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        View finalInitialSelectTabView = initialSelectTabView;

        // Deferred with post until the tab bar has been laid out. The first custom view is then
        // marked selected, and an intent flagged by the register-info screen jumps to page 2.
        tabLayout.post(() -> {
            if (finalInitialSelectTabView != null) {
                finalInitialSelectTabView.setSelected(true);
            }
            //若是从填写信息页面过来的
            if (getIntent().getBooleanExtra("key_from_register_account_info_activity", false)) {
                //设置页面
                viewPager.setCurrentItem(2);
            }
        });
    }

    /**
     * 获取当前选中的Tab
     *
     * @return 0 - 3
     */
    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 创建tab view
     */
    private View createTabView(@IntRange(from = 0, to = 3) int position) {
        // Inflated without a parent, because the TabLayout attaches the view through
        // setCustomView.
        @LayoutRes int layoutId = R.layout.item_home_tab;

        View rootView = inflater.inflate(layoutId, null);
        ImageView iconImageView = rootView.findViewById(R.id.icon);
        iconImageView.setImageResource(iconResIds[position]);

        TextView title = rootView.findViewById(R.id.title);
        title.setText(titleResIds[position]);

        // Keeping a reference to the icon view lets setTabIcon change it without searching the
        // tab's view tree.
        tabIcons[position] = iconImageView;

        return rootView;
    }

    @Override
    public void onUserInfoIncomplete() {
        // Sends the user to fill in the missing account details and closes this screen, so it does
        // not stay behind the registration screen.
        showToast(R.string.user_info_is_not_complete);
        startActivity(new Intent(this, RegisterAccountInfoActivity.class));
        finish();
    }

    @Override
    public void showWatchFaceEntry() {
        // There are three outcomes. With no connection the user gets a toast. A connected device
        // other than WELOOPXH3 or WELOOPHEY3S gets the unsupported toast and the method returns.
        // Only those two types open MyWatchFaceActivity.
        if (!ConnectionManager.getInstance().getState().isConnected()) {
            showToast(R.string.make_sure_connect_device);
        } else {
            DeviceType deviceType = ConnectionManager.getInstance().getDeviceType();
            if (DeviceType.WELOOPXH3 == deviceType
                    || DeviceType.WELOOPHEY3S == deviceType) {
            } else {
                showToast(R.string.unsupport_watch_face);
                return;
            }
            startActivity(new Intent(this, MyWatchFaceActivity.class));
        }
    }

    @Override
    public void onDeviceDamaged() {
        showToast(R.string.device_is_damage);
    }

    @Override
    public void onInvalidWatchFace() {
        showToast(R.string.invalid_watch_face);
    }

    @Override
    public void onMagicMismatch() {
        showToast(R.string.magic_miss_match);
    }

    @Override
    public void onDialogResult(String tag, boolean isOk) {
        // Dispatches by dialog tag: "qq_out_of_date" is matched ignoring case, while "cp" and "ee"
        // must match exactly; any other tag is ignored. The tags must equal the ones passed to
        // ConfirmDialog.show, as in onQqHealthOutOfDate and showSettingsIncorrectDialog.
        if ("qq_out_of_date".equalsIgnoreCase(tag)) {
            // A negative answer opens the sport page flagged as out of date; a positive answer
            // starts authorization through the presenter.
            if (!isOk) {
                Intent intent = new Intent(MainActivity.this, QqSportActivity.class);
                intent.putExtra("is_out_of_date", true);
                startActivity(intent);
            } else {
                presenter.authorizeQqHealth();
            }
        } else if ("cp".equals(tag)) {
            // For both "cp" and "ee", a positive answer opens a web page and a negative answer
            // runs presenter.checkSettings again.
            if (isOk) {
                //打开网页
                Uri uri = ApiUrls.getCpUrl().build();
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                //取消操作
                presenter.checkSettings();
            }
        } else if ("ee".equals(tag)) {
            if (isOk) {
                //前往网页系设置解决方案
                Uri.Builder builder = ApiUrls.getSettingsHelpUrl();
                // The device model is upper-cased before it is appended: a Build.MODEL of "Pixel
                // 3" is sent as phoneModel=PIXEL 3, encoded by Uri.Builder.
                builder.appendQueryParameter("phoneModel", Build.MODEL.toUpperCase());
                Uri uri = builder.build();
                Logger.e("SettingsChecker ", uri.toString());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                //取消操作
                presenter.checkSettings();
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that handleLoginResult in the following onResume, and the
        // notification check below, read this intent's extras instead of the launch ones.
        setIntent(intent);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // A missing or empty WF_PATH skips the transfer; the splash screen always sends it
            // empty.
            String wfPath = bundle.getString("WF_PATH");
            if (!TextUtils.isEmpty(wfPath)) {
                sendWatchFaceFile(wfPath);
            }
        }

        handleNotificationIntent(getIntent());
    }

    private void handleNotificationIntent(Intent intent) {

        // -1 is the default for an intent without this extra, such as a plain launch, and the
        // method returns after logging. A value of 1 selects page 0 and a value of 0 selects page
        // 2; any other value changes nothing.
        int notificationType = intent.getIntExtra("key_notification_type", -1);
        if (notificationType == -1) {
            Logger.e(TAG, "onNewIntent, notificationType is invalid");
            return;
        }

        if (notificationType == 1) {
            Logger.debug(TAG, "onNewIntent, notificationType is NOTIFICATION_TYPE_HAVE_PAIRED_DEVICE");
            viewPager.setCurrentItem(0);
        } else if (notificationType == 0) {
            Logger.debug(TAG, "onNewIntent, notificationType is NOTIFICATION_TYPE_NOT_HAVE_PAIRED_DEVICE");
            viewPager.setCurrentItem(2);
        }

    }

    /**
     * 发送表盘文件
     */
    private void sendWatchFaceFile(String filePath) {
        android.util.Log.e(TAG, " ..........getPath = " + filePath);
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        // The transfer runs on a new thread so the file work stays off the UI thread. Without both
        // storage permissions, the path waits for the answer to a request with code 3.
        if (PermissionHelper.hasPermissions(this, permissions)) {
            new Thread(() -> presenter.sendWatchFaceFile(filePath)).start();
        } else {
            // Only one path is kept, so a second request made before the answer arrives replaces
            // the first.
            pendingWatchFacePath = filePath;
            PermissionHelper.requestPermissions(this, PermissionHelper.createRequest(this, 3));
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the activity and
        // its presenter stay alive.
        moveTaskToBack(true);
    }

    /**
     * 登陆异常处理
     */
    private void handleLoginResult() {
        // Reads the login result that the caller placed in the current intent, and returns at once
        // when there is no intent or no extras.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String result = bundle.getString("login_result");
        String loginMsg = bundle.getString("login_msg");
        String from = bundle.getString("FROM");
        // Handled once: a later resume finds neither extra.
        intent.removeExtra("login_result");
        intent.removeExtra("FROM");
        // A FROM value of "qqhealth", in any letter case, dispatches a QqHealthAction.
        boolean isFromQqHealth = "qqhealth".equalsIgnoreCase(from);
        if (isFromQqHealth) {
            ActionDispatcher.getInstance().dispatch(new QqHealthAction());
        }
        Logger.e(TAG, " bundle isFromQqHealth = " + isFromQqHealth);
        // Only a login_result of exactly "2020" opens the maintenance dialog, with login_msg as
        // its message when that extra is present.
        if ("2020".equals(result)) {
            showMaintenanceDialog(loginMsg);
        }
    }


    @com.squareup.otto.Subscribe
    public void onCityChangeConfirm(CityChangeConfirmEvent event) {

        // No screen opens when the saved city name is null or empty; otherwise
        // CityChangeTipActivity receives it under city_name.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String cityName = AlarmModel.getInstance().getCityName();
                if (TextUtils.isEmpty(cityName)) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, CityChangeTipActivity.class);
                intent.putExtra("city_name", cityName);
                startActivity(intent);
            }
        });

    }

    @Override
    public void showMaintenanceDialog(String title) {
        // show() runs before the window content is replaced, because AlertDialog installs its own
        // layout when first shown and would cover any content set earlier. The color 0 makes the
        // window background fully transparent.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();

        Window window = alertDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.dialog_only_confirm);

        final String tips = getString(R.string.server_maintain);
        TextView dialogTitle = window.findViewById(R.id.rv_tv_title);
        dialogTitle.setText(tips);

        TextView btnSure = window.findViewById(R.id.rv_tv_sure);
        btnSure.setText(getString(R.string.sure));
        btnSure.setOnClickListener(view -> {
            alertDialog.cancel();
        });
        TextView dialogMsg = window.findViewById(R.id.rv_tv_msg);

        // The title always shows the server-maintenance text. The message uses the caller's text,
        // or repeats the maintenance text when the caller passed null or empty.
        if (TextUtils.isEmpty(title)) {
            dialogMsg.setText(tips);
        } else {
            dialogMsg.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "Main onDestroy");
        LocalBroadcaster.getInstance().unregisterReceiver(broadcastReceiver);
        // Releases in reverse of onCreate: the font receiver, then the presenter, then the
        // event-bus registration, all before super.onDestroy.
        presenter.onDestroy();
        //反注册消息接收
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page tracking that MobclickAgent.onResume started in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // presenter.onResume runs before super.onResume. Each resume then handles any login result
        // left in the intent, calls ServiceLauncher.start and refreshes the sleep data.
        presenter.onResume();
        super.onResume();

        Logger.i(TAG, "Main onResume");
        handleLoginResult();
        ServiceLauncher.start();
        SleepModel.getInstance().refresh();
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.onResume(this);
        // The login state is checked only while the presenter reports that the account has not
        // been logged out.
        boolean isLogoutAccount = presenter.isLogoutAccount();
        if (!isLogoutAccount) {
            checkLoginState();
        }
    }

    @Override
    protected void onStop() {
        Logger.i(TAG, " onStop");
        super.onStop();
    }

    @Override
    public void onPermissionsGranted(int permissionRequestCode, int permissionsGrantedSize) {
        Logger.debug(TAG, "onPermissionsGranted");
        // Acts only on request code 3 while a path is waiting. The path is cleared first, so a
        // partial grant drops it. With both storage permissions granted (size 2),
        // sendWatchFaceFile runs again, checks the permissions once more and starts the transfer.
        if (permissionRequestCode == 3 && pendingWatchFacePath != null) {
            String filePath = pendingWatchFacePath;
            pendingWatchFacePath = null;
            if (permissionsGrantedSize == 2) {
                sendWatchFaceFile(filePath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @com.squareup.otto.Subscribe
    public void onQqHealthOutOfDate(QqHealthOutOfDateRemindEvent event) {
        // The "qq_out_of_date" tag routes the user's answer back to onDialogResult.
        ConfirmDialog.show(getFragmentManager(),
                "qq_out_of_date",
                getString(R.string.qq_health_out_date_dialog),
                getString(R.string.authorize),
                getString(R.string.cancel),
                R.layout.confirm_gray_dialog1);
    }

    @Override
    public void showDeviceState(DeviceType deviceType, ConnectionState connectionState, boolean canUpgradeFirmware) {
        Logger.debug(TAG, " showDeviceState() canUpgrade = " + canUpgradeFirmware);
        // Only logs whether NLService is running; the result does not affect the icon.
        Logger.print("  NLService is running ? = " + ServiceUtils.isServiceRunning(this, NLService.class.getName()));

        // Stores the upgrade flag on ConnectionManager, then redraws the device tab icon from the
        // same flag.
        ConnectionManager.getInstance().setCanUpgradeFirmware(canUpgradeFirmware);
        updateTabIcon(deviceType, canUpgradeFirmware);
    }

    @Override
    public void showSettingsIncorrectDialog() {
        // The "ee" tag sends the answer to the help-page branch of onDialogResult.
        ConfirmDialog.show(getFragmentManager(),
                "ee",
                getString(R.string.settings_incorrect_detail),
                getString(R.string.cancel),
                getString(R.string.more_help),
                R.layout.error_exit_gray_dialog
        );

    }

    @Override
    public void showFirmwareUpgradeDialog() {
        FirmwareUpgradeDialog.show(getFragmentManager());
    }

    @Override
    public void showFirmwareUpdateDialog() {
        FirmwareUpdateDialog.show(getFragmentManager());
    }

    @Override
    public void showNotificationPermissionTip() {

        // The tip has two exits. Confirm opens the notification listener settings, falling back to
        // accessibility settings when no activity handles that action. Cancel closes the dialog
        // and runs checkSettings again.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();

        Window window = alertDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.confirm_dialog);

        TextView dialogTitle = window.findViewById(R.id.rv_tv_title);
        dialogTitle.setText(getString(R.string.access_notification_tips_title));

        TextView tv = window.findViewById(R.id.rv_tv_msg);
        tv.setText(getString(R.string.access_notification_tips));

        TextView txSure = window.findViewById(R.id.rv_tv_sure);
        txSure.setOnClickListener(v -> {
            try {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                if (getPackageManager().queryIntentActivities(intent, 0).size() <= 0) {
                    intent.setAction("android.settings.ACCESSIBILITY_SETTINGS");
                }
                // Request code 1 makes onActivityResult run checkSettings once the user comes
                // back. The finally block closes the dialog even when starting the activity
                // throws.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Logger.e(TAG, "showNotificationPermissionTip, exception = " + e);
            } finally {
                alertDialog.cancel();
            }
        });

        TextView txCancel = window.findViewById(R.id.rv_tv_cancel);
        txCancel.setOnClickListener(v -> {
            alertDialog.cancel();
            presenter.checkSettings();
        });
    }

    @Override
    public void showNotificationInvalidTip() {

        // Uses the same dialog frame as showNotificationPermissionTip, but confirm opens
        // ProblemDiagnosisActivity with KEY_SHOW_NOTIFICATION set. Exceptions are logged and the
        // dialog always closes.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();

        Window window = alertDialog.getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.confirm_dialog);

        TextView dialogTitle = window.findViewById(R.id.rv_tv_title);
        dialogTitle.setText(getString(R.string.access_notification_tips_title));

        TextView tv = window.findViewById(R.id.rv_tv_msg);
        tv.setText(getString(R.string.notification_push_invalid));

        TextView txSure = window.findViewById(R.id.rv_tv_sure);
        txSure.setText(R.string.understanding_details);
        txSure.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(this, ProblemDiagnosisActivity.class);
                intent.putExtra("KEY_SHOW_NOTIFICATION", true);
                startActivity(intent);
            } catch (Exception e) {
                Logger.e(TAG, "showNotificationInvalidTip, exception = " + e);
            } finally {
                alertDialog.cancel();
            }
        });

        TextView txCancel = window.findViewById(R.id.rv_tv_cancel);
        txCancel.setOnClickListener(v -> {
            alertDialog.cancel();
            presenter.checkSettings();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the settings screen opened from showNotificationPermissionTip; returning from
        // it runs checkSettings again whatever the result code.
        if (requestCode == 1) {
            presenter.checkSettings();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 固件升级状态改变
     */
    @com.squareup.otto.Subscribe
    public void onChangeFirmwareUpgradeState(FirmwareUpgradeEvent event) {
        Logger.debug(TAG, " onChangeFirmwareUpgradeState() isCanUpgradeFirmware = " + event.isCanUpgradeFirmware());
        // The event carries only the upgrade flag, so the device type is read from
        // ConnectionManager when the event is handled.
        updateTabIcon(ConnectionManager.getInstance().getDeviceType(), event.isCanUpgradeFirmware());
    }


    /**
     * 根据固件升级状态装换Tab view icon
     */
    private void updateTabIcon(DeviceType deviceType, boolean canUpgradeFirmware) {
        // The new-version badge needs both a connection in the protocolInstalled state and the
        // upgrade flag. For example, a WELOOPXH3 with canUpgradeFirmware true in any other state
        // gets icon_watch_normal. The first group of types uses the watch icons and the second
        // group the now icons; any other type resets slot 2 to icon_discover, its starting icon.
        boolean connectedAndSupport = ConnectionManager.getInstance().getState() == ConnectionState.protocolInstalled;
        boolean canUpgrade = connectedAndSupport && canUpgradeFirmware;

        int iconResId;

        switch (deviceType) {
            case WN02B01:
            case WN08B08:
            case WELOOPHEY3S:
            case WELOOPXH3:
                iconResId = canUpgrade ? R.drawable.icon_watch_new_version : R.drawable.icon_watch_normal;
                break;
            case BN01L02:
            case BN01SH02:
            case NOW2:
            case X9K:
            case WELOOPNOW3:
            case MyChery:
            case Chevrolet:
                iconResId = canUpgrade ? R.drawable.icon_now_new_version : R.drawable.icon_now_normal;
                break;
            default:
                iconResId = R.drawable.icon_discover;
                break;
        }

        setTabIcon(iconResId);
    }

    private void setTabIcon(@DrawableRes int iconResId) {
        // Runs on the UI thread, so callers on any thread can use it. Nothing happens while slot 2
        // has no icon view yet.
        runOnUiThread(() -> {
            ImageView imageView = tabIcons[2];

            if (imageView == null) {
                return;
            }

            imageView.setImageResource(iconResId);
        });
    }

    /**
     * 音量键、删除键不处理；设备Tab下拦截其他按键并通知替换Fragment
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for the volume and delete keys leaves them unhandled here. Any other key
        // pressed while page 2 is current is consumed and posts a ReplaceFragmentEvent with an
        // empty string; on any other page the key goes to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            return false;
        } else {
            Boolean onKeyDown = false;
            if (currentTab == 2) {
                onKeyDown = true;
                EventBus.getInstance().post(new ReplaceFragmentEvent(""));
            }
            return onKeyDown || super.onKeyDown(keyCode, event);
        }
    }

    @com.squareup.otto.Subscribe
    public void onInvalidAccessToken(InvalidAccessTokenEvent event) {

    }

    @com.squareup.otto.Subscribe
    public void onQueryVersion(QueryVersionEvent event) {
        Logger.i(TAG, "onQueryVersion success");
        // Each version event opens a new one-button dialog, and its button only dismisses it.
        showVersionUpdateDialog();
    }

    @com.squareup.otto.Subscribe
    public void positionToDevice(MainTabSelectEvent event){

        runOnUiThread(() -> {
            // Moves the pager to whatever position the event carries, including events this
            // activity posts itself from onPageSelected.
            viewPager.setCurrentItem(event.getMainTabPosition());
        });
    }

    private void showVersionUpdateDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.confirm_dialog_single_center);
        window.findViewById(R.id.rv_tv_title).setVisibility(View.GONE);
        TextView tv = window.findViewById(R.id.rv_tv_msg);
        tv.setText(R.string.detect_app_version_update);

        TextView txSure = window.findViewById(R.id.rv_tv_sure);
        txSure.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
    }
}

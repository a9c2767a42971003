/*
 * Lets the user choose the city for weather, either from a searchable, letter-indexed city list
 * with up to three recent picks, or by automatic location through the Baidu LocationClient. A
 * toggle switches modes: checked hides the search and list panels and requests a location fix,
 * while unchecked shows them again. The flag isChoiceCity holds the mode across the toggle
 * listener, refreshCityList and onResume. The city list is loaded by a task posted to a background
 * ThreadHandler, and the CityView callbacks pass lists to refreshCityList, which rebuilds the
 * adapter on the UI thread. Each pick goes through selectCity, which stores the city through
 * CityPresenter and sets result code 1000.
 */
package com.yf.smart.weloopx.module.base.address;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.yf.lib.event.EventBus;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.lib.thread.ThreadHandler;
import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.stickylistheaders.SectionBar;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;
import com.yf.smart.weloopx.util.PermissionHelper;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.device.module.setting.city.CityPresenter;
import com.yf.smart.weloopx.module.device.module.setting.city.CityView;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;
import com.yf.smart.weloopx.module.weather.WeatherModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectCityActivity extends AppActivity implements AdapterView.OnItemClickListener, PermissionHelper.PermissionResultListener, CityView {

    private static final String TAG = "SelectCityActivity";

    /**
     * Result code passed to setResult by sendResult, whether or not a city was chosen; the boolean
     * extra tells the caller which case happened.
     */
    private static final int RESULT_CITY_CHANGED = 1000;

    // 顶部标题
    @ViewInject(R.id.at_tv_title)
    TextView titleText;
    // 搜索 城市
    @ViewInject(R.id.etSearch)
    EditText searchEdit;
    // 城市列表
    @ViewInject(R.id.lvCity)
    StickyListHeadersListView cityListView;
    // 城市首字母列表
    @ViewInject(R.id.sbCity)
    SectionBar sectionBar;
    // 定位图标
    @ViewInject(R.id.ivLocationIcon)
    ImageView locationIcon;

    @ViewInject(R.id.tvSwitchMsg)
    TextView switchMsgView;

    @ViewInject(R.id.rlInputTxt)
    RelativeLayout inputLayout;

    @ViewInject(R.id.rlCityList)
    RelativeLayout cityListLayout;

    @ViewInject(R.id.btnRelocation)
    OptionToggleButton relocationToggle;

    private View currentCityHeaderView;

    // 定位城市 View
    private TextView currentCityView;

    private LinearLayout headerLayout;

    // 最近访问城市
    private String recentCityNames = "";

    /**
     * Display copies of the comma-separated recent names; entries may be shortened, so click
     * handlers split recentCityNames again to get full names.
     */
    private String[] recentCities;

    private List<ChinaCityEntity> cityList = new ArrayList<>();

    private CityListAdapter cityAdapter;

    private ThreadHandler handler;

    private LocationClient locationClient;

    /**
     * Milliseconds for every slide-and-fade panel animation.
     */
    private int animDuration = 200;

    /**
     * True when the saved city was picked by hand (CityType.CHOICE); it is the inverse of the
     * relocation toggle's checked state and decides what refreshCityList shows after a full load.
     */
    private boolean isChoiceCity;

    private CityPresenter cityPresenter;

    /**
     * Reacts to the relocation toggle. Checked means automatic location, so isChoiceCity becomes
     * false, the presenter is told, the list and section bar are hidden, and a fix is requested.
     * Unchecked brings the list back and marks the location row as off.
     */
    private CompoundButton.OnCheckedChangeListener relocationCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            runOnUiThread(() -> {
                switchMsgView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                Logger.d(TAG, "点击定位按钮开关: isChecked = " + isChecked);
                // 点击定位
                isChoiceCity = !isChecked;
                cityPresenter.setAutoLocation(isChecked);
                cityListView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                sectionBar.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                onLocationToggled(isChecked);
                updateLocationView(isChecked);
            });
        }
    };

    /**
     * Posted to the background handler so loading the city list does not block the UI thread;
     * onStop and onDestroy remove it before quitting that thread.
     */
    private Runnable loadCitiesTask = new Runnable() {
        @Override
        public void run() {
            cityPresenter.loadCities();
        }
    };

    // 搜索内容
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the search box restores the full list kept in cityList without another
            // presenter call; any other text is passed to the presenter as a search.
            String content = searchEdit.getText().toString();
            Logger.d(TAG, "搜索内容为: " + content);
            if (TextUtils.isEmpty(content)) {
                refreshCityList(true, cityList);
            } else {
                cityPresenter.searchCity(content);
            }
        }
    };

    // 点击定位城市事件
    private View.OnClickListener currentCityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(TAG, "点击定位城市tvCurCity， 内容  = " + currentCityView.getText().toString());
            // The shown text has the auto_location prefix, so it is stripped to get the bare name.
            // Placeholder texts such as the failure or "locating" messages are not city names and
            // are ignored, so clicking them selects nothing.
            String cityName = currentCityView.getText().toString().replace(getString(R.string.auto_location), "");
            if (TextUtils.isEmpty(cityName) || cityName.contains(getString(R.string.gps_location_fail)) || cityName.contains(getString(R.string.location_city))) {
                return;
            }
            selectCity(WeatherModel.CityType.GPS, cityName, true);
        }
    };

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be injected before initViews uses them, and the handler and
        // presenter must exist before initViews posts the load task.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayout(R.layout.activity_city_list);
        x.view().inject(this);
        handler = ThreadHandler.create("GetChinaCity");
        EventBus.getInstance().register(this);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        stopLocation();
        if (handler != null) {
            handler.removeCallbacks(loadCitiesTask);
            handler.quit();
            handler = null;
        }

        if (cityPresenter != null) {
            cityPresenter = null;
        }
    }

    @Override
    public void onPermissionResult(int requestCode, int reason) {
        // Code 2 is the request code used by both requestPermission calls in this class; its
        // result starts location.
        if (requestCode == 2) {
            startLocation();
        }
    }

    /**
     * Builds the presenter and reads the saved recent cities and mode. Note that "".split(",")
     * returns one empty string, so the length check here is always true, and initViews tests
     * recentCityNames for emptiness instead.
     */
    private void initData() {
        cityPresenter = new CityPresenter();
        cityPresenter.attachView(this);
        // 获取最近访问的城市
        recentCityNames = cityPresenter.getRecentCities();
        recentCities = recentCityNames.split(",");
        if (recentCities.length > 0) {
            for (int i = 0; i < recentCities.length; i++) {
                // Names longer than three characters are cut for the buttons, e.g. "乌鲁木齐市" becomes
                // "乌鲁木...". Only the buttons show the shortened text; their listeners pass on the full names.
                if (recentCities[i].length() > 3) {
                    recentCities[i] = recentCities[i].substring(0, 3) + "...";
                }
            }
        }

        // Whether the cached city was hand-picked sets the toggle's first state and whether the
        // list shows after loading.
        isChoiceCity = WeatherModel.getInstance().getCachedCity().getCityType() == WeatherModel.CityType.CHOICE;
        Logger.d(TAG, "是否是点击选择的城市: isChoiceCity = " + isChoiceCity);
    }

    private void initViews() {
        findViewById(R.id.at_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back button still sets the result, with isChoiceCity false, so
                // the caller can tell that nothing was picked.
                sendResult(false);
                finish();
            }
        });
        // 设置标题
        titleText.setText(R.string.city_weather_title);
        // 添加搜索内容改变事件
        searchEdit.addTextChangedListener(searchTextWatcher);
        LayoutInflater inflater = getLayoutInflater();
        // 设置HeaderView
        currentCityHeaderView = inflater.inflate(R.layout.city_list_item_current_city, null);
        RelativeLayout recentLayout = (RelativeLayout)currentCityHeaderView.findViewById(R.id.ll_history_cities);
        TextView recentlyCityTitle = (TextView) currentCityHeaderView.findViewById(R.id.tvRecentlyTitle);
        headerLayout = (LinearLayout) currentCityHeaderView.findViewById(R.id.ll_header_layout);
        // Unlike the header rows, the located-city text is found in the activity layout, not in
        // the inflated header.
        currentCityView = (TextView) findViewById(R.id.tvCurCity);
        currentCityView.setOnClickListener(currentCityClickListener);
        currentCityView.setText(getString(R.string.location_doing));
        // Set without the change listener attached yet, so the start state does not trigger
        // location or animations; the listener is attached on the next line.
        relocationToggle.setCheckedFromCode(!isChoiceCity);
        relocationToggle.setOnCheckedChangeListener(relocationCheckListener);
        switchMsgView.setVisibility(isChoiceCity ? View.GONE : View.VISIBLE);
        cityListView.setDivider(null);
        // 添加HeadView
        cityListView.addHeaderView(currentCityHeaderView);
        // 设置ListView的状态点击事件
        cityListView.setOnItemClickListener(this);
        TextView cityView1 = (TextView) currentCityHeaderView.findViewById(R.id.btn_city1);
        TextView cityView2 = (TextView) currentCityHeaderView.findViewById(R.id.btn_city2);
        TextView cityView3 = (TextView) currentCityHeaderView.findViewById(R.id.btn_city3);
        // Shows one button per recent city, up to three; with one saved name only the first button
        // is shown, and with none the whole recent section is hidden.
        if (!TextUtils.isEmpty(recentCityNames)) {
            if (recentCities.length > 0) {
                recentlyCityTitle.setVisibility(View.VISIBLE);
                recentLayout.setVisibility(View.VISIBLE);

                cityView1.setText(recentCities[0]);
                cityView1.setVisibility(View.VISIBLE);
                if (recentCities.length > 1) {
                    cityView2.setText(recentCities[1]);
                    cityView2.setVisibility(View.VISIBLE);
                    if (recentCities.length > 2) {
                        cityView3.setText(recentCities[2]);
                        cityView3.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                recentlyCityTitle.setVisibility(View.GONE);
                recentLayout.setVisibility(View.GONE);
            }
        } else {
            recentlyCityTitle.setVisibility(View.GONE);
            recentLayout.setVisibility(View.GONE);
        }

        // 点击最近选择的城市事件
        cityView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits the full saved string again so the stored name is used rather than the
                // shortened button text.
                selectCity(WeatherModel.CityType.CHOICE, recentCityNames.split(",")[0], true);
            }
        });

        cityView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(WeatherModel.CityType.CHOICE, recentCityNames.split(",")[1], true);
            }
        });

        cityView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(WeatherModel.CityType.CHOICE, recentCityNames.split(",")[2], true);
            }
        });

        // Without a network the list is never loaded and a toast is shown; with one, loading runs
        // on the background thread.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.net_unuse);
        } else {
            handler.post(loadCitiesTask);
        }
    }

    /**
     * Slides the panels away or back in. Turning location on also starts it at once if permission
     * is already granted, or asks for permission with code 2, whose result starts location in
     * onPermissionResult.
     */
    private void onLocationToggled(boolean isChecked) {
        if (isChecked) {
            hideInputPanel();
            hideCityListPanel();
            if (hasLocationPermission()) {
                Logger.d(TAG, " Have location permission");
                startLocation();
            } else {
                Logger.d(TAG, " Not have location permission");
                PermissionHelper.requestPermission(2, SelectCityActivity.this);
            }
        } else {
            showInputPanel();
            showCityListPanel();
        }
    }

    /**
     * Only while location is on can the current-city text be clicked; turning it off also replaces
     * the text with the "closed" message.
     */
    private void updateLocationView(boolean isChecked) {
        locationIcon.setImageResource(isChecked ? R.drawable.location_small_icon : R.drawable.location_off);
        currentCityView.setTextColor(getResources().getColor(isChecked ? R.color.user_green_bg : R.color.login_number_hint_color));
        currentCityView.setClickable(isChecked);
        if (!isChecked) {
            currentCityView.setText(getString(R.string.auto_location_closed));
        }
    }

    @Override
    protected void onResume() {
        // Recreates the background thread that onStop quits, so later GPS results can be posted
        // again.
        if (handler == null) {
            handler = ThreadHandler.create("GetChinaCity");
        }
        // Re-syncs the toggle with isChoiceCity without firing its listener.
        relocationToggle.setCheckedFromCode(!isChoiceCity);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The handler thread is quit here as well as in onDestroy. Because it is nulled, onDestroy
        // skips it; onResume creates it again, and GPS results arriving while stopped are dropped.
        if (handler != null) {
            handler.removeCallbacks(loadCitiesTask);
            handler.quit();
            handler = null;
        }
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows, so they are skipped and the rest shifted. With one header,
        // position 1 maps to adapter item 0.
        int headerViewCount = cityListView.getHeaderViewsCount();
        if (position < headerViewCount) {
            return;
        }
        String cityName = ((ChinaCityEntity) cityAdapter.getItem(position - headerViewCount)).getCity();
        selectCity(WeatherModel.CityType.CHOICE, cityName, true);
    }

    /**
     * Builds a new adapter for the given list on the UI thread, since callers may run on the
     * loader thread. isSearch decides whether the header with current and recent cities is shown.
     * An empty or null list only shows a failure toast and leaves the old list in place.
     */
    private void refreshCityList(final boolean isSearch, final List<ChinaCityEntity> cities) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cities != null && cities.size() != 0) {
                    Logger.d(TAG, "刷新界面 城市数量  = " + cities.size());
                    cityAdapter = new CityListAdapter(SelectCityActivity.this, cities);
                    cityListView.setAdapter(cityAdapter);
                    sectionBar.setListView(cityListView);

                    if (!isSearch) { // 不处于搜索状态
                        if (currentCityHeaderView != null && cityListView.getHeaderViewsCount() > 0) {
                            // Removing and then adding the header again makes sure it is attached
                            // once the new adapter is set.
                            cityListView.removeHeaderView(currentCityHeaderView);
                            cityListView.addHeaderView(currentCityHeaderView);
                        }
                        headerLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (currentCityHeaderView != null && cityListView.getHeaderViewsCount() > 0) {
                            cityListView.removeHeaderView(currentCityHeaderView);
                        }
                        headerLayout.setVisibility(View.GONE);
                    }


                    if (isSearch) {
                        sectionBar.setVisibility(View.VISIBLE);
                        cityListView.setVisibility(View.VISIBLE);
                        inputLayout.setVisibility(View.VISIBLE);
                    } else {
                        // After a full load, the toggle state decides the view. CHOICE shows the
                        // list with location off. Otherwise the list is hidden and a fix is
                        // requested, once location permission is granted.
                        if (isChoiceCity) {
                            sectionBar.setVisibility(View.VISIBLE);
                            cityListView.setVisibility(View.VISIBLE);
                            inputLayout.setVisibility(View.VISIBLE);
                            updateLocationView(false);
                            onLocationToggled(false);
                        } else {
                            cityListView.setVisibility(View.GONE);
                            sectionBar.setVisibility(View.GONE);
                            inputLayout.setVisibility(View.GONE);
                            if (hasLocationPermission()) {
                                startLocation();
                            } else {
                                PermissionHelper.requestPermission(2, SelectCityActivity.this);
                            }
                        }
                    }

                } else {
                    Logger.e(TAG, " cityModelList is empty");
                    showToast(isSearch ? getString(R.string.search_city_failed) : getString(R.string.get_city_list_failed));
                }
            }
        });
    }

    // 选择完城市
    private void selectCity(WeatherModel.CityType cityType, String cityName, boolean isFinish) {
        Logger.d(TAG, "选择城市完毕 cityType = " + cityType + ",cityName = " + cityName);

        // The presenter is null after onDestroy; the result is still set in that case.
        if (cityPresenter != null) {
            cityPresenter.clearCache();
            cityPresenter.addHistoryCity(cityName);
            cityPresenter.saveCity(cityType, cityName);
        }

        sendResult(true);
        if (isFinish) {
            finish();
        }
    }

    // 返回
    private void sendResult(boolean isChoice) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChoiceCity", isChoice);
        intent.putExtras(bundle);
        setResult(RESULT_CITY_CHANGED, intent);
    }

    /**
     * Shows the located city after a 500 ms delay, on the UI thread. If handler is null (after
     * onStop until onResume, or after onDestroy), nothing runs and the fix is dropped.
     */
    @SuppressLint("SetTextI18n")
    private void handleGpsCity(final String gpsCity) {
        if (handler != null) {
            handler.postDelayed(() -> runOnUiThread(() -> {
                try {
                    if (!TextUtils.isEmpty(gpsCity)) {
                        String gpsCityName = gpsCity.substring(0, gpsCity.length() - 1);
                        currentCityView.setText(getString(R.string.auto_location) + gpsCityName);
                        selectCity(WeatherModel.CityType.GPS, gpsCityName, false);
                    } else {
                        ConfirmDialog.show(getFragmentManager(), "select", getString(R.string.location_error_msg), true,
                                false);
                        updateLocationView(false);
                        relocationToggle.setChecked(false);
                        currentCityView.setText(getString(R.string.auto_location_failed) + getString(R.string.choice_city_msg));
                    }
                } catch (Exception e) {
                    Logger.logStackTrace(TAG, Log.getStackTraceString(e));
                }
            }), 500L);
        }
    }

    /**
     * The client and its options are built once and reused. It uses high accuracy, GPS on, a 3000
     * ms scan span and gcj02 coordinates, and addresses are requested so that getCity has a value.
     * Each call registers the listener, starts the client and asks for a fix.
     */
    private void startLocation() {
        Logger.d(TAG, " 创建百度的location并开始定位 = " + Logger.stackTrace("引用堆栈"));
        if (locationClient == null) {
            Logger.d(TAG, " createLocationClient()");
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setOpenGps(true);
            option.setScanSpan(3000);
            option.setCoorType("gcj02");
            option.setAddrType("all");
            option.SetIgnoreCacheException(true);
            locationClient = new LocationClient(getApplicationContext());
            locationClient.setLocOption(option);
        }

        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * Stops the client on the first result, so each startLocation gives one fix, then hands the
     * city name to handleGpsCity. Diagnostic messages are only logged.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            stopLocation();
            String gpsCity = bdLocation.getCity();
            Logger.d(TAG, " locationChangeListener gpsCity = " + gpsCity);
            handleGpsCity(gpsCity);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
            Logger.e(TAG, " 定位失败的原因：" + diagnosticMessage);
        }
    };

    @Override
    public void onCityListLoaded(List<ChinaCityEntity> chinaCities) {
        // The full list is kept for restoring after a search is cleared, even if empty; only a
        // non-empty list refreshes the view.
        cityList = chinaCities;
        Logger.d(TAG, " 获得城市列表成功，数量 =  " + (chinaCities != null ? chinaCities.size() : 0));
        if (cityList != null && cityList.size() != 0) {
            refreshCityList(false, cityList);
        }
    }

    @Override
    public void onSearchResult(List<ChinaCityEntity> chinaCities) {
        Logger.d(TAG, "搜索结果为: " + chinaCities.size());
        // Unlike onCityListLoaded, this passes empty results through, so refreshCityList shows the
        // search failure toast.
        refreshCityList(true, chinaCities);
    }

    @Override
    public void onStateChanged(int state) {

    }


    /**
     * Slides the panel down from one measured height above its place to 0 while fading in, over
     * animDuration. If the view has not been measured yet the height is 0 and only the fade shows.
     * Visibility is set when the animation ends.
     */
    private void showInputPanel() {
        float translationY = (float)inputLayout.getMeasuredHeight();

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(inputLayout, "translationY", -translationY, 0);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(inputLayout, "alpha", 0F, 1F);

        animateInView(inputLayout, objectAnimator1, objectAnimator2, animDuration);
    }

    private void showCityListPanel() {
        float translationY = (float)cityListLayout.getMeasuredHeight();

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(cityListLayout, "translationY", -translationY, 0);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(cityListLayout, "alpha", 0F, 1F);

        animateInView(cityListLayout, objectAnimator1, objectAnimator2, animDuration);
    }

    private void hideInputPanel() {
        animateOutView(inputLayout);
    }

    private void hideCityListPanel() {
        animateOutView(cityListLayout);
    }

    /**
     * Reverse of showInputPanel: slides up by the measured height and fades out, then
     * animateOutAndHide sets the view to GONE so it no longer takes space.
     */
    private void animateOutView(View view) {
        float translationY = (float)view.getMeasuredHeight();

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, "translationY", 0F, -translationY);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, "alpha", 1F, 0F);

        animateOutAndHide(view, objectAnimator2, objectAnimator1, animDuration);
    }


    /**
     * Plays both animators together over the given duration and makes the view VISIBLE only at the
     * end; cancel does nothing, so a cancelled set does not change visibility.
     */
    private void animateInView(final View view, ObjectAnimator objectAnimator1, ObjectAnimator objectAnimator2, int duration) {
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
        set.playTogether(objectAnimator1, objectAnimator2);
        set.setDuration(duration);
        set.start();
    }

    private void animateOutAndHide(final View view, ObjectAnimator objectAnimator1, ObjectAnimator objectAnimator2, int duration) {
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The GONE change is posted through runOnUiThread so it happens on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
        set.playTogether(objectAnimator1, objectAnimator2);
        set.setDuration(duration);
        set.start();
    }
}

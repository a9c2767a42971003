/*
 * Runs the goal tab by wiring several presenters to this fragment, which implements their view
 * callbacks and wraps each UI update in runIfActive. onCreate builds the long-lived presenters and
 * selects today. The view tree is built once and kept. refresh() reloads the calendar, the
 * selected day and the banner whenever the tab is resumed or becomes visible. Picking a day or
 * finishing a sync re-runs showDay, which swaps in a new DailyDataPresenter for that date. The
 * event bus registration made in onCreateView is undone in onDestroyView, and the sync and banner
 * presenters are released in onDestroy.
 */
package com.yf.smart.weloopx.module.goal.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.timetop.shark.SharkBrowser;
import com.yf.lib.event.EventBus;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.goal.entity.DynamicHeartRateViewEntity;
import com.yf.smart.weloopx.module.goal.entity.UpdateStandardRateEvent;
import com.yf.smart.weloopx.module.goal.presenter.BannerListener;
import com.yf.smart.weloopx.module.goal.presenter.BannerPresenter;
import com.yf.smart.weloopx.module.goal.presenter.CalendarPresenter;
import com.yf.smart.weloopx.module.goal.presenter.DailyDataPresenter;
import com.yf.smart.weloopx.module.goal.presenter.DailyDataView;
import com.yf.smart.weloopx.module.goal.presenter.HeartRatePresenter;
import com.yf.smart.weloopx.module.goal.presenter.HeartRateView;
import com.yf.smart.weloopx.module.goal.presenter.ModeListener;
import com.yf.smart.weloopx.module.goal.presenter.ModeSwitcher;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataPresenter;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataView;
import com.yf.smart.weloopx.module.goal.widget.CalendarAdapter;
import com.yf.smart.weloopx.module.goal.widget.HeartRateChartView;
import com.yf.smart.weloopx.module.base.sync.SyncTask;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.Date;

/**
 * The goal tab of the main screen: one day (today at first) picked on a calendar strip, its steps
 * against the goal, its heart-rate curve, the watch sync by pull-to-refresh, a banner and the goal
 * mode.
 */
public class GoalFragment extends BaseFragment implements com.yf.smart.weloopx.module.goal.presenter.CalendarView,
        DailyDataView, HeartRateView, SyncDataView, BannerListener, ModeListener,
        SwipeRefreshLayout.OnRefreshListener, CalendarAdapter.OnDayPickedListener {
    /** Minutes since the last sync after which showing the tab syncs by itself. */
    private static final int AUTO_SYNC_MINUTES = 120;
    /**
     * The default banner picture shows while loading and after a failed load, cropped to fill the
     * view.
     */
    private static final ImageOptions BANNER_OPTIONS = new ImageOptions.Builder()
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.drawable.banner_default)
            .setFailureDrawableId(R.drawable.banner_default)
            .build();

    /**
     * Created once in onCreate and kept across view re-creation; only dailyDataPresenter is
     * replaced for each day.
     */
    private CalendarPresenter calendarPresenter;
    private SyncDataPresenter syncPresenter;
    private BannerPresenter bannerPresenter;
    private ModeSwitcher modeSwitcher;
    /**
     * Follows one date at a time; showDay stops and replaces it, and onDestroyView stops and
     * clears it.
     */
    private DailyDataPresenter dailyDataPresenter;

    /**
     * Date text in TimeUtils.DATE_FORMAT, passed as is to the calendar adapter and the presenters.
     */
    private String selectedDate;
    /**
     * Set by onBannerReady; the banner's tap and close handlers read it.
     */
    private BannerEntity bannerEntity;

    /**
     * Kept after onDestroyView, so returning to the tab reuses the built views instead of
     * inflating them again.
     */
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView calendarList;
    private CalendarAdapter calendarAdapter;
    private TextView dateText;
    private TextView syncStateText;
    private View loadingView;
    private View dailyGroup;
    private TextView percentText;
    private TextView stepsText;
    private TextView targetText;
    private View noDataView;
    private View heartRateGroup;
    private HeartRateChartView heartRateChart;
    private TextView heartRateAvgText;
    private TextView heartRateMinText;
    private TextView heartRateMaxText;
    private View bannerGroup;
    private ImageView bannerImage;
    private TextView modeText;

    public GoalFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendarPresenter = new CalendarPresenter(this);
        syncPresenter = new SyncDataPresenter(this);
        bannerPresenter = new BannerPresenter(this);
        modeSwitcher = new ModeSwitcher(this);
        selectedDate = TimeUtils.formatNow(TimeUtils.DATE_FORMAT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls return the kept tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_goal, container, false);
            initViews();
        }
        // Registered on every view creation and matched by the unregister in onDestroyView.
        EventBus.getInstance().register(this);
        return rootView;
    }

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.srlGoal);
        swipeRefresh.setOnRefreshListener(this);
        calendarList = (RecyclerView) rootView.findViewById(R.id.rvGoalCalendar);
        // A horizontal strip of days; the adapter takes its dates from calendarPresenter and
        // reports taps to onDayPicked.
        calendarList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        calendarAdapter = new CalendarAdapter(calendarPresenter, this);
        calendarAdapter.setSelectedDate(selectedDate);
        calendarList.setAdapter(calendarAdapter);
        dateText = (TextView) rootView.findViewById(R.id.tvGoalDate);
        syncStateText = (TextView) rootView.findViewById(R.id.tvGoalSyncState);
        loadingView = rootView.findViewById(R.id.pbGoalLoading);
        dailyGroup = rootView.findViewById(R.id.llGoalDaily);
        percentText = (TextView) rootView.findViewById(R.id.tvGoalPercent);
        stepsText = (TextView) rootView.findViewById(R.id.tvGoalSteps);
        targetText = (TextView) rootView.findViewById(R.id.tvGoalTarget);
        noDataView = rootView.findViewById(R.id.tvGoalNoData);
        heartRateGroup = rootView.findViewById(R.id.llGoalHeartRate);
        heartRateChart = (HeartRateChartView) rootView.findViewById(R.id.hrcGoalHeartRate);
        heartRateAvgText = (TextView) rootView.findViewById(R.id.tvGoalHeartRateAvg);
        heartRateMinText = (TextView) rootView.findViewById(R.id.tvGoalHeartRateMin);
        heartRateMaxText = (TextView) rootView.findViewById(R.id.tvGoalHeartRateMax);
        bannerGroup = rootView.findViewById(R.id.flGoalBanner);
        bannerImage = (ImageView) rootView.findViewById(R.id.ivGoalBanner);
        bannerImage.setOnClickListener(v -> openBanner());
        rootView.findViewById(R.id.tvGoalBannerClose).setOnClickListener(v -> {
            // The closed banner's id is kept, so BannerPresenter holds it back from now on.
            ConfigModel.getInstance().setUserId(bannerEntity.getId());
            bannerPresenter.dismissBanner();
            bannerGroup.setVisibility(View.GONE);
        });
        modeText = (TextView) rootView.findViewById(R.id.tvGoalMode);
        // The language type is passed as the format argument of goal_mode; onModeChanged later
        // sets the same text from the new mode.
        modeText.setText(getString(R.string.goal_mode, ConfigModel.getInstance().getLanguageType()));
        modeText.setOnClickListener(v -> {
            // Type 0 switches to the first mode; any other value switches to the second.
            if (ConfigModel.getInstance().getLanguageType() == 0) {
                modeSwitcher.enableFirstMode();
            } else {
                modeSwitcher.enableSecondMode();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view is built onResume loads the page instead.
        if (isVisibleToUser && rootView != null && isResumed()) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when this tab is the one shown. The auto-sync check runs on every resume,
        // with the two-hour limit.
        if (getUserVisibleHint()) {
            refresh();
        }
        syncPresenter.checkAutoSync(AUTO_SYNC_MINUTES);
    }

    /**
     * Runs in this order: the calendar range, then the selected day, then the banner.
     */
    private void refresh() {
        calendarPresenter.refresh();
        showDay(selectedDate);
        bannerPresenter.loadBanner();
    }

    /** Shows the day's data and heart rates, following the store for that day. */
    private void showDay(String date) {
        // The old presenter is stopped first, so only the newest day's presenter stays running.
        if (dailyDataPresenter != null) {
            dailyDataPresenter.stop();
        }
        dateText.setText(date);
        // Loading and heart rate stay hidden until the new presenters report; the heart-rate
        // presenter is used once and not kept.
        loadingView.setVisibility(View.GONE);
        heartRateGroup.setVisibility(View.GONE);
        dailyDataPresenter = new DailyDataPresenter(this, date);
        dailyDataPresenter.start();
        new HeartRatePresenter(this, date).loadHeartRates();
    }

    @Override
    public void onDayPicked(String date) {
        // The selection is stored and highlighted before the day loads, so the calendar and the
        // data agree; the sync for that date follows.
        selectedDate = date;
        calendarAdapter.setSelectedDate(date);
        showDay(date);
        syncPresenter.syncDataForDate(date);
    }

    @Override
    public void onRefresh() {
        // Syncs only while the watch is connected; before any day is shown the presenter is null,
        // which counts as not connected. Otherwise the spinner started by the pull is stopped and
        // a toast asks the user to connect.
        if (dailyDataPresenter != null && dailyDataPresenter.isDeviceConnected()) {
            syncStateText.setText(getString(R.string.goal_syncing, 0));
            syncPresenter.startSync(selectedDate);
        } else {
            swipeRefresh.setRefreshing(false);
            showToastById(R.string.make_sure_connect_device);
        }
    }

    @Subscribe
    public void onEvent(UpdateStandardRateEvent event) {
        // New standard rates change only the calendar cells, so only the calendar is redrawn.
        renderView();
    }

    @Override
    public void renderView() {
        runIfActive(() -> calendarAdapter.notifyDataSetChanged());
    }

    @Override
    public void showDateRange(Date firstDate, Date lastDate) {
        calendarAdapter.setRange(firstDate, lastDate);
        // Scrolls to the selected day when it falls in the new range; a negative index leaves the
        // strip where it is.
        int position = calendarAdapter.indexOf(selectedDate);
        if (position >= 0) {
            calendarList.scrollToPosition(position);
        }
    }

    @Override
    public void showData(final DailyCacheEntity entity) {
        runIfActive(() -> {
            // A null entity and a gain that isValid rejects both end in the no-data view.
            DailyGainEntity gain = entity == null ? null : entity.getDailyGainEntity();
            if (!DailyGainEntity.isValid(gain)) {
                showNoData();
                return;
            }
            loadingView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            dailyGroup.setVisibility(View.VISIBLE);
            // The goal percentage uses integer division and is not capped: 7500 steps of 10000
            // gives 75, 12000 gives 120, and a goal of 0 gives 0 instead of dividing by zero.
            int percent = gain.getGoal() > 0 ? gain.getStepCount() * 100 / gain.getGoal() : 0;
            percentText.setText(getString(R.string.goal_percent, percent));
            stepsText.setText(getString(R.string.goal_steps, gain.getStepCount()));
            targetText.setText(getString(R.string.goal_target, gain.getGoal()));
        });
    }

    @Override
    public void showProgress() {
        runIfActive(() -> loadingView.setVisibility(View.VISIBLE));
    }

    @Override
    public void showNoData() {
        runIfActive(() -> {
            loadingView.setVisibility(View.GONE);
            dailyGroup.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onHeartRateLoaded(final DynamicHeartRateViewEntity entity) {
        runIfActive(() -> {
            // The maximum is cast to int for both the chart and the text; the min and max times
            // are shown as HH:mm.
            heartRateGroup.setVisibility(View.VISIBLE);
            heartRateChart.setData(entity.getXData(), entity.getYData(), entity.getHeartRateMin(),
                    (int) entity.getHeartRateMax());
            heartRateAvgText.setText(getString(R.string.goal_heart_rate_avg, entity.getHeartRateAverage()));
            heartRateMinText.setText(getString(R.string.goal_heart_rate_min, entity.getHeartRateMin(),
                    TimeUtils.formatTimestamp("HH:mm", entity.getMinRateTime())));
            heartRateMaxText.setText(getString(R.string.goal_heart_rate_max, (int) entity.getHeartRateMax(),
                    TimeUtils.formatTimestamp("HH:mm", entity.getMaxRateTime())));
        });
    }

    @Override
    public void onSyncResult(int resultType, final int errorCode) {
        runIfActive(() -> {
            // Ends the spinner in every case. SyncTask.ERROR_NONE shows the done text; any other
            // code is shown inside the failure text. The calendar and the selected day are then
            // reloaded so the synced data appears.
            swipeRefresh.setRefreshing(false);
            syncStateText.setText(errorCode == SyncTask.ERROR_NONE ? getString(R.string.goal_sync_done)
                    : getString(R.string.goal_sync_failed, errorCode));
            calendarPresenter.refresh();
            showDay(selectedDate);
        });
    }

    @Override
    public void onSyncProgress(int resultType, final int progress) {
        runIfActive(() -> syncStateText.setText(getString(R.string.goal_syncing, progress)));
    }

    @Override
    public void onAutoSyncStart() {
        runIfActive(() -> {
            // An automatic sync was not started by a pull, so the spinner is shown here.
            swipeRefresh.setRefreshing(true);
            syncStateText.setText(getString(R.string.goal_syncing, 0));
        });
    }

    @Override
    public void onSyncRequested() {
        runIfActive(() -> {
            // Stops the spinner and shows the connect prompt in the status line instead of a
            // toast.
            swipeRefresh.setRefreshing(false);
            syncStateText.setText(R.string.make_sure_connect_device);
        });
    }

    @Override
    public void onBannerReady(final BannerEntity banner) {
        runIfActive(() -> {
            // Stored for the tap and close handlers before the group is shown.
            bannerEntity = banner;
            bannerGroup.setVisibility(View.VISIBLE);
            x.image().bind(bannerImage, banner.getImgurl(), BANNER_OPTIONS);
        });
    }

    /** Opens the banner's outside link in the app that handles it, else its page in the app's browser. */
    private void openBanner() {
        // The outside link comes first. With both links set, it opens in the app that handles it,
        // and only if no app does is the in-app page opened with SharkBrowser. With both links
        // empty, a tap does nothing.
        if (!TextUtils.isEmpty(bannerEntity.getThirdurl())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerEntity.getThirdurl()));
            // NEW_TASK opens the outside app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException err) {
                if (!TextUtils.isEmpty(bannerEntity.getUrl())) {
                    SharkBrowser.open(getActivity(), bannerEntity.getUrl());
                }
            }
        } else if (!TextUtils.isEmpty(bannerEntity.getUrl())) {
            SharkBrowser.open(getActivity(), bannerEntity.getUrl());
        }
    }

    @Override
    public void onModeChanged(final int mode) {
        // Shows the new mode in the same goal_mode text.
        runIfActive(() -> modeText.setText(getString(R.string.goal_mode, mode)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that onRefresh treats the tab as unconnected until showDay runs again.
        if (dailyDataPresenter != null) {
            dailyDataPresenter.stop();
            dailyDataPresenter = null;
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These presenters live as long as the fragment, so they are released here rather than
        // with the view.
        syncPresenter.release();
        bannerPresenter.onDestroy();
    }
}

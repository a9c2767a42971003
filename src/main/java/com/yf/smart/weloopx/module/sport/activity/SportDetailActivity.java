/*
 * Shows the detail screen for one recorded sport activity passed in the launching intent, and lets
 * the user save or share images of its pages. onCreate seeds a SportDetailData with the entity,
 * styles the header by mode and asks SportDetailPresenter to load. Results come back through the
 * SportDetailView methods, and showDetail then builds the tab titles, the fragments and the pager,
 * in that order. Sharing runs through a ShareDialog and a storage-permission check. When a track
 * page exists, it also waits for a map snapshot requested over EventBus, which comes back through
 * onSnapshotReady. The shareType field carries the chosen action across these asynchronous steps,
 * and each share or save result callback closes the progress dialog.
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.lib.event.EventBus;
import com.yf.lib.util.TimeUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.AppActivity;
import com.yf.smart.weloopx.util.PermissionHelper;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.util.SportDataUtils;
import com.yf.smart.weloopx.util.ToastUtils;
import com.yf.smart.weloopx.module.sport.adapter.SportDetailPagerAdapter;
import com.yf.smart.weloopx.module.sport.fragment.AnaerobicActionsFragment;
import com.yf.smart.weloopx.module.sport.fragment.AnaerobicChartFragment;
import com.yf.smart.weloopx.module.sport.fragment.ChartFragment;
import com.yf.smart.weloopx.module.sport.fragment.DetailFragment;
import com.yf.smart.weloopx.module.sport.fragment.LocusFragment;
import com.yf.smart.weloopx.module.sport.fragment.PaceSpeedFragment;
import com.yf.smart.weloopx.module.sport.fragment.SwimLapFragment;
import com.yf.smart.weloopx.module.sport.presenter.SportDetailPresenter;
import com.yf.smart.weloopx.module.sport.presenter.SportDetailView;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.widget.LoadingDialog;
import com.yf.smart.weloopx.module.sport.widget.ShareDialog;
import com.yf.smart.weloopx.module.sport.event.LocusSnapshotMapEvent;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.widget.SportViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportDetailActivity extends AppActivity implements View.OnClickListener, SportDetailView {
    private static final String TAG = "SportDetailActivity";
    /**
     * Values stored in shareType to record which dialog action started, so the permission and
     * snapshot callbacks can resume that action. They also serve as case labels in those
     * callbacks' switch statements.
     */
    private final int actionSave = 1;
    private final int actionTimeline = 2;
    private final int actionFriend = 3;
    private ImageView shareButton;
    private View contentView;
    private View titleLayout;
    private LayoutInflater inflater;
    private SportViewPager viewPager;
    private TabLayout tabLayout;
    private LoadingDialog loadingDialog;
    /**
     * Pages in pager order, refilled by initFragments. Tab i takes its title from tabTitles[i], so
     * this order must line up with tabTitles entry for entry.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Set only for modes 4, 8 and 9 when the loaded detail has track points. While non-null, every
     * save or share posts a snapshot event first and finishes later in onSnapshotReady.
     */
    private LocusFragment locusFragment;
    private DetailFragment detailFragment;
    private PaceSpeedFragment paceFragment;
    private SwimLapFragment swimFragment;
    private ChartFragment chartFragment;
    private AnaerobicActionsFragment anaerobicActionsFragment;
    private AnaerobicChartFragment anaerobicChartFragment;
    private SportDetailData detailModel;
    private SportDetailPagerAdapter pagerAdapter;
    /**
     * String resource ids for the tab titles, one per page, filled by initTabTitles.
     */
    private int[] tabTitles = null;
    private SportDetailPresenter presenter;
    /**
     * Views handed to the presenter to build the share image; refilled by collectShareImages
     * before each use.
     */
    private ArrayList<View> shareImages = new ArrayList<>();
    /**
     * Holds actionSave, actionTimeline or actionFriend once a dialog action picks one; until then
     * it is 0, and the switches in onPermissionResult and onSnapshotReady do nothing.
     */
    private int shareType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);
        // The entity arrives as a Serializable extra under "data". Without it nothing can be
        // drawn, so the screen closes at once.
        ActivityEntity data = (ActivityEntity) getIntent().getSerializableExtra("data");
        if (data == null) {
            Logger.error(TAG, "input ActivityEntity is null");
            finish();
            return;
        }

        // detailModel must be set before initViews, which reads the mode and start time from it.
        detailModel = new SportDetailData();
        detailModel.setActivityEntity(data);
        EventBus.getInstance().register(this);
        initViews();
        setLoadingMessage(getString(R.string.load_me_fragment_dlg));
        showLoadingDialog();
        // The loading dialog stays up and the content stays invisible until the presenter's answer
        // reaches showDetail or showError.
        presenter = new SportDetailPresenter(getApplicationContext(), this, detailModel.getActivityEntity());
        presenter.loadSportDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgShare:
                showShareDialog();
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        dismissProgress();
        EventBus.getInstance().unregister(this);
        // presenter is still null when onCreate finished early on a missing entity.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void showDetail(SportDetailData detail) {
        // The seed model is replaced by the loaded one, so hasLocusTrack and every fragment built
        // next see the loaded track points.
        this.detailModel = detail;
        setupTabs();
        contentView.setVisibility(View.VISIBLE);
        dismissLoadingDialog();
        // Posted only after the pager and its fragments exist, so fragments listening for it
        // receive the loaded detail.
        EventBus.getInstance().post(new UpdateFragmentEvent(detail));
        // The share button stays unclickable from initViews until this point, when pages to
        // capture exist.
        shareButton.setClickable(true);
    }

    @Override
    public void showError(int errCode) {
        Logger.warn(TAG, "showError(), errCode = " + errCode);
        // The application context is used because the activity finishes right after the toast is
        // shown. errCode is formatted into the net_unused string.
        Toast.makeText(WeLoopApplication.getAppContext(), String.format(getString(R.string.net_unused), errCode), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onDataHidden() {
    }

    @Override
    public void hideProgress() {
        // Wrapped in runOnUiThread so the presenter can call this from any thread.
        runOnUiThread(() -> {
            dismissLoadingDialog();
            dismissProgress();
        });
    }

    private void initTabTitles() {
        // The titles must match initFragments page for page. For example, running with a track
        // gives four titles (locus, detail, pace, chart), while swimming gives three (detail, lap,
        // chart). Modes 4 and 8 share the running branch, and any unlisted mode gets detail and
        // chart only.
        switch (detailModel.getActivityEntity().getMode()) {
            case 8:
            case 4: // running
                if (hasLocusTrack()) {
                    tabTitles = new int[]{R.string.sport_locus, R.string.sport_detail, R.string.sport_circle_pace, R.string.sport_chart};
                } else {
                    tabTitles = new int[]{R.string.sport_detail, R.string.sport_circle_pace, R.string.sport_chart};
                }
                break;
            case 9: // riding
                if (hasLocusTrack()) {
                    tabTitles = new int[]{R.string.sport_locus, R.string.sport_detail, R.string.sport_circle_pace, R.string.sport_chart};
                } else {
                    tabTitles = new int[]{R.string.sport_detail, R.string.sport_circle_pace, R.string.sport_chart};
                }
                break;
            case 10: // swimming
                tabTitles = new int[]{R.string.sport_detail, R.string.sport_lap, R.string.sport_chart};
                break;
            case 12: // anaerobic
                tabTitles = new int[]{R.string.sport_detail, R.string.anaerobic_action, R.string.heart_rate};
                break;
            default:
                tabTitles = new int[]{R.string.sport_detail, R.string.sport_chart};
                break;
        }
    }

    private void initFragments() {
        // Cleared first so a repeated call does not add duplicate pages.
        fragments.clear();
        int mode = detailModel.getActivityEntity().getMode();
        // The track page comes first, and only for modes 4, 8 and 9 with at least one track point.
        // This matches the sport_locus title that initTabTitles puts first in the same cases.
        if ((mode == 9 || mode == 4 || mode == 8) && hasLocusTrack()) {
            locusFragment = LocusFragment.newInstance(detailModel);
            locusFragment.setCallback(this);
            fragments.add(locusFragment);
        }
        detailFragment = DetailFragment.newInstance(detailModel);
        fragments.add(detailFragment);

        // The middle page depends on the mode: lap list for 10, pace for 4, 8 and 9, anaerobic
        // actions for 12, and none for other modes.
        if (mode == 10) {
            swimFragment = SwimLapFragment.newInstance(detailModel);
            fragments.add(swimFragment);
        }
        if (mode == 9 || mode == 4 || mode == 8) {
            paceFragment = PaceSpeedFragment.newInstance(detailModel);
            fragments.add(paceFragment);
        }
        if (mode == 12) {
            anaerobicActionsFragment = AnaerobicActionsFragment.newInstance(detailModel);
            fragments.add(anaerobicActionsFragment);
        }

        // Every mode ends with one chart page: the anaerobic chart for mode 12, the generic chart
        // otherwise. Together with the detail page, this guarantees at least two pages.
        if (mode == 12) {
            anaerobicChartFragment = AnaerobicChartFragment.newInstance(detailModel);
            fragments.add(anaerobicChartFragment);
        } else {
            chartFragment = ChartFragment.newInstance(detailModel);
            fragments.add(chartFragment);
        }
    }

    private boolean hasLocusTrack() {
        // A null or empty point list counts as no track.
        if (detailModel.getLocusPoints() == null || detailModel.getLocusPoints().size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Get display color for current mode
     */
    private int getModeColor() {
        // Mode 12 and any unlisted mode fall through to the anaerobic color, matching the header
        // styling in initViews.
        int mode = detailModel.getActivityEntity().getMode();
        if (mode == 9) {
            return getResources().getColor(R.color.riding_item_title);
        } else if (mode == 8 || mode == 4) {
            return getResources().getColor(R.color.running_item_title);
        } else if (mode == 10) {
            return getResources().getColor(R.color.swimming_item_title);
        }
        return getResources().getColor(R.color.anaerobic_item_title);
    }

    private void setupViewPager() {
        pagerAdapter = new SportDetailPagerAdapter(getFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per adapter page, so tab indices run over fragments
        // and index tabTitles in createTabView.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }
        // Added after setupWithViewPager has already selected tab 0, so that first selection does
        // not reach this listener; the page switch at the end of this method covers it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) { // update tab state
                    TextView tvTitle = (TextView) tabView.findViewById(R.id.tvTitle);
                    tvTitle.setTextColor(getModeColor());
                }
                updateShareButton(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView tvTitle = (TextView) tabView.findViewById(R.id.tvTitle);
                    tvTitle.setTextColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A limit of size minus one keeps every page loaded while off screen; for example, four
        // pages give a limit of 3.
        if (fragments != null && fragments.size() > 1) {
            viewPager.setOffscreenPageLimit(fragments.size() - 1);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping between pages is turned off on the track page and on the swimming chart
                // page, leaving tab taps as the way to switch pages there.
                if (pagerAdapter.getItem(position) instanceof LocusFragment) {
                    viewPager.setCanScroll(false);
                } else if (isSwimChartFragment(pagerAdapter.getItem(position))){
                    viewPager.setCanScroll(false);
                } else {
                    viewPager.setCanScroll(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Jumping to page 1 and back makes onPageSelected and the tab listener run for page 0,
        // which was already current and would otherwise not fire. This applies the swipe lock, the
        // mode-colored title and the share-button state to the first page. Page 1 always exists
        // because there are at least two pages.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
    }

    private void updateShareButton(int pos) {
        // When sharing is disabled for this entity, the button keeps whatever state it had.
        if (!SportDataUtils.isShareEnabled(detailModel.getActivityEntity())) {
            return;
        }
        // The third tab (position 2) hides and disables the button. For running with a track, that
        // tab is the pace page; for swimming or for running without a track, it is the chart page.
        if (detailModel != null && pos == 2) {
            shareButton.setVisibility(View.GONE);
            shareButton.setClickable(false);
        } else {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setClickable(true);
        }
    }

    private boolean isSwimChartFragment(Fragment fragment) {
        // Only the generic chart page in swimming mode counts; other modes' charts keep swiping
        // enabled.
        return detailModel.getActivityEntity().getMode() == 10
                && fragment instanceof ChartFragment;
    }

    private void setupTabs() {
        // Order matters: setupViewPager reads both the titles and the fragment list built by the
        // first two calls.
        initTabTitles();
        initFragments();
        setupViewPager();
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.imgShare);
        // Stays unclickable until showDetail has built the pages.
        shareButton.setClickable(false);
        shareButton.setOnClickListener(this);
        titleLayout = findViewById(R.id.llTitle);

        TextView tvDate = (TextView) findViewById(R.id.tvDateTime);
        // The start time is stored in seconds and shown as year-month-day hour:minute.
        tvDate.setText(TimeUtils.formatTimestamp("yyyy-MM-dd HH:mm", detailModel.getActivityEntity().getStartTimestampInSecond()));
        inflater = LayoutInflater.from(this);

        viewPager = (SportViewPager) findViewById(R.id.contentPanel);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ImageView imgType = (ImageView) findViewById(R.id.imgSportType);
        // The header theme follows the same mode groups as getModeColor: 9, 10, 4 or 8, and
        // everything else styled as anaerobic.
        int mode = detailModel.getActivityEntity().getMode();
        if (mode == 9) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.riding_item_title));
            imgType.setImageResource(R.drawable.bicycle);
            titleLayout.setBackgroundResource(R.drawable.shape_round_corner_yellow);
        } else if (mode == 10) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.swimming_item_title));
            imgType.setImageResource(R.drawable.swimicon);
            titleLayout.setBackgroundResource(R.drawable.shape_round_corner_blue);
        } else if (mode == 8 || mode == 4) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.running_item_title));
            imgType.setImageResource(R.drawable.runicon);
            titleLayout.setBackgroundResource(R.drawable.shape_round_corner_green);
        } else {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.anaerobic_item_title));
            imgType.setImageResource(R.drawable.anaerobicicon);
            titleLayout.setBackgroundResource(R.drawable.shape_round_corner_5d88f9);
        }
        contentView = findViewById(R.id.vContent);
        // Hidden until showDetail makes it visible, so no half-built pages show while loading.
        contentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Create custom view for tabLayout title
     */
    private View createTabView(int pos) {
        View view = inflater.inflate(R.layout.item_tablayout_detail, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // pos indexes tabTitles directly, so a tab without a matching title throws
        // ArrayIndexOutOfBoundsException.
        tvTitle.setText(tabTitles[pos]);
        return view;
    }

    private void showShareDialog() {
        // Each of the three actions follows the same steps: require a network, show progress, and
        // record shareType. It then either proceeds or closes progress and requests storage
        // permission with code 3, which onPermissionResult picks up.
        ShareDialog.with(this, new ShareDialog.ShareListener() {
            @Override
            public void onShareToTimeline() {
                Logger.debug(TAG, "onShareWeChartTimeLine");
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show(SportDetailActivity.this, R.string.network_is_invalid);
                    return;
                }
                showProgress(getString(R.string.sharing));
                // Set before the permission check, so onPermissionResult knows which action to
                // resume after a grant.
                shareType = actionTimeline;

                if (PermissionHelper.hasPermission(SportDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareToTimeline();
                } else {
                    dismissProgress();
                    PermissionHelper.requestPermission(3, SportDetailActivity.this);
                }
            }

            @Override
            public void onShareToFriend() {
                Logger.debug(TAG, "onShareWeChartFriend");
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show(SportDetailActivity.this, R.string.network_is_invalid);
                    return;
                }
                showProgress(getString(R.string.sharing));
                shareType = actionFriend;

                if (PermissionHelper.hasPermission(SportDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareToFriend();
                } else {
                    dismissProgress();
                    PermissionHelper.requestPermission(3, SportDetailActivity.this);
                }
            }

            @Override
            public void onSaveImage() {
                Logger.debug(TAG, "onSave");
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show(SportDetailActivity.this, R.string.network_is_invalid);
                    return;
                }
                showProgress(getString(R.string.update_and_saving_pictures));
                shareType = actionSave;

                if (PermissionHelper.hasPermission(SportDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Without a track page, the images are collected and saved right away. With
                    // one, a snapshot is requested and saving continues in onSnapshotReady.
                    if (locusFragment == null) {
                        collectShareImages();
                        presenter.saveShareImage(titleLayout, shareImages);
                    } else {
                        EventBus.getInstance().post(new LocusSnapshotMapEvent(true));
                    }
                } else {
                    dismissProgress();
                    PermissionHelper.requestPermission(3, SportDetailActivity.this);
                }
            }
        }).build().show();
    }

    @Override
    public void onPermissionResult(int permissionCode, int result) {
        // 3 is the storage permission request code
        if (permissionCode == 3 && result == PackageManager.PERMISSION_GRANTED) {
            // Resumes whichever action set shareType before permission was requested, using the
            // same snapshot-or-direct branch as the original action. A denial leaves it stopped.
            switch (shareType) {
                // Mirrors onSaveImage, reopening the progress dialog that was closed before
                // permission was requested.
                case actionSave:
                    showProgress(getString(R.string.update_and_saving_pictures));
                    if (locusFragment != null) {
                        EventBus.getInstance().post(new LocusSnapshotMapEvent(true));
                    } else {
                        collectShareImages();
                        presenter.saveShareImage(titleLayout, shareImages);
                    }

                    break;
                case actionTimeline:
                    showProgress(getString(R.string.sharing));
                    shareToTimeline();
                    break;
                case actionFriend:
                    showProgress(getString(R.string.sharing));
                    shareToFriend();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds shareImages from scratch, so repeated shares do not pile up. A page's share view is
     * added only when that page has a share bitmap. The order is track, detail, swim or pace,
     * chart, anaerobic actions, then the anaerobic chart.
     */
    private void collectShareImages() {
        shareImages.clear();
        Map<String, Object> imageMap = new HashMap<>();
        if (locusFragment != null) {
            if (locusFragment != null && locusFragment.getSnapshot() != null) {
                imageMap.put(detailModel.getActivityEntity().getEndTimestampInSecond() + "locus.jpg", locusFragment.getSnapshot());
                shareImages.add(locusFragment.getShareView());
            }
        }
        if (detailFragment != null && detailFragment.getShareBitmap() != null) {
            imageMap.put(detailModel.getActivityEntity().getEndTimestampInSecond() + "detail.jpg", detailFragment.getShareBitmap());
            shareImages.add(detailFragment.getShareView());
        }
        if (detailModel != null && detailModel.getActivityEntity().getMode() == 10
                && swimFragment != null && swimFragment.getShareBitmap() != null) {
            imageMap.put(detailModel.getActivityEntity().getEndTimestampInSecond() + "swim.jpg", swimFragment.getShareBitmap());
            shareImages.add(swimFragment.getShareView());
        } else if (paceFragment != null && paceFragment.getShareBitmap() != null) {
            imageMap.put(detailModel.getActivityEntity().getEndTimestampInSecond() + "paceSpeed.jpg", paceFragment.getShareBitmap());
            shareImages.add(paceFragment.getShareView());
        }
        if (chartFragment != null && chartFragment.getShareBitmap() != null) {
            imageMap.put(detailModel.getActivityEntity().getEndTimestampInSecond() + "chart.jpg", chartFragment.getShareBitmap());
            shareImages.add(chartFragment.getShareView());
        }
        if (anaerobicActionsFragment != null && anaerobicActionsFragment.getShareBitmap() != null) {
            imageMap.put(detailModel.getActivityEntity().getEndTimestampInSecond() + "anaerobic_actions.jpg", anaerobicActionsFragment.getShareBitmap());
            shareImages.add(anaerobicActionsFragment.getShareView());
        }
        if (anaerobicChartFragment != null && anaerobicChartFragment.getShareBitmap() != null) {
            imageMap.put(detailModel.getActivityEntity().getEndTimestampInSecond() + "anaerobic_chart.jpg", anaerobicChartFragment.getShareBitmap());
            shareImages.add(anaerobicChartFragment.getShareView());
        }
    }

    /**
     * Passing true selects the timeline target in presenter.shareViews; shareToFriend passes
     * false.
     */
    private void shareToTimeline() {
        if (locusFragment != null) {
            // The track map must be captured first; onSnapshotReady then collects the images and
            // shares them.
            EventBus.getInstance().post(new LocusSnapshotMapEvent(true));
        } else {
            collectShareImages();
            presenter.shareViews(titleLayout, shareImages, true);
        }
    }

    private void shareToFriend() {
        if (locusFragment != null) {
            EventBus.getInstance().post(new LocusSnapshotMapEvent(true));
        } else {
            collectShareImages();
            presenter.shareViews(titleLayout, shareImages, false);
        }
    }

    private void showProgress(String message) {
        // One dialog is created lazily and reused. setMessage runs every time because the
        // constructor message applies only on first creation.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, message);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    private void dismissProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSnapshotReady() {
        Logger.verbose(TAG, " 截屏之后，回调到开始分享");
        // Runs after the track snapshot exists, so collectShareImages can include it, then
        // continues whichever action shareType recorded.
        switch (shareType) {
            case actionSave:
                collectShareImages();
                presenter.saveShareImage(titleLayout, shareImages);
                break;
            case actionTimeline:
                collectShareImages();
                presenter.shareViews(titleLayout, shareImages, true);
                break;
            case actionFriend:
                collectShareImages();
                presenter.shareViews(titleLayout, shareImages, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onShareSuccess(int result) {
        // Runs on the UI thread so the presenter may call it from any thread. Posting the false
        // snapshot event pairs with the true one posted before capture.
        runOnUiThread(() -> {
            EventBus.getInstance().post(new LocusSnapshotMapEvent(false));
            Logger.debug(TAG, "shareWeChartTimeLineResponse" + result);
            dismissProgress();
        });
    }

    @Override
    public void onShareFailed(int result) {
        runOnUiThread(() -> {
            EventBus.getInstance().post(new LocusSnapshotMapEvent(false));
            Logger.debug(TAG, "shareWeChartFriendResponse" + result);
            dismissProgress();
        });
    }

    @Override
    public void onImageSaved(int result) {
        // A result of 0 shows the success toast; any other value shows the failure toast.
        runOnUiThread(() -> {
            EventBus.getInstance().post(new LocusSnapshotMapEvent(false));
            Logger.debug(TAG, "downAllResponse:" + result);
            dismissProgress();
            if (result == 0) {
                ToastUtils.show(this, R.string.save_success);
            } else {
                ToastUtils.show(this, R.string.save_fail);
            }
        });
    }
}

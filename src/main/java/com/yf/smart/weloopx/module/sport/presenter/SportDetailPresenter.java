/*
 * Loads one activity's detail on an io thread, builds a SportDetailData from it, and hands the
 * result or an error code to SportDetailView through a handler on the main looper. A stored uuid
 * selects the sport-data path (SportDataSource, then SportDetailParser); without one, a database
 * lookup by start time either supplies a uuid or the older SportDetailSource path is used.
 * buildDetailData picks per sport type between segment marks, anaerobic groups with per-group
 * heart-rate series, and a single heart-rate chart. The share and save methods capture views into
 * bitmaps, compose them through ShareImageHelper and report back to the view. release disposes the
 * loads and drops any pending posts.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.dataparser.SportDetailParser;
import com.yf.lib.sport.core.db.SportDbManager;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.lib.sport.source.SportDataSource;
import com.yf.lib.sport.source.SportDetailSource;
import com.yf.lib.util.net.NetException;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.utils.FileUtils;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.base.share.ShareLauncher;
import com.yf.smart.weloopx.module.sport.activity.SportStatusHelper;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicActionGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.share.HeartRateZoneHelper;
import com.yf.smart.weloopx.module.sport.share.ShareImageHelper;
import com.yf.smart.weloopx.util.SportDataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class SportDetailPresenter extends BasePresenter {

    private final String tag = SportDetailPresenter.class.getSimpleName();
    private Context context;
    private SportDetailView detailView;
    private ActivityEntity activityEntity;
    private HeartRateZoneHelper heartRateZoneHelper;
    private ShareImageHelper shareImageHelper;
    /**
     * Bound to the main looper so the view is only touched there; every view call made from the
     * io-thread observers goes through it, and release removes whatever is still queued.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds both loading subscriptions so release can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Written by the saveShareImage callback and read by onShareImageDone; 0 means the image was
     * saved, otherwise it carries fileError.
     */
    private int shareResultCode;
    /**
     * Passed to SportDataSource by loadSportData; loadSportDetail switches it to NoSportDataHead
     * or OldSportData before starting a load, and it keeps that value for later calls.
     */
    private SportDataSource.DataType sportDataType = SportDataSource.DataType.NormalSportData;


    /**
     * activityEntity may later be replaced by the database copy found in loadSportDetail.
     */
    public SportDetailPresenter(Context context, SportDetailView detailView, ActivityEntity activityEntity) {
        this.context = context;
        this.detailView = detailView;
        this.activityEntity = activityEntity;
        this.heartRateZoneHelper = new HeartRateZoneHelper();
        this.shareImageHelper = new ShareImageHelper(context);
    }


    /**
     * 加载运动详情
     */
    public void loadSportDetail() {
        // An entity without a uuid is looked up by its start timestamp. A stored copy that has a
        // uuid replaces it and is loaded as NoSportDataHead data; otherwise the old network detail
        // path runs. A null entity skips this and goes to loadSportData.
        if (activityEntity != null && (activityEntity.getUuid() == null || activityEntity.getUuid().length() == 0)) {
            ActivityEntity dbEntity = SportDbManager.getInstance().queryActivity(activityEntity.getStartTimestampInSecond());
            if (dbEntity != null && !TextUtils.isEmpty(dbEntity.getUuid()) && dbEntity.getUuid().length() > 0) {
                activityEntity = dbEntity;
                sportDataType = SportDataSource.DataType.NoSportDataHead;
                loadSportData();
            } else {
                sportDataType = SportDataSource.DataType.OldSportData;
                loadSportDetailFromNet();
            }


        } else {
            // Entity already has a uuid (or is null): load with the current sportDataType, which
            // is NormalSportData unless an earlier call changed it.
            loadSportData();
        }


    }


    /**
     * 加载运动数据
     */
    private void loadSportData() {
        // Both subscribeOn and observeOn use io, so parsing and buildDetailData run off the main
        // thread and only the final view calls are posted to the handler.
        disposables.add(Observable.create(new SportDataSource(activityEntity, sportDataType))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<SportDataEntity>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(SportDataEntity sportDataEntity) {
                        // The user's stature is narrowed to short for the parser; SportDataEntity
                        // carries the activity entity that is parsed.
                        SportDetailEntity sportDetailEntity = SportDetailParser.parse(sportDataEntity.getActivityEntity(), sportDataEntity, (short) UserDataModel.getInstance().getUserReader().getStature());
                        SportDetailData detailData = buildDetailData(sportDetailEntity);
                        // The view receives the detail 500 ms later; release before then removes
                        // the post, so showDetail does not run.
                        handler.postDelayed(() -> detailView.showDetail(detailData), 500);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A NetException passes its own code to the view; any other throwable is
                        // reported as code 1001.
                        handler.post(() -> {
                            if (throwable instanceof NetException) {
                                detailView.showError(((NetException) throwable).getCode());
                            } else {
                                detailView.showError(1001);
                            }
                        });

                    }
                }));
    }

    /**
     * 加载旧格式的运动详情
     */
    private void loadSportDetailFromNet() {

        // Same flow as loadSportData, but SportDetailSource takes the user height and emits a
        // SportDetailEntity directly, so there is no parse step before buildDetailData.
        disposables.add(Observable.create(new SportDetailSource(activityEntity, UserDataModel.getInstance().getUserHeight()))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<SportDetailEntity>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(SportDetailEntity sportDetailEntity) {
                        SportDetailData detailData = buildDetailData(sportDetailEntity);
                        handler.postDelayed(() -> detailView.showDetail(detailData), 500);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handler.post(() -> {
                            if (throwable instanceof NetException) {
                                detailView.showError(((NetException) throwable).getCode());
                            } else {
                                detailView.showError(1001);
                            }
                        });

                    }
                }));
    }

    /**
     * 构建 运动的详情 的 数据
     *
     * @param detailEntity 原始的 数据对象
     */
    private SportDetailData buildDetailData(SportDetailEntity detailEntity) {
        // Track, pace, altitude, cadence and swim-lap data are copied over unchanged; the rest
        // depends on the sport type checks below.
        Logger.debug(tag, " 运动详情，解析前的 sportDetailEntity = " + detailEntity);
        SportDetailData sportDetailData = new SportDetailData();
        sportDetailData.setActivityEntity(detailEntity.getActivityEntity());
        sportDetailData.setGpsItemEntities(detailEntity.getGpsItemEntities());
        sportDetailData.setPaceCircleEntities(detailEntity.getPaceCircleEntities());
        sportDetailData.setPaceChartEntity(detailEntity.getPaceChartEntity());
        sportDetailData.setAltitudeChartEntity(detailEntity.getAltitudeChartEntity());

        Logger.debug(tag, " 运动详情  步频的信息 = " + detailEntity.getSpmChartEntity());
        sportDetailData.setSpmChartEntity(detailEntity.getSpmChartEntity());
        sportDetailData.setSwimLapEntities(detailEntity.getSwimLapEntities());
        // Running, cycling and swimming get segment marks built from the status entities; other
        // sports leave the marks unset.
        if (SportDataUtils.isRunningSport(sportDetailData.getActivityEntity()) || SportDataUtils.isCyclingSport(sportDetailData.getActivityEntity()) || SportDataUtils.isSwimmingSport(sportDetailData.getActivityEntity())) {

            // 运动中的 状态的统计
            List<SportStatusHelper.SportSegmentMark> sportSegmentMarks = SportStatusHelper.buildSegmentMarks(detailEntity.getStatusEntities(), detailEntity.getActivityEntity());
            sportDetailData.setSegmentMarks(sportSegmentMarks);
        }

        // Must run after the marks are set above, because computeSegmentMarks returns at once when
        // the marks are null or empty.
        if (SportDataUtils.isSwimmingSport(sportDetailData.getActivityEntity())) {

            computeSegmentMarks(sportDetailData);
        }

        // Heart-rate groups are built only when anaerobic groups exist, since buildHeartRateGroups
        // reads the first group without checking. Non-anaerobic, non-swimming sports get one
        // heart-rate chart; swimming gets no heart-rate data here.
        if (SportDataUtils.isAnaerobicSport(detailEntity.getActivityEntity())) {
            // 构建无氧的分组， 构建心率分组
            buildAnaerobicGroups(detailEntity, sportDetailData);
            if (sportDetailData.getAnaerobicGroups() != null && !sportDetailData.getAnaerobicGroups().isEmpty()) {
                buildHeartRateGroups(detailEntity, sportDetailData);
            }

        } else if (!SportDataUtils.isSwimmingSport(detailEntity.getActivityEntity())) {
            buildHeartRateChart(detailEntity.getHeartRateEntities(), sportDetailData);

        }

        return sportDetailData;
    }

    /**
     * 按圈速记录 计算各个分段标记在图表上的位置
     */
    private void computeSegmentMarks(SportDetailData sportDetailData) {
        // Nothing to place when there are no marks.
        if (sportDetailData == null || sportDetailData.getSegmentMarks() == null || sportDetailData.getSegmentMarks().isEmpty()) {
            return;
        }
        //获取到当前的 数据
        List<LapSpeedEntity> lapSpeedEntities = sportDetailData.getLapSpeedEntities();
        // Lap times are absolute seconds; subtracting the activity start makes them comparable
        // with the marks' offsets.
        long startTime = sportDetailData.getActivityEntity().getStartTimestampInSecond();
        int index = 0;

        SportStatusHelper.SportSegmentMark segmentMark = sportDetailData.getSegmentMarks().get(index);

        long startOffSet = -1;
        long endOffSet = -1;
        // One cursor walks the marks while the laps are walked in order. Example: start 1000, a
        // lap recorded at 1300 lasting 120 s gives endOffSet 300 and startOffSet 180.
        for (int i = 0; i < lapSpeedEntities.size(); i++) {
            LapSpeedEntity lapEntity = lapSpeedEntities.get(i);
            endOffSet = lapEntity.getRecordUtcInSecond() - startTime;
            startOffSet = lapEntity.getRecordUtcInSecond() - lapEntity.getDurationInSecond() - startTime;


            // A lap that ends at or after the mark's start places the mark in the middle of that
            // lap (i + 0.5); a lap that starts at or after the mark's end places it between the
            // previous lap and this one (i - 0.5). Each lap advances the cursor by at most one
            // mark, so marks not reached keep their old position.
            if (endOffSet >= segmentMark.getStartOffset()) {
                segmentMark.position = (float) (i + 0.5);
                index++;
                // All marks placed; the remaining laps are not needed.
                if (index >= sportDetailData.getSegmentMarks().size()) {
                    break;
                }
                segmentMark = sportDetailData.getSegmentMarks().get(index);
            } else if (startOffSet >= segmentMark.getEndOffset()) {
                segmentMark.position = (float) (i - 0.5);
                index++;
                if (index >= sportDetailData.getSegmentMarks().size()) {
                    break;
                }
                segmentMark = sportDetailData.getSegmentMarks().get(index);
            }

        }

    }


    /**
     * 构建无氧的 数据
     */
    private void buildAnaerobicGroups(SportDetailEntity detailEntity, SportDetailData sportDetailData) {

        if (sportDetailData == null || detailEntity == null || detailEntity.getAnaerobicEntities() == null || detailEntity.getAnaerobicEntities().isEmpty()) {
            return;
        }

        //构建 无氧的  组数据
        List<AnaerobicActionGroupEntity> groupEntityList = new ArrayList<>();

        // Key groupIndex * 1000 + actionType identifies a group, e.g. group 2 with action 5 maps
        // to 2005; entities sharing a key are merged into one group.
        SparseArray<AnaerobicActionGroupEntity> groupEntityMap = new SparseArray<>();


        // Entities are taken in list order; the first with a new key creates the group with its
        // start time and an empty pause list, and groupEntityList keeps groups in first-seen
        // order.
        for (AnaerobicEntity anaerobicEntity : detailEntity.getAnaerobicEntities()) {

            AnaerobicActionGroupEntity groupEntity = groupEntityMap.get(anaerobicEntity.getGroupIndex() * 1000 + anaerobicEntity.getActionType());

            List<SportStatusHelper.SportSegmentMark> pauseItems;
            if (groupEntity == null) {
                //不存在组的情况下
                groupEntity = new AnaerobicActionGroupEntity();
                groupEntity.setActionType(anaerobicEntity.getActionType());
                groupEntity.setStartTime(anaerobicEntity.getStartTimeStampInSecond());
                groupEntityMap.put(anaerobicEntity.getGroupIndex() * 1000 + anaerobicEntity.getActionType(), groupEntity);
                groupEntityList.add(groupEntity);

                pauseItems = new ArrayList<>();
                groupEntity.setPauseItems(pauseItems);
            } else {
                //存在的情况下
                pauseItems = groupEntity.getPauseItems();
            }

            //判断 最大心率的
            if (groupEntity.getMaxHeartBeat() < anaerobicEntity.getMaxHeartRate()) {
                // Keeps the highest max heart rate seen among the group's entities.
                groupEntity.setMaxHeartBeat(anaerobicEntity.getMaxHeartRate());
            }

            SportStatusHelper.SportSegmentMark segmentMark = new SportStatusHelper.SportSegmentMark();
            // The rest period sits at the end of the entity and is stored relative to the group
            // start: group start 100, entity end 160, rest 20 gives startSecond 40 and
            // durationSecond 20.
            segmentMark.startSecond = anaerobicEntity.getEndTimeStampInSecond() - anaerobicEntity.getRestTimeInSecond() - groupEntity.getStartTime();
            segmentMark.durationSecond = anaerobicEntity.getRestTimeInSecond();

            pauseItems.add(segmentMark);

            groupEntity.addAnaerobicEntity(anaerobicEntity);

            // Overwritten by each entity, so the group ends where the last entity added to it (in
            // list order) ends.
            groupEntity.setEndTime(anaerobicEntity.getEndTimeStampInSecond());

        }

        //分组的数据

        sportDetailData.setAnaerobicGroups(groupEntityList);
    }

    /**
     * Splits heart-rate samples, in list order, into windows that follow the anaerobic groups in
     * list order: a sample at or before the current group's end time joins it, and a later sample
     * closes the group and is re-checked against the next one. Only the end time is compared, so
     * earlier samples fall into the current group. Callers must ensure at least one anaerobic
     * group exists.
     */
    private void buildHeartRateGroups(SportDetailEntity detailEntity, SportDetailData sportDetailData) {
        if (detailEntity.getHeartRateEntities() == null || detailEntity.getHeartRateEntities().isEmpty()) {
            return;
        }

        //这是各个  心率的区间
        int[] heartDurations = new int[5];
        // Zone totals in seconds at indices 0 to 4, matching the string resources in
        // heartRateNames.
        int[] heartRateNames = new int[5];
        heartRateNames[0] = R.string.sport_rate_hot;
        heartRateNames[1] = R.string.sport_rate_burn;
        heartRateNames[2] = R.string.sport_rate_lung_strengthen;
        heartRateNames[3] = R.string.sport_rate_muscle_strengthen;
        heartRateNames[4] = R.string.sport_rate_nooxy_warning;
        //这是  各个 测量动作
        int actionIndex = 0;
        AnaerobicActionGroupEntity groupEntity = sportDetailData.getAnaerobicGroups().get(actionIndex);

        List<HeartRateEntity> heartRates = new ArrayList<>();

        List<Long> xDatas = new ArrayList<>();
        List<Integer> yDatas = new ArrayList<>();

        List<AnaerobicHeartRateGroupEntity> heartRateGroupEntityList = new ArrayList<>();
        AnaerobicHeartRateGroupEntity heartRateGroup;
        //这是上一次  记录的时间
        long lastRecordTime = detailEntity.getHeartRateEntities().get(0).getHappenDate();
        float sumTimes = 0;
        float min = 0;
        //心率 的数据的项的目
        for (int i = 0; i < detailEntity.getHeartRateEntities().size(); i++) {
            HeartRateEntity heartRateEntity = detailEntity.getHeartRateEntities().get(i);
            // Sample lies past the current group's end.
            if (heartRateEntity.getHappenDate() > groupEntity.getEndTime()) {
                //当前的那组 还有数据的情况下，需要在做处理
                if (heartRates.size() != 0) {
                    //保存 当前的
                    heartRateGroup = new AnaerobicHeartRateGroupEntity();
                    heartRateGroup.setStartTime(groupEntity.getStartTime());
                    heartRateGroup.setActionType(groupEntity.getActionType());
                    heartRateGroup.setGroup(groupEntity.getGroup());
                    //设置动作的次数
                    if (groupEntity.getAnaerobicEntities() != null) {
                        heartRateGroup.setActionCount(groupEntity.getAnaerobicEntities().size());
                    }
                    heartRateGroup.setxDatas(xDatas);
                    heartRateGroup.setyDatas(yDatas);
                    // Train time is narrowed to int seconds.
                    heartRateGroup.setTotalDurationInSecond((int) groupEntity.getTrainTime());
                    heartRateGroup.setPauseItemList(groupEntity.getPauseItems());
                    heartRateGroup.setMin(min);
                    heartRateGroup.setMax(groupEntity.getMaxHeartBeat());
                    // Mean of the group's samples, e.g. 100, 110 and 120 give 110.
                    heartRateGroup.setAverage(sumTimes / heartRates.size());

                    heartRateGroupEntityList.add(heartRateGroup);
                }

                //清空集合
                heartRates = new ArrayList<>();
                min = 0;
                sumTimes = 0;
                actionIndex++;
                // No groups left: remaining samples are not assigned to any group or zone.
                if (actionIndex >= sportDetailData.getAnaerobicGroups().size()) {
                    break;
                }
                // Fresh lists are needed because the finished group entity keeps references to the
                // previous ones.
                groupEntity = sportDetailData.getAnaerobicGroups().get(actionIndex);
                //赋值新的 List
                xDatas = new ArrayList<>();
                yDatas = new ArrayList<>();
                //index 还原到 i=i-1 的位置上
                i--;

            } else {
                //查找区域
                int zone = heartRateZoneHelper.getZoneIndex(heartRateEntity.getTimes());
                if (zone != -1) {
                    // Credits the time since the previous sample to this sample's zone: previous
                    // at 100, this at 105 in zone 2 adds 5 to heartDurations[2].
                    heartDurations[zone] += heartRateEntity.getHappenDate() - lastRecordTime;
                }

                heartRates.add(heartRateEntity);
                sumTimes += heartRateEntity.getTimes();
                // The group's first sample (just added) starts the minimum.
                if (heartRates.size() == 1 || min > heartRateEntity.getTimes()) {
                    min = heartRateEntity.getTimes();
                }
                xDatas.add(heartRateEntity.getHappenDate());
                yDatas.add(heartRateEntity.getTimes());
                lastRecordTime = heartRateEntity.getHappenDate();
            }
        }

        //保存 当前的
        if (actionIndex < sportDetailData.getAnaerobicGroups().size() && !heartRates.isEmpty()) {
            heartRateGroup = new AnaerobicHeartRateGroupEntity();
            heartRateGroup.setStartTime(groupEntity.getStartTime());
            heartRateGroup.setActionType(groupEntity.getActionType());
            heartRateGroup.setGroup(groupEntity.getGroup());
            if (groupEntity.getAnaerobicEntities() != null) {
                heartRateGroup.setActionCount(groupEntity.getAnaerobicEntities().size());
            }
            heartRateGroup.setxDatas(xDatas);
            heartRateGroup.setyDatas(yDatas);
            heartRateGroup.setTotalDurationInSecond((int) groupEntity.getTrainTime());
            heartRateGroup.setPauseItemList(groupEntity.getPauseItems());
            heartRateGroup.setMin(min);
            heartRateGroup.setMax(groupEntity.getMaxHeartBeat());
            heartRateGroup.setAverage(sumTimes / heartRates.size());

            heartRateGroupEntityList.add(heartRateGroup);

        }

        sportDetailData.setHeartRateGroups(heartRateGroupEntityList);
        sportDetailData.setHeartRateZoneDurations(heartDurations);
        sportDetailData.setHeartRateZoneNames(heartRateNames);

        //排序的结果
        Collections.sort(heartRateGroupEntityList);


    }


    /**
     * 构建心率的图表
     */
    private void buildHeartRateChart(List<HeartRateEntity> heartRateEntities, SportDetailData sportDetailData) {

        // With no samples, no zones or chart are set.
        if (heartRateEntities == null || heartRateEntities.size() == 0 || sportDetailData == null) {
            return;
        }


        //这是各个  心率的区间
        int[] heartDurations = new int[5];
        int[] heartRateNames = new int[5];
        heartRateNames[0] = R.string.sport_rate_hot;
        heartRateNames[1] = R.string.sport_rate_burn;
        heartRateNames[2] = R.string.sport_rate_lung_strengthen;
        heartRateNames[3] = R.string.sport_rate_muscle_strengthen;
        heartRateNames[4] = R.string.sport_rate_nooxy_warning;

        int size = heartRateEntities.size();
        // Sized for every sample; trimmed to the charted count further down.
        long[] xData = new long[size];
        float[] yData = new float[size];

        //这是上一次  记录的时间
        long lastRecordTime = heartRateEntities.get(0).getHappenDate();


        //结束的时间
        long endRecordTime = sportDetailData.getActivityEntity().getEndTimestampInSecond();


        // max starts at 0 and min is seeded by the first charted sample.
        float max = 0;
        float min = 0;
        float sumTimes = 0;
        HeartRateEntity heartRateEntity;
        int index = 0;
        //心率 的数据的项的目
        for (int i = 0; i < size; i++) {
            heartRateEntity = heartRateEntities.get(i);
            if (heartRateEntity.getHappenDate() > endRecordTime) {
                break;
            }
            xData[index] = heartRateEntity.getHappenDate();
            yData[index] = heartRateEntity.getTimes();
            sumTimes += heartRateEntity.getTimes();


            if (max < heartRateEntity.getTimes()) {
                max = heartRateEntity.getTimes();
            }
            // index 0 seeds min with the first charted sample; afterwards it only decreases.
            min = index == 0 || min > heartRateEntity.getTimes() ? heartRateEntity.getTimes() : min;


            //查找区域
            int zone = heartRateZoneHelper.getZoneIndex(heartRateEntity.getTimes());
            if (zone != -1) {
                heartDurations[zone] += heartRateEntity.getHappenDate() - lastRecordTime;
            }

            lastRecordTime = heartRateEntity.getHappenDate();
            index++;
        }

        sportDetailData.setHeartRateZoneNames(heartRateNames);
        sportDetailData.setHeartRateZoneDurations(heartDurations);
        // Only the samples up to the activity end are charted.
        xData = Arrays.copyOf(xData, index);
        yData = Arrays.copyOf(yData, index);

        TimeChartViewEntity timeChartView = new TimeChartViewEntity();
        timeChartView.setMin(min);
        timeChartView.setMax(max);
        // If even the first sample is past the end, index is 0: empty arrays, min and max 0,
        // average 0 instead of a division by zero.
        timeChartView.setAverage(index == 0 ? 0 : sumTimes / index);
        timeChartView.setyData(yData);
        timeChartView.setxData(xData);
        sportDetailData.setHeartRateChart(timeChartView);

    }

    /**
     * A disposed CompositeDisposable disposes anything added later right away, so loads started
     * after release do not run; queued showDetail or showError posts are removed as well.
     */
    public void release() {
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 分享图片
     *
     * @param logoView   分享图片的 logo 区域的视图
     * @param childViews 分享内容的子视图
     * @param toTimeline 分享到朋友圈 (true) 还是好友 (false)
     */
    public void shareViews(View logoView, ArrayList<View> childViews, final boolean toTimeline) {
        // Captures each child view. With a logo view, it also sets the title bitmap and the
        // launcher icon as logo. The result is composed into share_result.jpg, which is shared
        // once it is written.
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // Child views are captured in list order, which sets their order in the composed image.
        for (View view : childViews) {
            bitmaps.add(shareImageHelper.captureView(view));
        }
        if (logoView != null) {
            // use the view to capture bitmap
            shareImageHelper.setTitleBitmap(shareImageHelper.captureView(logoView));
            // Title and logo stay set on the helper until onShareImageDone clears them, and this
            // path does not call it.
            shareImageHelper.setLogoBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        }

        // 保存图片
        shareImageHelper.composeAndSave(bitmaps, "share_result.jpg", new ShareImageHelper.SaveCallback() {
            @Override
            public void onResult(int fileError) {
                // fileError is not checked here; shareResultImage's file existence check decides
                // whether a share is launched, and the title argument is passed as empty.
                shareResultImage(toTimeline, "");
            }
        });
    }

    /**
     * 保存截图的图片到相册
     *
     * @param logoView   logo view
     * @param childViews where to capture
     */
    public void saveShareImage(View logoView, ArrayList<View> childViews) {
        //view  转化成 bitmap
        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        for (View view : childViews) {
            bitmaps.add(shareImageHelper.captureView(view));
        }

        if (logoView != null) {
            // use the view to capture bitmap
            shareImageHelper.setTitleBitmap(shareImageHelper.captureView(logoView));
            shareImageHelper.setLogoBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        }

        // A millisecond-timestamp name gives each save its own file, unlike the fixed name used
        // for sharing.
        String fileName = System.currentTimeMillis() + ".jpg";
        // compose bitmaps and save the image
        shareImageHelper.composeAndSave(bitmaps, fileName, new ShareImageHelper.SaveCallback() {
            @Override
            public void onResult(int fileError) {
                // On success the file name goes to notifyMediaScanner and the result code is 0. On
                // failure the progress is hidden here and fileError becomes the code reported to
                // the view.
                if (fileError == 0) {
                    shareImageHelper.notifyMediaScanner(fileName);

                    shareResultCode = 0;

                } else {
                    detailView.hideProgress();
                    shareResultCode = fileError;
                }

                // Reports the code and clears the helper's title and logo for both outcomes.
                onShareImageDone();
            }
        });
    }

    /**
     * Reports shareResultCode to the view, then clears the title and logo bitmaps so a later
     * capture without a logo view does not reuse them, and asks the VM to collect garbage.
     */
    private void onShareImageDone() {

        Logger.debug(tag, "downAllResponse 的堆栈 = " + Logger.stackTrace("保存图片完毕"));
        detailView.onImageSaved(shareResultCode);

        shareImageHelper.setTitleBitmap(null);
        shareImageHelper.setLogoBitmap(null);

        System.gc();
    }

    /**
     * 分享图片给好友
     */
    public void shareResultImage(boolean toTimeline, final String title) {

        // Reads the file written by shareViews from the pictures storage directory. If the file is
        // missing, the method only logs and calls hideProgress.
        final File picFile = new File(FileUtils.getStorageDir(context, Environment
                .DIRECTORY_PICTURES), "share_result.jpg");
        // Nothing to share if the file was not written.
        if (!picFile.exists()) {
            Logger.error(tag, "Error !!! 分享好友图片不存在 = " + picFile.getAbsolutePath());
            detailView.hideProgress();
            return;
        }

        Logger.debug(tag, " 分享的文件的绝对路径 = " + picFile.getAbsolutePath());
        launchShare(picFile.getAbsolutePath(), toTimeline);

        if (detailView != null) {
            // Success is reported right after the share launch is posted, without waiting for the
            // share UI's outcome.
            detailView.onShareSuccess(0);
        }
    }

    /**
     * Reached only from shareResultImage, after the file is known to exist.
     */
    private void launchShare(final String path, final boolean toTimeline) {
        detailView.hideProgress();
        // hideProgress is called at once, and the launch itself is posted to the main handler.
        handler.post(() ->
                ShareLauncher.launch(context, path, toTimeline, ShareLauncher.TYPE_IMAGE)
        );
    }

}

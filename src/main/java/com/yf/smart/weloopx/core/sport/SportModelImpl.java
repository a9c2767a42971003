/*
 * Implements the sport facade with a cache-then-network pattern. Each getter builds a cache key
 * from the request URL plus the user id and serves cached data through CacheManager. It then
 * queries the server through SportApi, stores the fresh result with an expiry and passes it to the
 * callback. getSportList also turns the raw items into a display list whose first element is a
 * computed summary. User data is read and written through ParseInfoDao.
 */
package com.yf.smart.weloopx.core.sport;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.core.db.local.SportDao;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.DeviceMinuteDao;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.ActivityConverter;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.core.model.net.result.BannerDataResult;
import com.yf.smart.weloopx.core.model.net.result.LabelByModelItem;
import com.yf.smart.weloopx.core.model.net.result.LabelsByModelResult;
import com.yf.smart.weloopx.core.model.net.result.RunningCareerResult;
import com.yf.smart.weloopx.core.model.storage.cache.CacheManager;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.ParseInfoDao;
import com.yf.smart.weloopx.core.model.storage.db.local.sport.SportDbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SportModelImpl extends SportModel {

    /**
     * Context from init; the user data methods use it to open ParseInfoDao.
     */
    Context context;
    DeviceMinuteDao minuteDao;
    SportDao sportDb;
    private SportDbHelper dbHelper;
    private String accessToken;

    @Override
    public void init(Context context, String accessToken, String userId) {
        this.context = context;
        // userId is an inherited field; getUserId reads it back when building the cache keys.
        this.userId = userId;
        this.accessToken = accessToken;
        minuteDao = new DeviceMinuteDao(context, userId);
        sportDb = new SportDao(context, userId);
        dbHelper = new SportDbHelper(context, userId);
    }

    @Override
    public void getSportStatistics(final ResultCallback<List<SportStatisticEntity>> callback, boolean forceFetch) {
        // The key is the builder text followed by &userId=42 for user 42, so each user has a
        // separate entry.
        final String key = SportApi.buildRunningCareerUrl() + "&userId=" + getUserId();
        // Unlike getSportList, a cache hit does not return: the server is still asked, so the
        // callback can fire twice, first with cached data and then with fresh data.
        if(!forceFetch) {
            ArrayList<SportStatisticEntity> data = (ArrayList<SportStatisticEntity>) CacheManager.getInstance().get(key);
            if(data != null) {
                callback.onResult(data);
            }
        }
        SportApi.requestRunningCareer(getAccessToken(), new com.yf.smart.weloopx.core.model.net.request.ResultCallback<RunningCareerResult>() {
            @Override
            public void onSuccess(RunningCareerResult runningCareerResult) {
                // The fresh list replaces the cached copy and expires after one day.
                CacheManager.getInstance().put(key, runningCareerResult.getDataList(), TimeUnit.DAYS.toMillis(1));
                callback.onResult(runningCareerResult.getDataList());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void getSportList(final int labelMode, final long dayTimeInMs, final ResultCallback<List<SportItemEntity>> callback, boolean forceFetch) {

        final String dateStr = TimeUtils.format(TimeUtils.DATE_FORMAT, dayTimeInMs);
        // indexCount 1 and dateLevel 3 are fixed, and the same values go to the request, so the
        // key describes exactly what is fetched.
        final String key = SportApi.buildSportListUrl(dateStr, 1, 3, labelMode) + "&userId=" + getUserId();
        Logger.log("SportModelImpl", "getSportList=" + key);
        // On a cache hit the method returns early, so no request is made until the entry expires
        // or forceFetch is true.
        if(!forceFetch) {
            ArrayList<SportItemEntity> data = (ArrayList<SportItemEntity>) CacheManager.getInstance().get(key);
            if(data != null) {
                callback.onResult(data);
                return;
            }
        }

        SportApi.requestSportList(getAccessToken(), dateStr, 1, 3, labelMode, new com.yf.smart.weloopx.core.model.net.request.ResultCallback<LabelsByModelResult>() {
            @Override
            public void onSuccess(LabelsByModelResult result) {

                ArrayList<SportItemEntity> dataList = new ArrayList<>();
                // A null or empty data list yields an empty result list, which is still cached and
                // delivered.
                if(result.getDataList() != null && result.getDataList().size() > 0) {
                    // first entry is the summary of all items that follow
                    SportItemEntity entity = new SportItemEntity();
                    SportStatisticEntity statistic = new SportStatisticEntity();
                    entity.setViewType(SportItemEntity.ViewType.STATISTIC_TYPE);
                    // The count is the number of raw items; the summary entry is not included.
                    statistic.setCount(result.getDataList().size());
                    entity.setSportStatistic(statistic);
                    dataList.add(entity);
                    long totalDistance = 0L;
                    int totalTime = 0;
                    int totalGroupCount = 0;
                    // Items are added in reverse server order, so the last server item appears
                    // right after the summary.
                    int start = result.getDataList().size() - 1;
                    for (int i = start; i >= 0; i--) {
                        LabelByModelItem item = result.getDataList().get(i);
                        entity = new SportItemEntity();
                        ActivityEntity activityEntity = ActivityConverter.getInstance().convert(item, labelMode);
                        entity.setViewType(SportItemEntity.ViewType.ITEM_TYPE);
                        entity.setActivityEntity(activityEntity);
                        dataList.add(entity);
                        totalDistance += (long) item.getDistanceInMeter();

                        // Uses the extension's training time when an extension exists and that
                        // time is non-zero; otherwise uses the activity's duration in seconds.
                        if((activityEntity.getExtension() != null) && (activityEntity.getExtension().getTrainingTime() != 0)) {
                            totalTime += activityEntity.getExtension().getTrainingTime();
                        }else {
                            totalTime += activityEntity.getDurationInSecond();
                        }

                        // Group counts come from each raw item's own extension and are summed.
                        totalGroupCount += item.getExtension().getGroupCount();
                    }
                    statistic.setMode(labelMode);
                    statistic.setDistance(totalDistance);
                    statistic.setTime(totalTime);
                    statistic.setGroupCount(totalGroupCount);
                    // Zero total distance gives an average of 0, which avoids division by zero.
                    if(totalDistance == 0) {
                        statistic.setSpeedAverageInKm(0);
                    }else {
                        // Total time times 1000 divided by total metres. For example, 1500 and
                        // 5000 m give 300 per kilometre; integer division drops the remainder.
                        statistic.setSpeedAverageInKm((int) (totalTime * 1000 / totalDistance));
                    }
                    // The start time is the end time of the first server item, which is shown last
                    // in the list.
                    statistic.setStartTimeStampInSecond(result.getDataList().get(0).getEndTimeInSecond());
                }
                // A list for today expires after five minutes, so new activities appear soon;
                // lists for past days are kept for thirty days.
                if(TimeUtils.isToday(dayTimeInMs)) {
                    CacheManager.getInstance().put(key, dataList, TimeUnit.MINUTES.toMillis(5));
                }else {
                    CacheManager.getInstance().put(key, dataList, TimeUnit.DAYS.toMillis(30));
                }
                callback.onResult(dataList);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void getBanners(final ResultCallback<List<BannerEntity>> callback, boolean forceFetch) {
        // The builder's text serves as the cache key, and forceFetch also goes into building it.
        final Uri.Builder builder = SportApi.buildBannerUrl(forceFetch);
        ArrayList<BannerEntity> bannerListOld = (ArrayList<BannerEntity>) CacheManager.getInstance().get(builder.toString());
        // An empty cached list is not delivered. A non-empty one is delivered before the request,
        // so callers may receive two results.
        if(bannerListOld != null && bannerListOld.size() > 0) {
            callback.onResult(bannerListOld);
        }
        SportApi.requestBanners(new com.yf.smart.weloopx.core.model.net.request.ResultCallback<BannerDataResult>() {
            @Override
            public void onSuccess(BannerDataResult result) {
                // An empty response neither overwrites the cache nor calls back.
                if(result.getData().size() > 0) {
                    CacheManager.getInstance().put(builder.toString(), result.getData(), TimeUnit.DAYS.toMillis(30));
                    callback.onResult(result.getData());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        }, forceFetch);
    }

    @Override
    public void saveUserData(String userData) {
        // Without a user id nothing is saved; getUserData returns null in the same case.
        if(TextUtils.isEmpty(getUserId())) {
            return;
        }
        ParseInfoDao.getInstance(context, getUserId()).saveData(userData);
    }

    @Override
    public String getUserData() {
        if(TextUtils.isEmpty(getUserId())) {
            return null;
        }
        return ParseInfoDao.getInstance(context, getUserId()).getData();
    }

    public String getAccessToken() {
        return accessToken;
    }
}

/*
 * Wraps one DailyGainEntity, which is null until set; DailyGainEntity.isValid accepts that null
 * and returns false.
 */
package com.yf.smart.weloopx.core.model.entity.device;

/**
 * What is kept for one day of the daily store: the day's steps and goal.
 */
public class DailyCacheEntity {
    private DailyGainEntity dailyGainEntity;

    public DailyGainEntity getDailyGainEntity() {
        return dailyGainEntity;
    }

    public void setDailyGainEntity(DailyGainEntity dailyGainEntity) {
        this.dailyGainEntity = dailyGainEntity;
    }
}

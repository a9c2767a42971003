/*
 * Builds the five ConfigEntity tables once per instance, and each getter returns the same object
 * every time, so all callers share them.
 */
package com.yf.smart.weloopx.module.personal.config;

import com.yf.smart.weloopx.module.personal.entity.ConfigEntity;

/**
 * The account form's value tables: age in years, stature in cm, weight in kg, the daily step goal
 * and sex (0 male, 1 female).
 */
public class UserConfigs {
    /**
     * 5 to 100 by 1 gives 96 values, and the default 28 sits at index 23.
     */
    private final ConfigEntity age = new ConfigEntity(5, 100, 1, 28);
    private final ConfigEntity stature = new ConfigEntity(100, 230, 1, 170);
    private final ConfigEntity weight = new ConfigEntity(20, 200, 1, 60);
    /**
     * 1000 to 30000 by 1000 gives 30 values, and 8000 sits at index 7.
     */
    private final ConfigEntity step = new ConfigEntity(1000, 30000, 1000, 8000);
    /**
     * Two values, 0 and 1, with index 0 as the default.
     */
    private final ConfigEntity sex = new ConfigEntity(0, 1, 1, 0);

    public ConfigEntity getAgeConfig() {
        return age;
    }

    public ConfigEntity getStatureConfig() {
        return stature;
    }

    public ConfigEntity getWeightConfig() {
        return weight;
    }

    public ConfigEntity getStepConfig() {
        return step;
    }

    public ConfigEntity getSexConfig() {
        return sex;
    }
}

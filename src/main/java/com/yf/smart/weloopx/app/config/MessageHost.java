package com.yf.smart.weloopx.app.config;

/**
 * Where a pushed message is handled; AppConfig.interceptMessage is given it.
 */
public interface MessageHost {
}

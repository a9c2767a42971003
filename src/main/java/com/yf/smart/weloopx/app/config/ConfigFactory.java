/*
 * Builds a new VendorServerConfig on every call; nothing is cached here.
 */
package com.yf.smart.weloopx.app.config;

/**
 * Makes the app configuration AppConfig.init installs: the vendor server's.
 */
public class ConfigFactory {

    public static AppConfig create() {
        return new VendorServerConfig();
    }
}

/*
 * Supplies fixed API and push endpoints and type id 1 by overriding ServerConfig.
 */
package com.yf.smart.weloopx.app.config;

public class VendorServerConfig extends ServerConfig {
    @Override
    public String getApiUrl() {
        return "http://band.vendor.example/app/";
    }

    @Override
    public String getPushUrl() {
        return "http://band.vendor.example:8090/";
    }

    @Override
    public int getTypeId() {
        return 1;
    }
}

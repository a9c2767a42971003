/*
 * getHeadPicUrl returns the field unchanged, with no fallback for a missing value.
 */
package com.yf.smart.weloopx.core.model.net.result;

/**
 * The answer to the profile upload: the address of the stored head picture.
 */
public class ReturnHeadPicUrlResult extends ServerResult {
    private String headPicUrl;

    public String getHeadPicUrl() {
        return headPicUrl;
    }
}

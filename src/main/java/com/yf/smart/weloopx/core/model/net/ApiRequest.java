/*
 * Wraps xUtils RequestParams so a request can start from a Uri.Builder; create uses the builder's
 * full URI, query included, as the request address.
 */
package com.yf.smart.weloopx.core.model.net;

import android.net.Uri;

import org.xutils.http.RequestParams;

/**
 * The request parameters of one call to the app's server, built from an ApiUrls builder.
 */
public class ApiRequest extends RequestParams {

    public ApiRequest(String uri) {
        super(uri);
    }

    public static ApiRequest create(Uri.Builder builder) {
        return new ApiRequest(builder.toString());
    }
}

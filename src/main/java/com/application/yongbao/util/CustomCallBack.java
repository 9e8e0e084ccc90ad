/*
 * Holds the two listeners of the request chain. NetworkManager hands every raw ApiResult to the
 * NetworkCallback, while the ApiCallback receives a success flag, API name and message. Both start
 * null, so a NetworkCallback must be set before a request finishes, or the posted delivery throws
 * NullPointerException.
 */
package com.application.yongbao.util;

import com.application.yongbao.object.ApiResult;

public class CustomCallBack {

    public interface NetworkCallback {
        void onNetworkResult(ApiResult result);
    }

    public interface ApiCallback {
        void onApiResult(boolean isSuccess, String apiName, String message);
    }

    private NetworkCallback mNetworkCallback;
    private ApiCallback mApiCallback;

    public void setNetworkCallback(NetworkCallback networkCallback) {
        mNetworkCallback = networkCallback;
    }

    public NetworkCallback getNetworkCallback() {
        return mNetworkCallback;
    }

    public void setApiCallback(ApiCallback apiCallback) {
        mApiCallback = apiCallback;
    }

    public ApiCallback getApiCallback() {
        return mApiCallback;
    }
}

/*
 * Sends the app's REST requests (version lookup, domain test, session keep-alive, IP lookup)
 * through a NetworkManager, tagging each with an API name, and receives every result back in
 * onNetworkResult because the constructor registers this object as the network callback. Results
 * are routed by API name and HTTP code to the ApiCallback held by CustomCallBack. The isLoginAgain
 * flag is shared across calls so that a failed version lookup is retried once. The isCreate flag,
 * set by getVersion, decides whether the returned domains are tested. setHandler must be called
 * before testDomain.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.os.Handler;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.object.ApiResult;
import com.application.yongbao.object.UrlInfo;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements CustomCallBack.NetworkCallback {

    private final String TAG = this.getClass().getSimpleName();
    private final String API_URL_PATH = "/app/api";
    private final String GET_APP_VERSION = "/getAppVersion";
    private final String KEEP_SESSION = "/keepSession";
    private final String IP_URL = "https://api.myip.com/";

    private CustomCallBack mCustomCallBack;
    private NetworkManager mNetworkManager;
    private Handler mHandler;
    private Context mContext;

    private boolean isLoginAgain = false;
    private boolean isCreate = false;

    /**
     * Registering this object on the callback holder must come before any request, or results
     * would not reach onNetworkResult.
     */
    public ApiManager(Context mContext, CustomCallBack customCallBack) {

        this.mContext = mContext;
        this.mCustomCallBack = customCallBack;

        mCustomCallBack.setNetworkCallback(this);
        mNetworkManager = new NetworkManager(mCustomCallBack);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * isCreate is stored here and read only when the version response arrives, so the latest call
     * decides whether domains get tested.
     */
    public void getVersion(boolean isCreate) {

        this.isCreate = isCreate;

        try {

            JSONObject json = new JSONObject();
            json.put("webSiteType", BuildConfig.WEBSITE_TYPE);

            // The marketing group follows the build flavor: "agila" sends "ab", "cambo7" sends
            // "c7", and any other flavor, such as this build's "mxw", sends "mxw".
            if (BuildConfig.FLAVOR.equals("agila")) {
                json.put("marketingGroup", "ab");
            } else if (BuildConfig.FLAVOR.equals("cambo7")) {
                json.put("marketingGroup", "c7");
            } else {
                json.put("marketingGroup", "mxw");
            }
            json.put("deviceType", "2");
            URL url = new URL(BuildConfig.API_SERVER_1 + API_URL_PATH + GET_APP_VERSION);
            mNetworkManager.postRestfulWithDataHeader("get_app_version", url, true, json.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void testDomain(String url) {

        // mHandler is dereferenced with no check, so setHandler must have run first; message 2 is
        // sent before the request starts.
        mHandler.sendEmptyMessage(2);

        // 測試域名連線(空字串時使用目前的API伺服器)
        try {

            String server_domain = url.equals("") ? Utility.getApiServer(mContext) : url;

            URL url_server = new URL(server_domain);
            mNetworkManager.getRestful("test_domain", url_server);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void keepSession() {
        try {
            String api_server = Utility.getApiServer(mContext);
            URL url = new URL(api_server + API_URL_PATH + KEEP_SESSION);
            mNetworkManager.postRestfulWithHeader("keep_session", url, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void getIpInfo() {
        try {
            URL url = new URL(IP_URL);
            mNetworkManager.getRestful("get_ip_info", url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNetworkResult(ApiResult result) {
        // With no ApiCallback registered every result is dropped, including the retry of a failed
        // version lookup.
        CustomCallBack.ApiCallback apiCallback = mCustomCallBack.getApiCallback();
        if (apiCallback == null)
            return;
        int responseCode = result.getResponseCode();
        String apiName = result.getApiName();
        String domain = result.getDomain();
        String responseTime = result.getResponseTime();
        JSONObject jsonObj = result.getJsonObj();

        try {
            // A 200 with a JSON body goes through the "status" field; a 200 with no body is
            // handled only for test_domain, and other APIs get no callback in that case.
            if (responseCode == 200) {
                if (jsonObj != null) {

                    if (jsonObj.has("status")) { //有返回参数才做逻辑
                        String status = jsonObj.getString("status");

                        if (status.equals("200")) {
                            if (apiName.equals("get_app_version")) {
                                JSONArray jary = jsonObj.getJSONArray("domains");
                                JSONArray jary_ip = jsonObj.getJSONArray("ips");
                                //處理回傳的域名及ip位址
                                JsonParser.setVersionData(jsonObj, jary, jary_ip);

                                // The received domains are only tested when getVersion was called
                                // with true, which every retry also does.
                                if (isCreate) {
                                    Utility.testApiServer(this, true);
                                }

                                if (isLoginAgain)
                                    isLoginAgain = false;

                            }
                            apiCallback.onApiResult(true, apiName, "");
                            return;
                        } else {   //只有get_app_version 才重發一次
                            if (apiName.equals("get_app_version")) {
                                if (isLoginAgain) {
                                    isLoginAgain = false;
                                    apiCallback.onApiResult(false, apiName, status);
                                    return;
                                } else {
                                    isLoginAgain = true;
                                    getVersion(true);
                                    return;
                                }
                            } else {
                                apiCallback.onApiResult(false, apiName, status);
                                return;
                            }
                        }
                    } else {
                        apiCallback.onApiResult(true, apiName, "");
                        return;
                    }

                } else {    //無參數返回，url測試才會碰到

                    if (apiName.equals("test_domain")) {
                        if (isLoginAgain) {
                            isLoginAgain = false;
                        }
                        Utility.addUrlList(new UrlInfo(domain, responseTime));
                        // Every responding domain is recorded, but the callback fires only when
                        // the list reaches one entry, so only the first success is reported.
                        if (Utility.getUrlInfoList().size() == 1) { //雖然拿到多個有效版本, 但只讀第一個有效域名
                            apiCallback.onApiResult(true, apiName, "");
                        }
                        return;
                    }
                }

            }
            //域名測試(重新導向視為有效)
            else if (responseCode == 301 || responseCode == 302) {
                // A redirect counts as a working domain; 301 or 302 for any other API produces no
                // callback.
                if (apiName.equals("test_domain")) {
                    if (isLoginAgain) {
                        isLoginAgain = false;
                    }
                    Utility.addUrlList(new UrlInfo(domain, responseTime));
                    if (Utility.getUrlInfoList().size() == 1) { //雖然拿到多個有效版本, 但只讀第一個有效域名
                        apiCallback.onApiResult(true, apiName, "");
                    }
                }
            } else {
                if (apiName.equals("get_app_version")) {
                    if (isLoginAgain) {
                        isLoginAgain = false;
                        apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                    } else {
                        isLoginAgain = true;
                        getVersion(true);
                    }
                } else if (!apiName.equals("keep_session")) {
                    if (apiName.equals("test_domain")) {
                        Utility.addFailUrlList(new UrlInfo(domain, ""));
                        apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                    } else {
                        apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

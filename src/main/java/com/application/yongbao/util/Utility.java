/*
 * Process-wide static lists hold the version answer's domains and IPs and the outcome of domain
 * tests. JsonParser fills the first two lists. testApiServer asks ApiManager to test each domain,
 * and outcomes are added through addUrlList and addFailUrlList. getApiServer then picks the first
 * domain added as reachable.
 */
package com.application.yongbao.util;

import android.content.Context;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.object.UrlInfo;

import java.util.ArrayList;
import java.util.List;

public class Utility {

    static final List<String> domainList = new ArrayList<>();
    static final List<String> ipList = new ArrayList<>();
    static final List<UrlInfo> urlInfoList = new ArrayList<>();
    static final List<UrlInfo> failUrlList = new ArrayList<>();

    /** The first reachable domain of the last test, else API_SERVER_1. */
    public static String getApiServer(Context context) {
        return urlInfoList.isEmpty() ? BuildConfig.API_SERVER_1 : urlInfoList.get(0).getDomain();
    }

    /** Tests each domain of the last version answer, after clearing the last test's lists. */
    public static void testApiServer(ApiManager apiManager, boolean isClear) {
        // Without isClear, a new round's domains are appended after the old ones. getApiServer
        // then keeps returning the earlier first domain.
        if (isClear) {
            urlInfoList.clear();
            failUrlList.clear();
        }
        // If domainList is empty, nothing is tested this round.
        for (String domain : domainList) {
            apiManager.testDomain(domain);
        }
    }

    public static void addUrlList(UrlInfo urlInfo) {
        urlInfoList.add(urlInfo);
    }

    /**
     * Returns the live list, not a copy, and the tests poll its size.
     */
    public static List<UrlInfo> getUrlInfoList() {
        return urlInfoList;
    }

    public static void addFailUrlList(UrlInfo urlInfo) {
        failUrlList.add(urlInfo);
    }
}

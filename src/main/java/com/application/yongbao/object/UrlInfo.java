/*
 * Pairs a tested domain with its response time. Utility keeps these in urlInfoList and
 * failUrlList, and only the domain can be read back.
 */
package com.application.yongbao.object;

public class UrlInfo {

    private final String domain;
    private final String responseTime;

    public UrlInfo(String domain, String responseTime) {
        this.domain = domain;
        this.responseTime = responseTime;
    }

    public String getDomain() {
        return domain;
    }
}

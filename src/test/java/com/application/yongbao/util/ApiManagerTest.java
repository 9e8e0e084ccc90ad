/*
 * Drives ApiManager directly, mostly against the ApiStub server, and records every ApiCallback
 * report as an "isSuccess apiName message" string. Reports from parallel requests can arrive in
 * any order, so those lists are sorted before asserting. send and AppHost.idleUntil pump the main
 * looper until enough reports are in or ten seconds pass.
 */
package com.application.yongbao.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.application.yongbao.AppHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private final List<String> results = new ArrayList<>();
    private ApiManager apiManager;

    @Before
    public void setUp() {
        CustomCallBack customCallBack = new CustomCallBack();
        // An empty message leaves a trailing space, as in "true get_app_version ".
        customCallBack.setApiCallback((isSuccess, apiName, message) -> results.add(isSuccess + " " + apiName + " " + message));
        apiManager = new ApiManager(RuntimeEnvironment.getApplication(), customCallBack);
        apiManager.setHandler(new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopStub();
    }

    @Test
    public void versionCheckTestsTheDomainsItHandsOut() throws Exception {
        AppHost.startStub();
        apiManager.getVersion(true);
        // Both conditions are awaited: three reports, and the three handed-out domains split
        // between the reachable and failed lists.
        AppHost.idleUntil(() -> results.size() >= 3 && Utility.getUrlInfoList().size() + Utility.failUrlList.size() == 3);
        Collections.sort(results);
        // The failing domain reports message 0, the no-answer code. Only one successful
        // test_domain report is expected, though two domains end up reachable.
        assertEquals(List.of("false test_domain 0", "true get_app_version ", "true test_domain "), results);
        assertEquals(2, Utility.getUrlInfoList().size());
        assertEquals(1, Utility.failUrlList.size());
        assertEquals("https://dead.api-server.example", Utility.failUrlList.get(0).getDomain());
    }

    @Test
    public void keepSessionNeedsTheVersionCheckSession() throws Exception {
        AppHost.startStub();
        // This is sent before any version check, so no session cookie is stored and the server
        // answers 401.
        send(apiManager::keepSession, 1);
        // getVersion(false) is awaited as the second report only, with no test_domain reports
        // counted.
        send(() -> apiManager.getVersion(false), 2);
        // keep_session now succeeds, which shows that the cookie saved from the version answer is
        // sent back. Reports arrive one request at a time here, so the list is compared unsorted.
        assertEquals(List.of("false keep_session 401", "true get_app_version ", "true keep_session "), send(apiManager::keepSession, 3));
    }

    @Test
    public void getIpInfoSucceeds() throws Exception {
        AppHost.startStub();
        assertEquals(List.of("true get_ip_info "), send(apiManager::getIpInfo, 1));
    }

    @Test
    public void versionCheckWithNoAnswerIsResentOnceThenReportedOnce() throws Exception {
        // No server is started, so every request goes unanswered. The expected list holds no
        // report from this keepSession.
        apiManager.keepSession();
        // Waiting for a count of 2 gives a second version report the full ten seconds to appear.
        // The assert then proves exactly one was sent.
        assertEquals(List.of("false get_app_version 0"), send(() -> apiManager.getVersion(true), 2));
    }

    /** Sends the request and runs the main looper until count results are in, or time is up. */
    private List<String> send(Runnable request, int count) throws InterruptedException {
        // Results accumulate across calls, so count is the running total, not the number for this
        // request.
        request.run();
        AppHost.idleUntil(() -> results.size() >= count);
        return results;
    }
}

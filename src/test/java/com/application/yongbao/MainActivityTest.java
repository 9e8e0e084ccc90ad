/*
 * Checks, with the ApiStub server running, that MainActivity loads one of the reachable domains
 * when started plainly. It also checks that a notificationUrl extra is loaded instead when one is
 * given.
 */
package com.application.yongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        AppHost.stopStub();
    }

    @Test
    public void startLoadsTheFirstReachableDomainOrThePushUrl() throws Exception {
        AppHost.startStub();
        String loaded = AppHost.launch(new Intent()).getLastLoadedUrl();
        // Either reachable domain may be first into urlInfoList, since the domain tests race. The
        // dead domain must not be chosen.
        assertTrue(loaded, List.of("https://a.api-server.example", "https://b.api-server.example").contains(loaded));
        Intent push = new Intent().putExtra("notificationUrl", "https://push.example/news");
        // The second launch shares the static Utility lists with the first, but the push extra
        // takes precedence over them.
        assertEquals("https://push.example/news", AppHost.launch(push).getLastLoadedUrl());
    }
}

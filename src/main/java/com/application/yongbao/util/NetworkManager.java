/*
 * The three public entry points all funnel into request and differ only in whether a body is sent
 * and whether the session cookie is used. getRestful sends a GET without cookies, while both post
 * methods send a POST that carries and refreshes the cookie. The cookie lives under the key
 * "cookie" in the private "session" SharedPreferences, so every request given a context shares it.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.application.yongbao.object.ApiResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each request on its own thread and hands the result to the NetworkCallback on the main
 * thread. Redirects are not followed; a request with no answer gives response code 0.
 */
public class NetworkManager {

    private CustomCallBack mCustomCallBack;
    /**
     * Posting to the main looper makes NetworkCallback code run on the UI thread, whichever worker
     * finished.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public NetworkManager(CustomCallBack customCallBack) {
        mCustomCallBack = customCallBack;
    }

    /**
     * data is null, so nothing is written and the request stays a GET. context is null, so no
     * cookie is sent or saved.
     */
    public void getRestful(String apiName, URL url) {
        request(apiName, url, null, null);
    }

    public void postRestfulWithHeader(String apiName, URL url, Context context) {
        // The empty string still counts as data, so this POSTs a zero-length JSON body.
        request(apiName, url, "", context);
    }

    public void postRestfulWithDataHeader(String apiName, URL url, boolean isJson, String data, Context context) {
        request(apiName, url, data, context);
    }

    /** POSTs when data is not null; with a context, sends back the session cookie kept from an earlier answer. */
    private void request(String apiName, URL url, String data, Context context) {
        // Each call starts a new thread, so results of parallel requests can arrive in any order.
        // ApiManagerTest sorts them before comparing.
        new Thread(() -> {
            long start = System.currentTimeMillis();
            // These defaults survive the catch. A failure after getResponseCode keeps the real
            // code but leaves jsonObj null: a 200 with a non-JSON body gives code 200 and null
            // jsonObj.
            int responseCode = 0;
            JSONObject jsonObj = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(false);
                // With both limits hit, one request can take about 20 seconds before it reports
                // code 0.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // A context both enables sending the stored cookie and saving a new one. Before
                // any cookie is stored, an empty Cookie header is sent.
                SharedPreferences prefs = context == null ? null : context.getSharedPreferences("session", Context.MODE_PRIVATE);
                if (prefs != null) {
                    conn.setRequestProperty("Cookie", prefs.getString("cookie", ""));
                }
                // With setDoOutput, HttpURLConnection sends a POST. The body must be written
                // before getResponseCode, which completes the request.
                if (data != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
                }
                responseCode = conn.getResponseCode();
                String cookie = conn.getHeaderField("Set-Cookie");
                if (prefs != null && cookie != null) {
                    // Only the name=value part before the first ';' is kept, so "session=abc;
                    // Path=/" stores "session=abc".
                    prefs.edit().putString("cookie", cookie.split(";")[0]).apply();
                }
                // The \A delimiter makes next() return the whole body as one token, and an empty
                // body has no token. getInputStream throws for error codes such as 401, so such
                // answers keep their code but have no JSON.
                Scanner body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                if (body.hasNext()) {
                    jsonObj = new JSONObject(body.next());
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            // domain gets the full request URL, not only its host. An elapsed time of 120 ms
            // becomes "120".
            ApiResult result = new ApiResult(apiName, responseCode, url.toString(),
                    String.valueOf(System.currentTimeMillis() - start), jsonObj);
            mHandler.post(() -> mCustomCallBack.getNetworkCallback().onNetworkResult(result));
        }).start();
    }
}

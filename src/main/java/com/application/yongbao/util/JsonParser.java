/*
 * Copies the version answer's domain and IP arrays into Utility's shared lists, which
 * testApiServer then walks to test each domain.
 */
package com.application.yongbao.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /** Keeps the domains and IPs of the version answer in Utility. */
    public static void setVersionData(JSONObject json, JSONArray domains, JSONArray ips) throws JSONException {
        // Clearing first makes each version answer replace the lists rather than add to them. An
        // entry that getString rejects throws partway, leaving the lists partly filled.
        Utility.domainList.clear();
        Utility.ipList.clear();
        for (int i = 0; i < domains.length(); i++) {
            Utility.domainList.add(domains.getString(i));
        }
        for (int i = 0; i < ips.length(); i++) {
            Utility.ipList.add(ips.getString(i));
        }
    }
}

/*
 * Process-wide single fetcher that asks the server list endpoint for addresses, turns each entry
 * into a ServerAddress and hands the whole list to CacheManager.saveServerList. The HTTP call and
 * the parsing both run on the caller's thread.
 */
package com.cocos.push.service.submit;

import android.content.Context;

import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.broadcast.Logger;
import com.cocos.push.service.model.HttpResponse;
import com.cocos.push.service.model.ServerAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the push server list, {"ret_code":0,"list":[{"host":..,"port":..}]}, and keeps it with
 * CacheManager.saveServerList.
 */
public class ServerListFetcher {
    private static ServerListFetcher instance = null;
    private final Context context;

    private ServerListFetcher(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two racing first calls build only one instance; after that the context
     * argument is ignored and the first context is kept.
     */
    public static synchronized ServerListFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new ServerListFetcher(context);
        }
        return instance;
    }

    /**
     * Runs on the caller's thread; a failed fetch leaves the cache as it was.
     */
    public void getServerFromNet() {
        // Passing a null body makes HttpClient.doPost issue a GET.
        HttpResponse response = HttpClient.doPost("http://push.example/api/serverlist", null);
        if (response == null || !response.isHttpStatusOK()) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(response.getStrResult());
            // A missing ret_code reads as -1, so only an explicit 0 leads to a save.
            if (obj.optInt("ret_code", -1) == 0) {
                JSONArray list = obj.getJSONArray("list");
                List<ServerAddress> servers = new ArrayList<ServerAddress>();
                for (int i = 0; i < list.length(); i++) {
                    // An entry that lacks host or port, or whose port cannot be read as an int,
                    // throws and drops the whole list, so a partial list is never saved; an empty
                    // list is saved as empty.
                    servers.add(new ServerAddress(list.getJSONObject(i).getString("host"), list.getJSONObject(i).getInt("port")));
                }
                CacheManager.saveServerList(context, servers);
            }
        } catch (Exception e) {
            Logger.e("ServerListFetcher failed " + e);
        }
    }
}

/*
 * Holds the Context for device-info submission, parses the cached list of apps to report and
 * starts the upload. submitDeviceInfo runs DeviceSubmitTask on a new thread when a network is
 * present. That task calls back into parseDeviceSubmitList with the JSON read from cache.
 */
package com.cocos.push.service.submit;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.push.service.PushMethod;
import com.cocos.push.service.broadcast.NetworkMonitor;
import com.cocos.push.service.model.AppListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSubmitManager {

    Context context = null;

    private static DeviceSubmitManager instance = null;

    public static synchronized DeviceSubmitManager getInstance(Context context) {
        if (instance == null)
            instance = new DeviceSubmitManager(context);
        return instance;
    }

    public DeviceSubmitManager(Context context){
        this.context = context;
    }

    /**
     * Expects an object whose applist array holds objects with appid, channel, pkg, gamever and
     * ver keys, where any missing key becomes an empty string. Null is returned for empty input, a
     * missing or empty applist, or a JSON error, so callers must treat null like an empty list.
     */
    public ArrayList<AppListItem> parseDeviceSubmitList(String strJson) {
        ArrayList<AppListItem> appLists = null;
        if (TextUtils.isEmpty(strJson))
            return appLists;

        appLists = new ArrayList<>();
        try {
            JSONObject rootObj = new JSONObject(strJson);
            if (!rootObj.has("applist")) {
                return null;
            }
            JSONArray jsonArray = (JSONArray) rootObj.get("applist");
            if (jsonArray!=null && jsonArray.length()>0){
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject obj = (JSONObject)jsonArray.get(i);
                    AppListItem appListItem = new AppListItem();
                    appListItem.setAppId(obj.has("appid")?obj.getString("appid"):"");
                    appListItem.setChannel(obj.has("channel")?obj.getString("channel"):"");
                    appListItem.setPkg(obj.has("pkg")?obj.getString("pkg"):"");
                    appListItem.setGamever(obj.has("gamever")?obj.getString("gamever"):"");
                    appListItem.setVer(obj.has("ver")?obj.getString("ver"):"");
                    appLists.add(appListItem);
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            appLists = null;
        }
        return appLists;
    }

    public void submitDeviceInfo(){
        if (NetworkMonitor.getInstance().getNetState() != "none"){
            (new Thread(new DeviceSubmitTask(this))).start();
        }else {
            // Without a network, no thread is started and PushMethod.setTimer(0) is called
            // instead.
            PushMethod.setTimer(0);
        }
    }
}

/*
 * Uploads the pending device-submit list in one POST. On success, each app entry moves from the
 * pending cache into the success cache, stamped with the submit time. Nothing is sent when no
 * entries are pending.
 */
package com.cocos.push.service.submit;

import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushMethod;
import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.broadcast.PackageBuilder;
import com.cocos.push.service.model.AppListItem;
import com.cocos.push.service.model.DeviceSubmitRequest;
import com.cocos.push.service.model.HttpResponse;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

class DeviceSubmitTask implements Runnable {
    final DeviceSubmitManager owner;

    DeviceSubmitTask(DeviceSubmitManager manager){
        owner = manager;
    }

    public void run() {
        String jsonTasks = CacheManager.readDeviceSubmitTask(owner.context);
        List<AppListItem> appLists = owner.parseDeviceSubmitList(jsonTasks);
        if (appLists == null || appLists.size() == 0){
            return;
        }
        DeviceSubmitRequest request = PackageBuilder.createDeviceSubmitRequest(owner.context);
        request.setAppList(appLists);
        HttpResponse httpResponse = HttpClient.doPost("http://push.example/api/gather",
                PackageBuilder.generatePackageBody(2002, request));
        // A missing response or a non-OK HTTP status ends the run, leaving the pending entries in
        // cache and setting no timer.
        if (httpResponse == null || !httpResponse.isHttpStatusOK()){
            return;
        }

        String result = httpResponse.getStrResult();
        if (!TextUtils.isEmpty(result)){
            JSONObject serverResult = null;
            try {
                serverResult = new JSONObject(result);
                // Only ret_code 0 counts as success. A missing or different ret_code calls
                // PushMethod.setTimer(0) and keeps the entries pending.
                if (serverResult.has("ret_code") && serverResult.getInt("ret_code") == 0){
                    if (appLists!=null && appLists.size()>0) {
                        for (int i=0;i<appLists.size();i++){
                            AppListItem item = appLists.get(i);
                            if (item != null){
                                item.setSubmitTime(new Date().getTime());
                                CacheManager.saveOneSuccessDeviceSubmitInCache(CCPushService.appContext, item);
                                // Each pending task is removed by appId after its item has been
                                // saved as successful.
                                CacheManager.removeOneDeviceSubmitTask(owner.context, item.getAppId());
                            }
                        }
                    }

                }else {
                    PushMethod.setTimer(0);
                }
            } catch (Exception e) {
                // A response that cannot be parsed as JSON is printed and dropped without setting
                // a timer.
                e.printStackTrace();
            }
        }

    }
}

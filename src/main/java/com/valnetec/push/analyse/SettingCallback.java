package com.valnetec.push.analyse;

import com.valnetec.push.android.http.HttpCallback;
import com.valnetec.push.android.http.HttpResponse;

/**
 * Answer of the settings server: a good answer is merged into the settings and cached.
 */
class SettingCallback implements HttpCallback {
    private final SettingManager manager;

    SettingCallback(SettingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRequestFail(HttpResponse response) {
        CCLog.d("get setting failed, status " + response.getStatusCode());
    }

    @Override
    public void onRequestSuccess(HttpResponse response, String responseBody) {
        CCLog.d("get setting success " + responseBody);
        manager.parseCache(responseBody);
        manager.saveCache();
    }
}

package com.cocos.push.service.broadcast;

/**
 * Told by NotifyIconManager whether the icon is in the cache.
 */
public interface IconFinishCallback {
    void OnFinish(boolean ret);
}

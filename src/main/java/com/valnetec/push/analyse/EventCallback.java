package com.valnetec.push.analyse;

import com.valnetec.push.android.http.HttpCallback;
import com.valnetec.push.android.http.HttpResponse;

/**
 * Outcome of a single event sent at once: a failed upload stores the event for a file upload.
 */
class EventCallback implements HttpCallback {
    private final Event event;

    EventCallback(Event event) {
        this.event = event;
    }

    @Override
    public void onRequestFail(HttpResponse response) {
        CCLog.d("upload event " + event.eventId + " failed, status " + response.getStatusCode()
                + ", save it");
        EventUploader.storeEvent(event);
    }

    @Override
    public void onRequestSuccess(HttpResponse response, String responseBody) {
        CCLog.d("upload event " + event.eventId + " success");
    }
}

/*
 * Captures an event call on the caller's thread and builds the Event later, when run() executes on
 * the worker. The Event is then either sent at once or stored for a batch upload. The
 * package-level fields begin, end, type and duration can be set after construction and are read
 * only inside run(). The timestamp, however, is fixed at construction.
 */
package com.valnetec.push.analyse;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns one call into an Event on the worker: uploaded at once when asked, else stored in the
 * cache for a later file upload.
 */
class EventTask implements Runnable {
    boolean isBegin = false;
    boolean isEnd = false;
    int type = 0;
    long duration = 0;

    private final String id;
    private final String label;
    private final Map<String, Object> params;
    private final boolean uploadRightNow;
    /**
     * Taken when the task is created, not when it runs, so time spent waiting on the worker does
     * not shift the event's time.
     */
    private final long time = System.currentTimeMillis();

    EventTask(String id, boolean uploadRightNow) {
        this(id, null, null, uploadRightNow);
    }

    EventTask(String id, String label, boolean uploadRightNow) {
        this(id, label, null, uploadRightNow);
    }

    EventTask(String id, String label, Map<String, Object> params, boolean uploadRightNow) {
        this.id = id;
        this.label = label;
        // Copies the map so that later changes by the caller cannot alter the queued event; the
        // values themselves are shared, not copied.
        this.params = params == null ? null : new HashMap<String, Object>(params);
        this.uploadRightNow = uploadRightNow;
    }

    @Override
    public void run() {
        Event event = new Event(id, label, params, isBegin, isEnd, type, duration, time);
        if (uploadRightNow) {
            EventUploader.upload(event);
        } else {
            EventUploader.storeEvent(event);
        }
    }
}

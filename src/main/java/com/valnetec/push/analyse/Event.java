/*
 * Holds one analytics event as an immutable value and turns it into the JSON object that the cache
 * files and uploads carry.
 */
package com.valnetec.push.analyse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event, as it is cached and uploaded.
 */
class Event {
    final String eventId;
    final String label;
    final Map<String, Object> params;
    final boolean begin;
    final boolean end;
    final int type;
    final long duration;
    final long time;

    Event(String eventId, String label, Map<String, Object> params, boolean begin, boolean end,
            int type, long duration, long time) {
        this.eventId = eventId;
        this.label = label;
        this.params = params;
        this.begin = begin;
        this.end = end;
        this.type = type;
        this.duration = duration;
        this.time = time;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null id or label is simply left out
     * of the result.
     */
    JSONObject toJsonObj() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", eventId);
        obj.put("label", label);
        // Without parameters the params key is omitted entirely rather than written as null.
        if (params != null) {
            obj.put("params", new JSONObject(params));
        }
        obj.put("begin", begin);
        obj.put("end", end);
        obj.put("type", type);
        obj.put("duration", duration);
        obj.put("time", time);
        return obj;
    }
}

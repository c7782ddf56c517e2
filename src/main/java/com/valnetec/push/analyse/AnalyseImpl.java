/*
 * Implements the event API by turning each call into an EventTask and handing it to TaskExecutor.
 * Every event method first runs the same gate: isValidEvent, then isAnalyseEnabled, which reads
 * AnalyseConfig.isDisableAppInfo, and the call is dropped when the gate fails. Begin, end and
 * duration calls reuse the plain task, setting isBegin, isEnd or duration on it before it is
 * queued. Pause and resume only log.
 */
package com.valnetec.push.analyse;

import android.app.Activity;

import com.valnetec.push.analyse.api.AnalyseApi;

import java.util.Map;

public class AnalyseImpl implements AnalyseApi {

    public AnalyseImpl() {}

    /**
     * Inverts the config's disable flag and logs a line each time a call is dropped because of it.
     */
    private boolean isAnalyseEnabled() {
        boolean ret = AnalyseConfig.isDisableAppInfo();
        if (ret) {
            CCLog.d("App analyse disabled");
        }
        return !ret;
    }

    // Every event is currently accepted
    private boolean isValidEvent(String eid, Map<String, Object> attrs) {
        return true;
    }

    @Override
    public void onEvent(String eid, String tag, Map<String, Object> attrs, boolean uploadRightNow) {
        // isValidEvent returns true here, so only the config flag decides whether the event goes
        // on.
        if (!isValidEvent(eid, attrs) || !isAnalyseEnabled()) {
            return;
        }
        EventTask ts = new EventTask(eid, tag, attrs, uploadRightNow);
        // The task is queued and the method returns; the event's work happens inside TaskExecutor.
        TaskExecutor.execute(ts);
    }

    @Override
    public void onEvent(String eid, String tag, boolean uploadRightNow) {
        if (!isValidEvent(eid, null) || !isAnalyseEnabled()) {
            return;
        }
        EventTask ts = new EventTask(eid, tag, uploadRightNow);
        TaskExecutor.execute(ts);
    }

    @Override
    public void onEvent(String eid, boolean uploadRightNow) {
        if (!isValidEvent(eid, null) || !isAnalyseEnabled()) {
            return;
        }

        EventTask ts = new EventTask(eid, uploadRightNow);
        TaskExecutor.execute(ts);
    }

    @Override
    public void onEventBegin(String eid, String tag, Map<String, Object> attrs, boolean uploadRightNow) {
        if (!isValidEvent(eid, attrs) || !isAnalyseEnabled()) {
            return;
        }
        EventTask ts = new EventTask(eid, tag, attrs, uploadRightNow);
        // The flag must be set before execute, while the task is still held here.
        ts.isBegin = true;
        TaskExecutor.execute(ts);
    }

    @Override
    public void onEventBegin(String eid, String tag, boolean uploadRightNow) {
        if (!isValidEvent(eid, null) || !isAnalyseEnabled()) {
            return;
        }
        EventTask ts = new EventTask(eid, tag, uploadRightNow);
        ts.isBegin = true;
        TaskExecutor.execute(ts);
    }

    @Override
    public void onEventBegin(String eid, boolean uploadRightNow) {
        if (!isValidEvent(eid, null) || !isAnalyseEnabled()) {
            return;
        }
        EventTask ts = new EventTask(eid, uploadRightNow);
        ts.isBegin = true;
        TaskExecutor.execute(ts);
    }

    @Override
    public void onEventDuration(String eid, long duration, boolean uploadRightNow) {
        if (!isValidEvent(eid, null) || !isAnalyseEnabled()) {
            return;
        }
        EventTask ts = new EventTask(eid, uploadRightNow);
        // duration is attached before the task is queued so that it travels with it.
        ts.duration = duration;
        TaskExecutor.execute(ts);
    }

    @Override
    public void onEventDuration(String eid, String tag, long duration, boolean uploadRightNow) {
        if (!isValidEvent(eid, null) || !isAnalyseEnabled()) {
            return;
        }
        EventTask ts = new EventTask(eid, tag, uploadRightNow);
        ts.duration = duration;
        TaskExecutor.execute(ts);
    }

    @Override
    public void onEventDuration(String eid, String tag, Map<String, Object> attrs, long duration,
            boolean uploadRightNow) {
        if (!isValidEvent(eid, attrs) || !isAnalyseEnabled()) {
            return;
        }
        EventTask ts = new EventTask(eid, tag, attrs, uploadRightNow);
        ts.duration = duration;
        TaskExecutor.execute(ts);
    }

    @Override
    public void onEventEnd(String eid) {
        if (!isValidEvent(eid, null) || !isAnalyseEnabled()) {
            return;
        }
        // End tasks are always built without asking for immediate upload.
        EventTask ts = new EventTask(eid, false);
        ts.isEnd = true;
        TaskExecutor.execute(ts);
    }

    @Override
    public void onPause(Activity activity) {
        // Logs only; activity lifecycle queues no task.
        CCLog.d("Activity onPause");
    }

    @Override
    public void onResume(Activity activity) {
        CCLog.d("Activity onResume");
    }

}

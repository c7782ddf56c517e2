package com.valnetec.push.analyse.api;

import android.app.Activity;

import java.util.Map;

/**
 * Analytics entry points keyed by event id. Most calls carry a flag that asks for the event to be
 * uploaded immediately rather than deferred.
 */
public interface AnalyseApi {

	/**
	 * Function to trace user's action
	 *
	 * @param eventId The event name
	 * @param label event label
	 * @param isImmediateUpload whether the event should be uploaded immediately
	 */
	public void onEvent(String eventId, String label, boolean isImmediateUpload);

	/**
	 * Function to trace user's action.
	 *
	 * @param eventId The event name.
	 * @param isImmediateUpload whether the event should be uploaded immediately
	 */
	public void onEvent(String eventId, boolean isImmediateUpload);

	/**
	 * Function to trace user's action.
	 * An event id and the parameter keys can only support letters, numbers and
	 * underline and be no larger than 32 characters.
	 * An event parameter value only supports String, Integer, Double, Float,
	 * Long type.
	 * An event parameters map size should be no more than 20.
	 * An event parameter value should be no more than 128 bytes.
	 *
	 * @param eventId    The event name
	 * @param label   event label
	 * @param eventParams A map to save event parameters.
	 * @param isImmediateUpload whether the event should be uploaded immediately
	 */
	public void onEvent(String eventId,
			String label,
			Map<String, Object> eventParams, boolean isImmediateUpload);

	/**
	 * Function to trace user's action begin.
	 */
	public void onEventBegin(String eventId, String label,
			Map<String, Object> eventParams, boolean isImmediateUpload);

	/**
	 * Marks the start of a timed event. onEventEnd with the same id marks its end.
	 */
	public void onEventBegin(String eventId, String label, boolean isImmediateUpload);

	public void onEventBegin(String eventId, boolean isImmediateUpload);

	/**
	 * Reports an event with a duration measured by the caller, instead of a begin/end pair.
	 */
	public void onEventDuration(String eventId, long duration, boolean isImmediateUpload);

	public void onEventDuration(String eventId, String label, long duration, boolean isImmediateUpload);

	public void onEventDuration(String eventId, String label, Map<String, Object> params, long duration, boolean isImmediateUpload);

	public void onEventEnd(String eventId);

	/**
	 * onPause and onResume bracket the time an activity is active.
	 */
	public void onPause(Activity activity);

	public void onResume(Activity activity);
}

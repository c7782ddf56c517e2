/*
 * Validates event ids and parameter maps, prefixes ids with "cc_" and hands an EventTask to
 * TaskExecutor for asynchronous processing. Begin, end and duration variants reuse the same task
 * type and mark it through its isBegin, isEnd and duration fields. Activity lifecycle maps to a
 * reserved "cc_active" event, begun on resume with immediate upload and ended on pause with type
 * 1. Of the event methods, only the two labelled onEvent overloads call isValidParams.
 */
package com.valnetec.push.analyse;

import android.app.Activity;

import com.valnetec.push.analyse.api.AnalyseApi;

import java.util.Map;

public class DefaultAnalyse implements AnalyseApi {
	/**
	 * Accepts 1 to 32 characters drawn only from ASCII letters, digits and underscore; for example
	 * "login_ok" passes while "log-in" and an empty string fail.
	 */
	private boolean isValidEventId(String id) {
		final int MAX_LENGTH = 32;

		int length = id.length();

		return length <= MAX_LENGTH && length > 0
				&& id.matches("^[a-zA-Z0-9_]+$");
	}

	/**
	 * Checks the id first, then at most 20 entries, each with a value of type Integer, String,
	 * Double, Float or Long and a key that follows the same rules as an event id.
	 */
	private boolean isValidParams(String id, Map<String, Object> params) {
		if (!isValidEventId(id)) {
			CCLog.e("Error，The eventId can only supports letters, numbers and underline and no larger than 32 bytes ");
			return false;
		}

		// events without parameters only need a valid id
		if (params == null) {
			return true;
		}

		if (params.size() > 20) {
			CCLog.e("Error, The Map size no more than 20");
			return false;
		}

		final int MAX_VALUE_LENGTH = 128;

		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			if (!(value instanceof Integer) && !(value instanceof String)
					&& !(value instanceof Double) && !(value instanceof Float)
					&& !(value instanceof Long)) {
				CCLog.e("Error,The Map value only supports String，Integer，Double，Float,Long type");
				return false;
			}

			// The type is checked before the key, so a bad value is reported even when its key is
			// also invalid.
			String valueStr = value.toString();
			if (!isValidEventId(key)) {
				CCLog.e("Error，The Map key can only supports letters, numbers and underline and no larger than 32 bytes ");
				return false;
			}


			// Length is measured in UTF-8 bytes, not characters: 50 CJK characters take 150 bytes
			// and are rejected. An empty value gives 0 and is rejected too, and so is a value
			// whose encoding throws, since valLen then stays 0.
			int valLen = 0;
			try {
				valLen = valueStr.getBytes("UTF-8").length;
			} catch (Exception e) {
				CCLog.e("value length exception " + e.getMessage());
			}

			if (valLen > MAX_VALUE_LENGTH || valLen <= 0) {
				CCLog.e("Error, The Map key no more than 128 bytes");
				return false;
			}
		}

		return true;
	}

	@Override
	public void onEvent(String id, String label, Map<String, Object> params, boolean isImmediateUpload) {
		if (!isValidParams(id, params)) {
			return;
		}

		// The prefix is added after validation, so the 32-character limit applies to the id
		// without "cc_".
		id = "cc_" + id;

		TaskExecutor.execute(new EventTask(id, label, params, isImmediateUpload));
	}

	@Override
	public void onEvent(String id, String label, boolean isImmediateUpload) {
		if (isValidParams(id, null)) {
			id = "cc_" + id;
			TaskExecutor.execute(new EventTask(id, label, isImmediateUpload));
		}
	}

	@Override
	public void onEvent(String id, boolean isImmediateUpload) {
		id = "cc_" + id;
		TaskExecutor.execute(new EventTask(id, isImmediateUpload));
	}

	@Override
	public void onEventBegin(String id, String label, Map<String, Object> params, boolean isImmediateUpload) {
		id = "cc_" + id;

		EventTask eventTask = new EventTask(id, label, params, isImmediateUpload);
		eventTask.isBegin = true;

		TaskExecutor.execute(eventTask);
	}

	@Override
	public void onEventBegin(String id, String label, boolean isImmediateUpload) {
		id = "cc_" + id;
		EventTask eventTask = new EventTask(id, label, isImmediateUpload);
		eventTask.isBegin = true;
		TaskExecutor.execute(eventTask);
	}

	@Override
	public void onEventBegin(String id, boolean isImmediateUpload) {
		id = "cc_" + id;
		EventTask eventTask = new EventTask(id, isImmediateUpload);
		eventTask.isBegin = true;
		TaskExecutor.execute(eventTask);
	}

	@Override
	public void onEventDuration(String id, long duration, boolean isImmediateUpload) {
		id = "cc_" + id;

		EventTask eventTask = new EventTask(id, isImmediateUpload);
		eventTask.duration = duration;
		TaskExecutor.execute(eventTask);
	}

	@Override
	public void onEventDuration(String id, String label, long duration, boolean isImmediateUpload) {
		id = "cc_" + id;

		EventTask eventTask = new EventTask(id, label, isImmediateUpload);
		eventTask.duration = duration;
		TaskExecutor.execute(eventTask);
	}

	@Override
	public void onEventDuration(String id, String label, Map<String, Object> params, long duration, boolean isImmediateUpload) {
		id = "cc_" + id;

		EventTask eventTask = new EventTask(id, label, params, isImmediateUpload);
		eventTask.duration = duration;
		TaskExecutor.execute(eventTask);
	}

	@Override
	public void onEventEnd(String id) {
		id = "cc_" + id;

		EventTask eventTask = new EventTask(id, false);
		eventTask.isEnd = true;

		TaskExecutor.execute(eventTask);
	}

	@Override
	public void onPause(Activity activity) {
		CCLog.d("Activity onPause");
		// The id is passed already prefixed because this path builds the task directly rather than
		// going through onEventEnd.
		EventTask eventTask = new EventTask("cc_active", false);
		eventTask.isEnd = true;
		eventTask.type = 1;
		TaskExecutor.execute(eventTask);
	}

	@Override
	public void onResume(Activity activity) {
		CCLog.d("Activity onResume");
		// onEventBegin adds the prefix, giving "cc_active", the same id that onPause ends.
		onEventBegin("active", true);
	}
}

/*
 * Sends analytics data to the configured upload URL, either one live event or cached event files
 * tracked in two in-memory queues of file paths. upload(Event) posts a single event and falls back
 * to storeEvent when the send cannot start. upload(path, priority) pushes a file onto the front of
 * its queue and requests a scheduled run; upload() then takes one file per call, preferring the
 * high-priority queue. Each payload wraps an events array with device, app and time fields and is
 * compressed before posting. UploadCallback shares the queues, re-queuing a file on failure and
 * deleting it on success.
 */
package com.valnetec.push.analyse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

import com.valnetec.push.android.http.HttpCallback;
import com.valnetec.push.android.http.HttpManager;
import com.valnetec.push.android.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {
	static List<String> highPriorityFiles = new ArrayList<String>();
	static List<String> lowPriorityFiles = new ArrayList<String>();

	// returns 0 when sent, 1 for a bad file, 2 when sending failed
	private static int uploadFile(String filePath, boolean highPriority) {
		// Starts at 1 so that an exception while reading, decompressing or parsing the file counts
		// as a bad file, which uploadQueue then deletes.
		int nResult = 1;
		JSONObject postData;
		try {
			postData = buildFileUploadObject(filePath);
			if (postData == null) {
				CCLog.d("faild for makeupload");
				return nResult;
			}

			// True only means the request was handed to the HTTP engine; the final outcome arrives
			// in UploadCallback.
			if (sendFile(postData.toString(), new UploadCallback(filePath, highPriority))) {
				nResult = 0;
			} else {
				nResult = 2;
			}
		} catch (Exception exception) {
			CCLog.d("upload file [" + filePath + "] failed, "
					+ exception.getMessage());
		}

		return nResult;
	}

	private static JSONObject buildUploadObject(Event event) throws JSONException, UnsupportedEncodingException {
		JSONArray events = new JSONArray();
		events.put(event.toJsonObj());

		return wrapUploadObject(events);
	}

	/**
	 * Cached files hold a compressed JSON array of events, which is decompressed and parsed before
	 * wrapping; returns null when the file cannot be read.
	 */
	private static JSONObject buildFileUploadObject(String filePath) throws IOException, JSONException, DataFormatException {
		byte cachedContent[] = FileReaderUtil.readFile(filePath);

		if (cachedContent == null) {
			CCLog.e("failed to upload file [" + filePath + "] load cache failed");
			return null;
		}

		String unzipped = ZipUtil.decompress(cachedContent);

		return wrapUploadObject(new JSONArray(unzipped));
	}

	private static JSONObject wrapUploadObject(JSONArray events) throws JSONException {
		JSONObject obj = new JSONObject();

		obj.put("events", events);
		obj.put("device", DeviceInfo.getDevcieInfo());
		obj.put("app", AppInfo.getAppInfo());

		// Unix seconds as a string, so 1700000000123 ms becomes "1700000000".
		String strTime = String.valueOf(System.currentTimeMillis() / 1000L);
		obj.put("time", strTime);

		return obj;
	}

	/**
	 * Handles only the head of the queue per call. On 0 the path leaves the queue but the file
	 * stays on disk until the callback reports success. On 1 the file is deleted and dropped. On 2
	 * it stays at the head and a retry is scheduled, for example 30 seconds becomes 30000 ms.
	 */
	private static void uploadQueue(List<String> files, boolean isHighPriority) {
		if (!files.isEmpty()) {
			String fileName = files.get(0);
			CCLog.d("start upload file " + fileName);

			switch (uploadFile(fileName, isHighPriority)) {
			case 0:
				CCLog.d("upload file " + fileName);
				files.remove(0);
				break;
			case 1:
				CCLog.d("upload file " + fileName + " failed for bad file");
				StorageUtil.remove(fileName);
				files.remove(0);
				break;
			case 2:
				int retryTime = AnalyseConfig.getUploadRetryTime();
				CCLog.d("upload file " + fileName + " failed for net, retry in "
						+ retryTime + " seconds");
				scheduleUpload(retryTime * 1000);
				break;
			}
		}
	}


	/**
	 * The do-while(false) lets each check break out with result still false, either when uploads
	 * are disabled or when wifi-only is set and the device is not on wifi.
	 */
	private static boolean sendFile(String content, HttpCallback callback) {
		boolean result = false;
		do {
			if(AnalyseConfig.isDisableUpload()) {
				CCLog.d("setting disable upload，cancel it");
				break;
			}

			String netState = NetworkUtil.getNetState();
			if(AnalyseConfig.isUploadOnWifiOnly() && netState != "wifi") {
				CCLog.d("setting set upload on wifi only, net state is " + netState + ", upload later");
				break;
			}

			try {
				CCLog.d("upload data " + content);
				CCLog.d("upload URL " + AnalyseConfig.getUploadUrl());
				HttpManager.getEngine().sendNetworkRequest(
						new HttpRequest(AnalyseConfig.getUploadUrl(),
								ZipUtil.compress(content)), callback);
				result = true;
			} catch (Exception exception) {
				 CCLog.d("process upload event failed");
			}
		} while(false);

		return result;
	}

	static void scheduleUpload(long nTime) {
		UploadScheduler.getSingleton().needUpload(nTime);
	}

	private static boolean isNetworkAvailable() {
		String state = NetworkUtil.getNetState();
		if (state == "none") {
			return false;
		} else {
			return true;
		}
	}

	public static void loadConfig() {
	}

	public static void storeEvent(Event event) {
		TaskExecutor.execute(new InitTask(2, 0, 0, event));
	}

	public static void upload() {
		// Nothing is scheduled when both queues are empty, so no further runs are requested.
		if (highPriorityFiles.isEmpty() && lowPriorityFiles.isEmpty()) {
			return;
		}

		CCLog.d("start upload");

		if (!isNetworkAvailable()) {
			int retryTime = AnalyseConfig.getUploadRetryTime();
			CCLog.d("upload failed for net, try in " + retryTime + " secends");
			scheduleUpload(retryTime * 1000);
		} else {
			// The low-priority queue is served only once the high-priority queue is empty.
			if (!highPriorityFiles.isEmpty()) {
				uploadQueue(highPriorityFiles, true);
			} else if (!lowPriorityFiles.isEmpty()) {
				uploadQueue(lowPriorityFiles, false);
			}
		}
	}

	/**
	 * Stores the event for later when the send cannot start or building the payload throws.
	 */
	public static void upload(Event event) {
		try {
			CCLog.d("upload event "+event.eventId);
			if(!sendFile(buildUploadObject(event).toString(), new EventCallback(event))) {
				CCLog.d("upload event failed 1 "+ event.eventId + ", save it");
				storeEvent(event);
			}
		} catch (Exception exception) {
			CCLog.e("upload event failed eventId is " + event.eventId + " for " + exception.getMessage());
			storeEvent(event);
		}
	}

	public static void upload(String filePath, boolean highPriority) {
		if (highPriority) {
			CCLog.d("upload high level file " + filePath);
			// Inserting at index 0 makes the newest file the next one uploaded; scheduleUpload(0)
			// asks for a run without delay.
			highPriorityFiles.add(0, filePath);
		} else {
			CCLog.d("upload low level file " + filePath);
			lowPriorityFiles.add(0, filePath);
		}

		scheduleUpload(0);
	}
}

/*
 * Receives the HTTP result for one cached file that EventUploader.uploadFile sent. On failure it
 * puts the path back at the head of its queue and schedules a retry; on success it deletes the
 * file and schedules the next upload one second later if either queue still holds files.
 */
package com.valnetec.push.analyse;

import com.valnetec.push.android.http.HttpCallback;
import com.valnetec.push.android.http.HttpResponse;

class UploadCallback implements HttpCallback {
	UploadCallback(String filePath, boolean highPriority) {
		this.filePath = filePath;
		this.highPriority = highPriority;
	}

	@Override
	public void onRequestFail(HttpResponse response) {
		if (highPriority) {
			// Re-adding at index 0 restores the head position that uploadQueue removed it from.
			EventUploader.highPriorityFiles.add(0, filePath);
		} else {
			EventUploader.lowPriorityFiles.add(0, filePath);
		}

		int retryTime = AnalyseConfig.getUploadRetryTime();
		CCLog.d("upload file " + filePath + " failed for net， retry in "
				+ retryTime + " seconds");

		EventUploader.scheduleUpload(retryTime * 1000);
	}

	@Override
	public void onRequestSuccess(HttpResponse response, String responseBody) {
		CCLog.d("upload file " + filePath + " success");

		StorageUtil.remove(filePath);

		if (!(EventUploader.highPriorityFiles.isEmpty() && EventUploader.lowPriorityFiles.isEmpty())) {
			EventUploader.scheduleUpload(1000);
		}
	}

	private final String filePath;
	private final boolean highPriority;
}

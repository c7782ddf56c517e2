package com.valnetec.push.android.http;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message results are handled on the looper given to the constructor, or on the looper of the
 * thread that built the handler.
 */
@SuppressLint("HandlerLeak")
public class ResponseHandler extends Handler {
	final HttpManager client;
	
	public ResponseHandler(HttpManager client) {
		super();
		this.client = client;
	}
	
	public ResponseHandler(HttpManager client, Looper looper) {
		super(looper);
		this.client = client;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Bundle dataBun = msg.getData();
		int reqID = dataBun.getInt("REQUEST_ID");
			
		// A result whose REQUEST_ID has no running task is dropped. Otherwise the waiting queue is
		// advanced once before any null check on request or response; a cancelled task's result
		// only advances it.
		HttpTask task = client.popRunningTask(reqID);
		if (task == null) return;
				
		if (task.isCancel()) {
			client.moveWatingTaskToRunning();
			return;
		}
		
		final HttpRequest request = task.getRequest();
		client.moveWatingTaskToRunning();
		if (request == null || task.getResponse() == null) return;
		
		int statusCode = dataBun.getInt("STATUS_CODE");
		boolean success = dataBun.getBoolean("SUCCESS");
		RequestResult result = new RequestResult(request, statusCode);
		if (success) {
			// DATA is read only on success; STATUS_CODE goes to both callbacks.
			String data = dataBun.getString("DATA");
			task.getResponse().onRequestSuccess(result, data); 
		} else {
			task.getResponse().onRequestFail(result);
		}		
	}
}

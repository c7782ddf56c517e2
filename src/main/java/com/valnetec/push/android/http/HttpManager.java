/*
 * Sends HTTP requests on their own threads, at most three at a time, and keeps the rest waiting in
 * arrival order. Each request gets an id that keys the running and waiting maps and is put into
 * the result message. After a thread finishes, the slot is freed only when popRunningTask is
 * called with its id, and the next waiting task starts only through moveWatingTaskToRunning. The
 * public methods are synchronized on the engine, which guards both maps and the id counter.
 */
package com.valnetec.push.android.http;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs at most MAX_RUNNING requests at once, each on its own thread; the others wait in order.
 * Each result goes as a message (REQUEST_ID, STATUS_CODE, SUCCESS, DATA) to the ResponseHandler,
 * which calls the request's HttpCallback.
 */
public class HttpManager {
	private static final int MAX_RUNNING = 3;
	private static final int TIMEOUT = 15000;

	private static HttpManager engine = null;

	private final Map<Integer, HttpTask> runningTasks = new HashMap<Integer, HttpTask>();
	/**
	 * Insertion order is kept, so waiting requests start first in, first out.
	 */
	private final LinkedHashMap<Integer, HttpTask> waitingTasks = new LinkedHashMap<Integer, HttpTask>();
	private final ResponseHandler handler;
	private int nextId = 0;

	private HttpManager() {
		// Results come back on the looper of the thread that first asks for the engine.
		Looper looper = Looper.myLooper();
		if (looper == null) {
			HandlerThread thread = new HandlerThread("HttpManager");
			thread.start();
			looper = thread.getLooper();
		}
		handler = new ResponseHandler(this, looper);
	}

	public static synchronized HttpManager getEngine() {
		if (engine == null) {
			engine = new HttpManager();
		}
		return engine;
	}

	public synchronized void sendNetworkRequest(HttpRequest request, HttpCallback callback) {
		// Ids start at 1 and grow by one per call.
		int id = ++nextId;
		HttpTask task = new HttpTask(request, callback);
		if (runningTasks.size() < MAX_RUNNING) {
			start(id, task);
		} else {
			waitingTasks.put(id, task);
		}
	}

	/**
	 * Returns null when the id is not running, for example if it was already popped.
	 */
	public synchronized HttpTask popRunningTask(int id) {
		return runningTasks.remove(id);
	}

	/**
	 * Starts at most one task per call, the oldest waiting one, and does nothing when nothing
	 * waits or all three slots are busy.
	 */
	public synchronized void moveWatingTaskToRunning() {
		if (!waitingTasks.isEmpty() && runningTasks.size() < MAX_RUNNING) {
			int id = waitingTasks.keySet().iterator().next();
			start(id, waitingTasks.remove(id));
		}
	}

	private void start(final int id, final HttpTask task) {
		// Registered before the thread starts, so the slot is counted at once.
		runningTasks.put(id, task);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle data = new Bundle();
				data.putInt("REQUEST_ID", id);
				try {
					HttpRequest request = task.getRequest();
					HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// A body makes it a POST of raw octet-stream; without a body the connection
					// keeps its default method, GET.
					if (request.getBody() != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/octet-stream");
						OutputStream out = conn.getOutputStream();
						out.write(request.getBody());
						out.close();
					}
					int status = conn.getResponseCode();
					data.putInt("STATUS_CODE", status);
					// Only a 2xx answer sets SUCCESS to true and reads the body as UTF-8; any
					// other status carries STATUS_CODE only.
					if (status >= 200 && status < 300) {
						data.putBoolean("SUCCESS", true);
						data.putString("DATA", read(conn.getInputStream()));
					}
					conn.disconnect();
				} catch (Exception e) {
					// Any exception, such as a 15-second timeout, marks SUCCESS false, and
					// STATUS_CODE is then set only if the status had already been read.
					data.putBoolean("SUCCESS", false);
				}
				// The message is sent whatever the outcome, so every started request produces
				// exactly one result message.
				Message msg = handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}, "HttpTask-" + id).start();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream; the loop also stops on 0.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

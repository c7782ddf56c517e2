/*
 * Handles uncaught exceptions for the process. init records the context and the previously
 * installed default handler. uncaughtException builds a crash record and, depending on the
 * configured upload mode, saves it to a file or posts it from a worker thread. When the network is
 * down or the upload fails, the record is saved to a file instead. The crashing thread waits on
 * the volatile handled flag before passing the exception to the saved handler, and a crash
 * arriving once handled is set kills the process.
 */
package com.testin.agent.javacrash;

import android.content.Context;

import com.testin.agent.base.AgentContext;
import com.testin.agent.common.CrashUploader;
import com.testin.agent.common.DataCollector;
import com.testin.agent.common.ErrorLogger;
import com.testin.agent.db.CrashAnnal;
import com.testin.agent.entry.AppInfo;
import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.utils.AgentUtils;
import com.testin.agent.utils.ConfigUtils;
import com.testin.agent.utils.CrashFileUtils;
import com.testin.agent.utils.NetworkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 崩溃处理器
 *
 *
 */
public final class CrashHandler implements UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * 崩溃信息处理接口
	 */
	private UncaughtExceptionHandler defaultHandler;
	/**
	 * context
	 */
	private Context mContext;
	/**
	 * handled flag
	 */
	private volatile boolean handled = false;
	/**
	 * httpSender
	 */
	private CrashUploader httpSender;

	/**
	 * 处理完之后发送(同步)
	 */
	private static final int MODE_SEND_ALWAYS = 0;

	/**
	 * 仅保存
	 */
	private static final int MODE_SAVE_ONLY = 1;

	/**
	 * Reached only through getInstance, which is synchronized so concurrent callers share one
	 * handler and its uploader.
	 */
	private CrashHandler() {
		if (httpSender == null) {
			httpSender = new CrashUploader();
		}
	}

	private static CrashHandler instance;

	/**
	 * 获取单例
	 *
	 * @return 单例
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Handler initialize
	 *
	 * @param context 应用程序的Context
	 */
	public void init(final Context context) {
		mContext = context;// 获取应用程序的Context
		AgentContext.getInstance().setContext(context);
		// init must run before any crash reaches this handler, because defaultHandler is
		// dereferenced at the end of uncaughtException.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, final Throwable ex) {
		AgentUtils.setCurrent(null);
		// Only crashes arriving while handled is still false go through recording and delegation.
		if (!handled) {
			DataCollector.stop();
			//构建Crash实体
			final CrashAnnal crash = buildCrashRecord(ex);
			switch (ConfigUtils.getUploadMode(mContext)) {
			// 仅保存
				case MODE_SAVE_ONLY:
					try {
						CrashFileUtils.saveCrash(mContext, crash);
					} catch (Exception e) {
						ErrorLogger.log(e);
					} finally {
						handled = true;
					}
					break;
				case MODE_SEND_ALWAYS:
					// With no network, the record is saved straight away and the thread is
					// released without any upload attempt.
					if (!NetworkUtils.isNetworkAvailable(mContext)) {
						handled = true;
						//保存
						CrashFileUtils.saveCrash(mContext, crash);
						break;
					}else{
						final String content = CrashFileUtils.serialize(crash);
						// The upload runs on its own thread, and the crashing thread blocks in the
						// loop below until this thread's finally block sets handled.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									AgentUtils.setCurrent(null);
									int timeout = ConfigUtils.getTimeout(mContext);
									HttpResponse response = httpSender.send(NetworkUtils.buildUrl("/cpi/crash"), content, "submit", timeout);
									int code = response.getStatusLine().getStatusCode();
									if(code == HttpStatus.SC_OK){
										String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
										JSONObject responseJSON = new JSONObject(responseString);
										int statusCode = responseJSON.getInt("en");
										// A 200 response whose en value is non-zero, a non-200
										// status, or any exception all fall back to saving the
										// record locally.
										switch (statusCode) {
										case 0:
											break;
										default:
											CrashFileUtils.saveCrash(mContext, crash);
											break;
										}
									}else{
										CrashFileUtils.saveCrash(mContext, crash);
									}
								} catch (Exception ex) {
									CrashFileUtils.saveCrash(mContext, crash);
									ErrorLogger.log(ex);
								} finally {
									// Set even when saving throws, so the waiting crashing thread
									// is always released once this thread finishes.
									handled = true;
								}
							}
						}).start();
					}
					break;
			}
			// Polls every millisecond, and an interrupt is logged without ending the wait.
			while (!handled) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					ErrorLogger.log(e);
				}
			}
			defaultHandler.uncaughtException(t, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Exceptions while filling fields are logged and the partly filled record is still returned.
	 */
	private synchronized CrashAnnal buildCrashRecord(final Throwable ex) {
		CrashAnnal crash = new CrashAnnal();
		try {
			AppInfo appInfo = AgentContext.getInstance().getAppInfo();
			DeviceInfo deviceInfo = AgentContext.getInstance().getDeviceInfo();
			crash.setType("0");
			// Stored in whole seconds; for example, 1700000123456 ms becomes "1700000123".
			crash.setTime(String.valueOf(System.currentTimeMillis() / 1000));//发生crash的实际时间
			crash.setCategory("10");
			crash.setSdkVersion("4.0");
			crash.setAppInfo(appInfo.toJSONObject().toString());
			crash.setRuntimeInfo(AgentUtils.getRuntimeInfo().toString());
			crash.setEnvironment(AgentUtils.getEnvironment().toString());
			crash.setDeviceInfo(deviceInfo.toJSONObject().toString());
			String userLogs = AgentUtils.getUserLogs(mContext);
			crash.setUserLogs(userLogs);
			crash.setStackTrace(AgentUtils.getStackTrace(ex));
			crash.setExtraInfo(AgentUtils.getExtraInfo(mContext));
			crash.setFileInfo(CrashFileUtils.getFileInfo().toString());
			crash.setStatus(0);
			crash.setFlag(ConfigUtils.getCrashFlag(mContext));
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return crash;
	}
}

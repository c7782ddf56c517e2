/*
 * Builds a crash record from app, device and runtime details, then uploads it or writes it to
 * local storage while the reporting thread waits. The context constructor stores the context,
 * hands it to AgentContext and creates the uploader that the upload path uses. handleException
 * calls buildRecord, reads the upload mode from ConfigUtils and picks a path. The volatile handled
 * flag is shared between the caller and the upload worker: the save or upload path sets it, and
 * the caller spins on it.
 */
package com.testin.agent.common;

import android.content.Context;
import android.util.Log;

import com.testin.agent.base.AgentContext;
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

public class CrashExceptionHandler {
	private static final String TAG = "CustomExceptionHandler";
	private static final int MODE_UPLOAD = 0;
	private static final int MODE_LOCAL_SAVE = 1;
	private CrashUploader uploader = null;
	/**
	 * Volatile so the caller's polling loop sees the write made on the upload thread in its
	 * finally block.
	 */
	private volatile boolean handled = false;
	private Context mContext = null;

    public CrashExceptionHandler() {
	}

	protected CrashExceptionHandler(Context context) {
		mContext = context;
		AgentContext.getInstance().setContext(context);
		if(uploader == null){
			uploader = new CrashUploader();
		}
	}

	/**
	 * Any exception while gathering fields is logged and the partly filled record is still
	 * returned, so one failing source does not stop the report. Time is in whole seconds: 12345678
	 * ms becomes "12345".
	 */
	private CrashAnnal buildRecord(int type, String duration, String data) {
		CrashAnnal cRecord = new CrashAnnal();
		try {
			AppInfo appInfo = AgentContext.getInstance().getAppInfo();
			DeviceInfo deviceInfo = AgentContext.getInstance().getDeviceInfo();
			
			cRecord.setType(String.valueOf(type));
			cRecord.setTime(String.valueOf(System.currentTimeMillis() / 1000));
			cRecord.setCategory("11");
			cRecord.setSdkVersion("4.0");
			cRecord.setAppInfo(appInfo.toJSONObject().toString());
			cRecord.setRuntimeInfo(AgentUtils.getRuntimeInfo().toString());
			cRecord.setDuration(duration);
			cRecord.setDeviceInfo(deviceInfo.toJSONObject().toString());
			cRecord.setEnvironment(AgentUtils.getEnvironment().toString());
			cRecord.setData(data);
			cRecord.setExtraInfo(AgentUtils.getExtraInfo(mContext));
			cRecord.setFileInfo(CrashFileUtils.getFileInfo().toString());
			cRecord.setStatus(0);
			cRecord.setSessionId(ConfigUtils.getSessionId(mContext));
			
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return cRecord;
	}

	public static void logInfo(String info) {
		Log.i("TestAgent", info);
	}
	
    private static void reset() {
        
    }

    public static void pause() {
        
    }

    public static void resume() {

    }

    private static void release() {
    	
    }
    
    public static void stop() {
        
    }

    private static void cleanup() {
    	
    }



	/**
	 * Blocks the calling thread until the record has been uploaded or saved, because handled is
	 * polled at the end. Each call waits for its own record.
	 */
	protected final void handleException(int type, String duration, String data) {
		// Reset first so a true value left by an earlier call cannot end this call's wait early.
		handled = false;
		final CrashAnnal errorRecord = buildRecord(type, duration, data);
		
		switch (ConfigUtils.getUploadMode(mContext)) {
		case MODE_UPLOAD:
			// Without network the record is saved on this thread, so the wait loop below exits at
			// once.
			if(!NetworkUtils.isNetworkAvailable(mContext)){
				handled = true;
				CrashFileUtils.saveCrash(mContext, errorRecord);
			}else{
				// Serialized on the calling thread; the worker only sends the resulting string.
				final String content = CrashFileUtils.serialize(errorRecord);
				Thread uploadThread =  new Thread(new Runnable() {
					@Override
					public void run() {
						try {
                            AgentUtils.setCurrent(null);
							int timeOut = ConfigUtils.getTimeout(mContext);
							HttpResponse response = uploader.send(NetworkUtils.buildUrl("/cpi/crash"), content, "exception", timeOut);
							// Success needs both HTTP 200 and a JSON field "en" equal to 0. Any
							// other "en", a non-200 status, or an exception (including a missing
							// "en") falls back to a local save.
							if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
								String json = EntityUtils.toString(response.getEntity(), "UTF-8");
								JSONObject result = new JSONObject(json);
								switch (result.getInt("en")) {
								case 0:
									break;
								default:
									CrashFileUtils.saveCrash(mContext, errorRecord);
									break;
								} 
							}else{
								CrashFileUtils.saveCrash(mContext, errorRecord);
							}        
						}catch(Exception e){
							 CrashFileUtils.saveCrash(mContext, errorRecord);
							 ErrorLogger.log(e);
						}finally{
							// Set in finally so the waiting caller is released whether the upload
							// succeeds, is rejected or throws.
							handled = true;
						}
						
					}
				});
				uploadThread.start();
				
			}
			break;
		case MODE_LOCAL_SAVE:
			try {
				CrashFileUtils.saveCrash(mContext, errorRecord);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}finally{
				// Also set in finally, so a failed local save still releases the wait loop.
				handled = true;
			}
			break;
		}
		
		 //检测当前是否上传完成，上传完成才会继续执行程序
		 while(!handled){
			 try {
				// An interrupt is logged and the loop keeps waiting; only the handled flag ends
				// it.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				ErrorLogger.log(e);
			}
		}
	}
}

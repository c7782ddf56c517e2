/*
 * Saves a crash record in two places: the serialized JSON goes to a file under the app's files
 * directory, then a crashtable row carrying that file's path goes in through CrashAnnalDao.
 * serialize fixes the JSON keys, and getFileInfo collects the open-file count and the data
 * partition's space.
 */
package com.testin.agent.utils;

import android.content.Context;
import android.os.Environment;

import com.testin.agent.common.ErrorLogger;
import com.testin.agent.db.CrashAnnal;
import com.testin.agent.db.CrashAnnalDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * crash记录的序列化、保存（文件 + crashtable 记录）与文件信息
 */
public final class CrashFileUtils {

	private CrashFileUtils() {
	}

	/**
	 * 序列化后的记录写入应用 files/crash 下的文件，文件路径随记录存入 crashtable。
	 * 错误只记录日志。
	 */
	public static void saveCrash(Context context, CrashAnnal crash) {
		try {
			File dir = new File(context.getFilesDir(), "crash");
			// The result of mkdirs is not checked; if the directory cannot be made, createTempFile
			// throws and the catch below logs it.
			dir.mkdirs();
			// createTempFile adds a random part to the name, so two crashes with the same time
			// still get separate files.
			File file = File.createTempFile("crash_" + crash.getTime() + "_", ".json", dir);
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(serialize(crash).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// The path is set before the insert so the row can point at the file; if writing the
			// file failed, no row is inserted.
			crash.setFilePath(file.getAbsolutePath());
			new CrashAnnalDao(context).insertAnnal("crashtable", crash);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public static String serialize(CrashAnnal crash) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", crash.getType());
			json.put("time", crash.getTime());
			json.put("category", crash.getCategory());
			json.put("sdkVersion", crash.getSdkVersion());
			json.put("appInfo", crash.getAppInfo());
			json.put("deviceInfo", crash.getDeviceInfo());
			json.put("runtimeInfo", crash.getRuntimeInfo());
			json.put("environment", crash.getEnvironment());
			json.put("userLogs", crash.getUserLogs());
			json.put("stackTrace", crash.getStackTrace());
			json.put("extraInfo", crash.getExtraInfo());
			json.put("fileInfo", crash.getFileInfo());
			json.put("status", crash.getStatus());
			json.put("flag", crash.getFlag());
			json.put("duration", crash.getDuration());
			json.put("data", crash.getData());
			json.put("sessionId", crash.getSessionId());
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		// After a JSON error, the string holds only the keys put before it.
		return json.toString();
	}

	/**
	 * 进程打开的文件数与数据分区空间
	 */
	public static JSONObject getFileInfo() {
		JSONObject json = new JSONObject();
		try {
			String[] fds = new File("/proc/self/fd").list();
			// A value of -1 means the descriptor directory could not be listed.
			json.put("openFiles", fds == null ? -1 : fds.length);
			File data = Environment.getDataDirectory();
			// Both values are in bytes.
			json.put("dataFree", data.getFreeSpace());
			json.put("dataTotal", data.getTotalSpace());
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return json;
	}
}

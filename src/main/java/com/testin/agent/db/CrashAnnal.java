/*
 * A plain record for one crash entry: string fields start empty and int counters start at zero,
 * and each field is read and written through its own getter and setter with no checks.
 * CrashAnnalDao copies the fields from type through maxUploadNum to and from table columns named
 * like those in AnnalColumns. The fields declared after maxUploadNum never go into the table. A
 * record read back from the database therefore has only the table-backed fields filled, and the
 * rest keep their defaults.
 */
package com.testin.agent.db;

import android.provider.BaseColumns;

public final class CrashAnnal {
    /**
     * Row key; getAnnal fills it from the _id column, while insertAnnal never writes it, so the
     * database assigns it on insert.
     */
    private int id;

    /**
     * Same value, 11, that CrashAnnalDao passes to its helper as the database version; the DAO
     * uses its own local copy, so changing only this one has no effect there.
     */
    private static int DB_VERSION = 11;
    /**
     * The DAO methods take the table name as a parameter, so this value matters only if callers
     * pass the same string.
     */
    private static String TABLE_NAME = "crashtable";
    /**
     * Zero, used as the starting value of the two counters below and as TYPE_UNKNOWN.
     */
    private static int DEFAULT_STATE = 0;

    /**
     * Starting every string at "" means a new record never holds null, but setters accept null,
     * and getAnnal passes null through when a column holds SQL NULL.
     */
    private String type = "";
    private String time = "";
    private String tag = "";
    private String deviceInfo = "";
    private String process = "";
    private String machine = "";
    private String otherInfo = "";
    private String message = "";
    private String network = "";
    private String activity = "";
    private String eventTime = "";
    private String log = "";
    private String crashSource = "";
    private String cpuName = "";

    /**
     * These three map to the file_path, crashed_num and max_upload_num columns and are the last
     * fields insertAnnal writes.
     */
    private String filePath = "";
    private int crashedNum = DEFAULT_STATE;
    private int maxUploadNum = DEFAULT_STATE;

    /**
     * Carried in the serialized record (the saved file and the upload), not in the table.
     */
    private String category = "";
    /**
     * Like category, none of these are written by insertAnnal or read by getAnnal, so a round trip
     * through the table resets them to their defaults.
     */
    private String sdkVersion = "";
    private String appInfo = "";
    private String runtimeInfo = "";
    private String environment = "";
    private String userLogs = "";
    private String stackTrace = "";
    private String extraInfo = "";
    private String fileInfo = "";
    /**
     * No initializer, so status and flag start at Java's default of 0.
     */
    private int status;
    private int flag;
    private String duration = "";
    private String data = "";
    private String sessionId = "";

    /**
     * Integer codes, while the type field stored by the DAO is a String.
     */
    private static int TYPE_JAVA = 1;
    private static int TYPE_NATIVE = 3;
    private static int TYPE_ANR = 4;
    private static int TYPE_UNKNOWN = DEFAULT_STATE;
    private static int TYPE_OTHER = 1;

    /**
     * Ten, the same number insertAnnal falls back to when the maxAnnalNum preference is unset.
     */
    private static int DEFAULT_MAX_ANNAL_NUM = 10;

    /**
     * Column names for the crash table; the DAO writes the same names as string literals, so
     * renaming one here requires editing those literals in insertAnnal and getAnnal too.
     */
    public static final class AnnalColumns implements BaseColumns {
        /**
         * Same text as BaseColumns._ID, which the DAO uses for every lookup by id.
         */
        private static String COLUMN_ID = "_id";
        private static String COLUMN_TYPE = "type";
        private static String COLUMN_TIME = "time";
        private static String COLUMN_TAG = "tag";
        /**
         * Short column names as stored in the table; they must stay equal to the keys in
         * insertAnnal and getAnnal.
         */
        private static String COLUMN_DEVICE_INFO = "dei";
        private static String COLUMN_PROCESS = "pro";
        private static String COLUMN_MACHINE = "mach";
        private static String COLUMN_OTHER_INFO = "oti";
        private static String COLUMN_MESSAGE = "msg";
        private static String COLUMN_NETWORK = "nwt";
        private static String COLUMN_ACTIVITY = "act";
        private static String COLUMN_EVENT_TIME = "et";
        private static String COLUMN_LOG = "log";
        private static String COLUMN_CRASH_SOURCE = "csc";
        private static String COLUMN_CPU_NAME = "cpun";
        private static String COLUMN_FILE_PATH = "file_path";
        private static String COLUMN_CRASHED_NUM = "crashed_num";
        private static String COLUMN_MAX_UPLOAD_NUM = "max_upload_num";
    }

    /**
     * Only meaningful for records read back by getAnnal; setting it before insertAnnal does not
     * change the stored id.
     */
    public final void setId(int id) {
        this.id = id;
    }

    public final void setCrashedNum(int crashedNum) {
        this.crashedNum = crashedNum;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setMaxUploadNum(int maxUploadNum) {
        this.maxUploadNum = maxUploadNum;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public final void setProcess(String process) {
        this.process = process;
    }

    public final void setMachine(String machine) {
        this.machine = machine;
    }

    public final void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setNetwork(String network) {
        this.network = network;
    }

    public final void setActivity(String activity) {
        this.activity = activity;
    }

    public final void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public final void setLog(String log) {
        this.log = log;
    }

    public final void setCrashSource(String crashSource) {
        this.crashSource = crashSource;
    }

    public final void setCpuName(String cpuName) {
        this.cpuName = cpuName;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Zero until set, which is also what getAnnal returns when the id has no row.
     */
    public final int getId() {
        return id;
    }

    public final String getType() {
        return type;
    }

    public final String getTime() {
        return time;
    }

    public final String getTag() {
        return tag;
    }

    public final String getDeviceInfo() {
        return deviceInfo;
    }

    public final String getProcess() {
        return process;
    }

    public final String getMachine() {
        return machine;
    }

    public final String getOtherInfo() {
        return otherInfo;
    }

    public final String getMessage() {
        return message;
    }

    public final String getNetwork() {
        return network;
    }

    public final String getActivity() {
        return activity;
    }

    public final String getEventTime() {
        return eventTime;
    }

    public final String getLog() {
        return log;
    }

    public final String getCrashSource() {
        return crashSource;
    }

    public final String getCpuName() {
        return cpuName;
    }

    public final String getFilePath() {
        return filePath;
    }

    /**
     * Stored as an integer column; a NULL there reads back as 0 through Cursor.getInt.
     */
    public final int getCrashedNum() {
        return crashedNum;
    }

    public final int getMaxUploadNum() {
        return maxUploadNum;
    }

    /**
     * Not part of the table columns, so it survives only while this object is held in memory.
     */
    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getCategory() {
        return category;
    }

    public final void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public final String getSdkVersion() {
        return sdkVersion;
    }

    public final void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public final String getAppInfo() {
        return appInfo;
    }

    public final void setRuntimeInfo(String runtimeInfo) {
        this.runtimeInfo = runtimeInfo;
    }

    public final String getRuntimeInfo() {
        return runtimeInfo;
    }

    public final void setEnvironment(String environment) {
        this.environment = environment;
    }

    public final String getEnvironment() {
        return environment;
    }

    public final void setUserLogs(String userLogs) {
        this.userLogs = userLogs;
    }

    public final String getUserLogs() {
        return userLogs;
    }

    public final void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public final String getStackTrace() {
        return stackTrace;
    }

    public final void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public final String getFileInfo() {
        return fileInfo;
    }

    /**
     * Not stored by the DAO, like the other fields from category onward.
     */
    public final void setStatus(int status) {
        this.status = status;
    }

    public final int getStatus() {
        return status;
    }

    public final void setFlag(int flag) {
        this.flag = flag;
    }

    public final int getFlag() {
        return flag;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final String getDuration() {
        return duration;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final String getData() {
        return data;
    }

    /**
     * Last of the fields kept out of the table; setting it has no effect on what insertAnnal
     * stores.
     */
    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }
}

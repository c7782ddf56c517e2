/*
 * Persists push-service state as small files under joyCache/push. These go on external storage
 * when it is mounted and its folders can be made, otherwise in the app's files directory; the
 * server list and test server always use the app directory. Most record kinds are JSON objects
 * holding one array, and each change reads the whole file, edits the list in memory and rewrites
 * it. Pending packages and server addresses use '#'-separated, ';'-split text instead. Readers and
 * writers of one kind must resolve the same root to see each other's data. Most failures are
 * caught and logged, surfacing as null, empty lists or false.
 */
package com.cocos.push.service.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushPackage;
import com.cocos.push.service.cache.AppMsgCacheDao;
import com.cocos.push.service.model.AppMsg;
import com.cocos.push.service.model.AppListItem;
import com.cocos.push.service.model.AppRegisterTask;
import com.cocos.push.service.model.HeartBeatStrategy;
import com.cocos.push.service.model.LocalTimerTask;
import com.cocos.push.service.model.ServerAddress;
import com.cocos.push.service.model.SilentTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {

    /**
     * Starts as null. volatile makes a newly assigned set visible to other threads, but adds and
     * removes on the HashSet itself get no locking from it.
     */
    public static volatile HashSet<String> cacheKeys = null;

    /**
     * Rebuilds one PushPackage per record from the file written by saveCachePackage. Both methods
     * are static synchronized, so they share the class lock and a load never interleaves with a
     * save; no other method here takes that lock.
     */
    public static synchronized ArrayList<PushPackage> loadCachePackage(Context context) {
        Logger.d("CacheManager.loadCachePackage");
        ArrayList<PushPackage> list = new ArrayList<PushPackage>();
        String filePath = getWriteablePath(context);

        try {
            filePath = filePath + "/joyCache/push/cachePackage";
            String data = FileUtils.readFile(filePath);
            Log.d("ccc", "CacheManager.loadCachePackage data=" + data);
            if (!TextUtils.isEmpty(data)) {
                // For the text "12;{a}#13;{b}" the split gives "12;{a}" and "13;{b}". Empty
                // pieces, such as one produced by a leading '#', are skipped.
                String all[] = data.split("#");
                for (String str : all) {
                    if (!TextUtils.isEmpty(str)) {
                        String two[] = str.split(";");
                        // The id is the text before the first ';' and the body is the piece after
                        // it. A record with a non-numeric id or no ';' throws here; the catch
                        // below then stops parsing but keeps the packages already added. The
                        // escaped '#' and ';' stay in escaped form in the body.
                        PushPackage pkg = new PushPackage(Integer.parseInt(two[0]), two[1]);
                        // The file keeps only id and body, so each loaded package gets a fresh
                        // sequence number from CCPushService.genSeq instead of a stored one.
                        pkg.setSeq(CCPushService.genSeq());
                        list.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("CacheManager.loadCachePackage failed " + e.getMessage());
        }

        return list;
    }


    /**
     * Overwrites the cachePackage file with the whole list. A null or empty list writes an empty
     * string, which loadCachePackage reads back as no packages.
     */
    public static synchronized void saveCachePackage(Context context, ArrayList<PushPackage> list) {
        Logger.d("CacheManager.saveCachePackage");
        String filePath = getWriteablePath(context);
        StringBuilder sb = new StringBuilder();

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                PushPackage pkg = list.get(i);
                // Every record is prefixed with '#', so the built text starts with a separator
                // that is stripped below. For ids 12 and 13 the final text is "12;body#13;body".
                sb.append("#").append(pkg.getMsgId());
                // '#' and ';' split the records: in the JSON body they are written as JSON escapes
                sb.append(";").append(pkg.getDataInfo().replace("#", "\\u0023").replace(";", "\\u003b"));
            }
        }

        String all = null;

        try {
            if (sb.length() > 0) {
                // Removes the leading '#'. loadCachePackage would skip the empty first piece
                // anyway, but stripping it keeps the file in plain "id;body#id;body" form.
                sb.deleteCharAt(0);
            }
            all = sb.toString();
            filePath = filePath + "/joyCache/push/cachePackage";
            // The boolean from FileUtils.writeData is not checked. Only a thrown exception reaches
            // the catch, so the log line that follows runs whenever no exception occurs.
            FileUtils.writeData(context, all, filePath);
            Log.d("ccc", "CacheManager.saveCachePackage success. data=" + all);
        } catch (Exception e) {
            Logger.d("CacheManager.saveCachePackage failed " + e.getMessage());
        }
    }


    //获取APP数据目录
    public static boolean checkAppDataDir(Context context){
        // Creates joyCache, joyCache/push and joyCache/push/icon under the app's files directory
        // when they are absent. It returns true even if mkdirs reports failure and false only when
        // an exception is thrown, so true does not prove that the folders exist.
        boolean needUseContent = true;
        Log.d("ccc","CCCacheManager.checkAppDataDir ThreadName="+Thread.currentThread().getName());
        //获取APP数据目录
        try
        {
            String rootPath = context.getFilesDir().getAbsolutePath();
            String[] folderName =new String[]{
                    "/joyCache",
                    "/joyCache/push",
                    "/joyCache/push/icon",
            };

            // Fast path: when both push and icon exist, nothing is created. joyCache is not
            // checked on its own because it is their parent.
            File file = new File(rootPath + "/joyCache/push");
            File file2 = new File(rootPath + "/joyCache/push/icon");
            if (file.exists() && file2.exists()) {
                return needUseContent;
            }

            // folderName lists parents before children, though mkdirs also creates any missing
            // parents.
            for(int i=0; i<folderName.length; i++){
                file = new File(rootPath + folderName[i]);
                if(!file.exists()){
                    boolean result = file.mkdirs();
                    Log.d("ccc","CCCacheManager.checkAppDataDir() mkdirs="+result+", "+file.getAbsolutePath());
                }
            }

            return needUseContent;

        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    //操作文件系统
    public static boolean checkSDCardDir(){
        // Does the same folder setup on external storage, but only when its state is
        // MEDIA_MOUNTED. Otherwise it returns false and touches nothing. As in checkAppDataDir, a
        // failed mkdirs still yields true.
        boolean needUseContent = false;
        Log.d("ccc","CCCacheManager.checkSDCardDir ThreadName="+Thread.currentThread().getName());


        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            try {
                File file;
                String sdcard = Environment.getExternalStorageDirectory().toString();
                String[] folderName =new String[]{
                        "/joyCache",
                        "/joyCache/push",
                        "/joyCache/push/icon",
                };

                file = new File(sdcard + "/joyCache/push");
                File file2 = new File(sdcard + "/joyCache/push/icon");
                if (file.exists() && file2.exists()) {
                    return true;
                }

                for (int i=0; i<folderName.length; i++){
                    file = new File(sdcard + folderName[i]);
                    if(!file.exists()){
                        boolean result = file.mkdirs();
                        Log.d("ccc","CCCacheManager.checkSDCardDir() mkdirs="+result+", "+file.getAbsolutePath());
                    }
                }

                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    //读取一个要注册的appid
    public static AppRegisterTask readOneAppRegisterTask(Context context){

        // Returns the last entry of the pending registration list without removing it;
        // removeOneAppRegisterTask does the removal. It returns null when no root is usable, the
        // file is empty, the list is empty or the JSON is bad.
        AppRegisterTask regTask = null;
        Log.d("ccc","CCCacheManager.readOneAppRegisterTask ThreadName="+Thread.currentThread().getName());

        String sdCardPath = null;
        // Root choice used across this class: external storage when mounted and checkSDCardDir
        // succeeds, else the app files directory. Both checks create folders as a side effect, so
        // even a read may create directories. Only one root is read, so entries saved while the
        // card was mounted are not seen by reads made while it is not.
        if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkSDCardDir()  )
        {
            //SD卡先于APP数据目录
            sdCardPath = Environment.getExternalStorageDirectory().toString();
        }
        else if ( checkAppDataDir(context)  )
        {
            sdCardPath = context.getFilesDir().getAbsolutePath();
        }else {
            return regTask;
        }

        try {
            String appRegisterTask = FileUtils.readFile(sdCardPath + "/joyCache/push/appRegisterTask");

            if (!TextUtils.isEmpty(appRegisterTask)) {
                try {
                    JSONObject obj = new JSONObject(appRegisterTask);
                    // getJSONArray throws when the "list" key is absent. The JSONException catch
                    // below then leaves the result null.
                    JSONArray list = obj.getJSONArray("list");

                    if (list != null && list.length() > 0) {
                        // Takes the entry at index length-1. With entries for apps A then B, B is
                        // returned, so the task appended most recently is handled first.
                        JSONObject item = (JSONObject) list.get((list.length() - 1));

                        regTask = new AppRegisterTask();
                        // Missing keys become empty strings here, not null, unlike the
                        // success-cache readers further down.
                        regTask.setAppId(item.has("appid") ? item.getString("appid") : "");
                        regTask.setPkg(item.has("pkg") ? item.getString("pkg") : "");
                        regTask.setGameVer(item.has("gamever") ? item.getString("gamever") : "");
                        regTask.setChannel(item.has("channel") ? item.getString("channel") : "");
                        regTask.setAction(item.has("action") ? item.getString("action") : "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    regTask = null;
                }
            }

            Log.d("ccc","CCCacheManager.readOneAppRegisterTask() AppRegisterTask=" + appRegisterTask);
        }catch (Exception e){
            e.printStackTrace();
        }

        return regTask;
    }

    //读取一个特定appid
    public static AppRegisterTask readOneAppRegisterTaskById(Context context, String appId){

        // Looks up the pending registration for appId, using the same file and root choice as
        // readOneAppRegisterTask, and returns the first match or null. A null appId throws on the
        // first entry that has an appid; the outer catch takes that throw and the method returns
        // null.
        AppRegisterTask regTask = null;
        Log.d("ccc","CCCacheManager.readOneAppRegisterTaskById ThreadName="+Thread.currentThread().getName());

        String sdCardPath = null;
        if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkSDCardDir()  )
        {
            //SD卡先于APP数据目录
            sdCardPath = Environment.getExternalStorageDirectory().toString();
        }
        else if ( checkAppDataDir(context)  )
        {
            sdCardPath = context.getFilesDir().getAbsolutePath();
        }else {
            return regTask;
        }

        try {
            String appRegisterTask = FileUtils.readFile(sdCardPath + "/joyCache/push/appRegisterTask");

            if (!TextUtils.isEmpty(appRegisterTask)) {
                try {
                    JSONObject obj = new JSONObject(appRegisterTask);
                    JSONArray list = obj.getJSONArray("list");

                    if (list != null && list.length() > 0) {
                        JSONObject item;

                        for(int i=0; i<list.length(); i++){
                            item = list.getJSONObject(i);
                            // Entries without an appid key are passed over instead of failing the
                            // lookup.
                            if(item.has("appid") && appId.equals(item.getString("appid"))){
                                regTask = new AppRegisterTask();
                                regTask.setAppId(item.has("appid") ? item.getString("appid") : "");
                                regTask.setPkg(item.has("pkg") ? item.getString("pkg") : "");
                                regTask.setGameVer(item.has("gamever") ? item.getString("gamever") : "");
                                regTask.setChannel(item.has("channel") ? item.getString("channel") : "");
                                regTask.setAction(item.has("action") ? item.getString("action") : "");
                                break;
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d("ccc","CCCacheManager.readOneAppRegisterTaskById() AppRegisterTask=" + appRegisterTask);
        }catch (Exception e){
            e.printStackTrace();
        }

        return regTask;
    }


    /**
     * Returns the storage root for the joyCache/push files, preferring external storage, then the
     * app files directory, else null. Many callers test for an empty result before building paths.
     */
    public static String getWriteablePath(Context context){
        String filePath = null;

        //SD卡先于APP数据目录
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkSDCardDir()){
            filePath = Environment.getExternalStorageDirectory().toString();
        }else if (checkAppDataDir(context)) {
            filePath = context.getFilesDir().getAbsolutePath();
        }else{
            return filePath;
        }

        return filePath;
    }

    /**
     * Rewrites one root's pending registration file without any entry whose appid equals appId.
     * The file is rewritten only when a match was found, so a miss leaves it untouched. result is
     * never reassigned, so the method returns true on every path, including a missing file, bad
     * JSON or a failed write.
     */
    private static boolean removeAppRegisterTaskInDir(Context context, String appId, String path){
        boolean result = true;
        Log.d("ccc","CCCacheManager.removeOneAppRegisterTask ThreadName="+Thread.currentThread().getName());
        try {
            String appRegisterTask = FileUtils.readFile(path + "/joyCache/push/appRegisterTask");

            if (!TextUtils.isEmpty(appRegisterTask)) {
                //解析json
                try {
                    JSONObject objAll = new JSONObject(appRegisterTask);
                    JSONArray list = objAll.getJSONArray("list");
                    JSONArray newlist = new JSONArray();

                    if (list != null && list.length() > 0) {
                        JSONObject item;

                        boolean isExist = false;
                        for(int i=0; i<list.length(); i++){
                            item = list.getJSONObject(i);
                            // There is no has("appid") check here. An entry lacking appid makes
                            // getString throw JSONException, and the removal is abandoned with
                            // nothing written.
                            if(appId.equals(item.getString("appid"))){
                                isExist = true;
                            }else{
                                newlist.put(item);
                            }
                        }

                        if(isExist) {
                            // Replacing the array under the same key keeps any other top-level
                            // keys in the file.
                            objAll.remove("list");
                            objAll.put("list", newlist);

                            Log.d("ccc","CCCacheManager.removeOneAppRegisterTask() result removeOneAppRegisterTask="+objAll.toString());
                            FileUtils.writeData(context, objAll.toString(), path + "/joyCache/push/appRegisterTask");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    //删除一个要注册的appid
    public static boolean removeOneAppRegisterTask(Context context, String appId){
        // Removes appId from both roots, not only the preferred one, so a task saved on the card
        // and another saved in the app directory are both cleared. An empty appId returns false
        // and touches no file.
        boolean result = false;
        Log.d("ccc","CCCacheManager.removeOneAppRegisterTask ThreadName="+Thread.currentThread().getName());

        if (!TextUtils.isEmpty(appId)){
            // result1 starts true, so an unusable card does not fail the call. result2 stays false
            // unless checkAppDataDir passes. removeAppRegisterTaskInDir always returns true, so
            // the outcome follows the checkAppDataDir result.
            boolean result1 = true;
            boolean result2 = false;
            //SD卡先于APP数据目录
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkSDCardDir()){
                result1 = removeAppRegisterTaskInDir(context, appId, Environment.getExternalStorageDirectory().toString());
            }

            if (checkAppDataDir(context)) {
                result2 = removeAppRegisterTaskInDir(context, appId, context.getFilesDir().getAbsolutePath());
            }

            result = result1 && result2;
        }

        return result;
    }


    //缓存心跳策略
    public static void saveHeartBeatStrategy(Context context, HeartBeatStrategy beatStrategy){
        // Stores interval, timeout and retrys as one JSON object in the beatStrategy file under
        // the getWriteablePath root. A null strategy is ignored, and a write failure is not
        // reported to the caller.
        Log.d("ccc","CCCacheManager.saveHeartBeatStrategy ThreadName="+Thread.currentThread().getName());

        if(beatStrategy == null){
            return;
        }
        String sdCardPath = getWriteablePath(context);
        try {
            JSONObject obj = new JSONObject();
            obj.put("interval", beatStrategy.getInterval());
            obj.put("timeout", beatStrategy.getTimeout());
            obj.put("retrys", beatStrategy.getRetrys());

            Log.d("ccc","CCCacheManager.saveHeartBeatStrategy() HeartBeatStrategy="+obj.toString());
            FileUtils.writeData(context, obj.toString(), sdCardPath + "/joyCache/push/beatStrategy");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取一个心跳间隔时间
    public static HeartBeatStrategy readHeartBeatStrategy(Context context){
        Log.d("ccc","CCCacheManager.readHeartBeatStrategy ThreadName="+Thread.currentThread().getName());

        // Reads the object written by saveHeartBeatStrategy, and all three keys are required. A
        // missing or non-numeric key makes getInt throw; the outer catch takes it and the defaults
        // below overwrite any fields already set. Empty text also fails to parse and ends at the
        // defaults, as does a null read.
        HeartBeatStrategy strategy = new HeartBeatStrategy();

        try {
            String sdCardPath = getWriteablePath(context);
            try {
                String str = FileUtils.readFile(sdCardPath + "/joyCache/push/beatStrategy");

                if (str != null) {
                    JSONObject job = new JSONObject(str);
                    strategy.setInterval(job.getInt("interval"));
                    strategy.setTimeout(job.getInt("timeout"));
                    strategy.setRetrys(job.getInt("retrys"));

                    return strategy;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        //错误，默认走300s的间隔时间
        strategy.setInterval(300);
        // Defaults paired with the 300 interval are timeout 10 and 3 retries, so every failure
        // path still returns a fully filled strategy, never null.
        strategy.setTimeout(10);
        strategy.setRetrys(3);
        return strategy;
    }

    //删除一个要提交的appid
    public static boolean removeOneDeviceSubmitTask(Context context, String appId){
        // Two-root removal like removeOneAppRegisterTask, but for the deviceSubmitTask file. An
        // empty appId returns true here, whereas the register variant returns false.
        boolean result = true;
        Log.d("ccc","CCCacheManager.removeOneDeviceSubmitTask ThreadName="+Thread.currentThread().getName());

        if (!TextUtils.isEmpty(appId)){
            // With the card unusable, result1 stays true. result2 stays false unless
            // checkAppDataDir passes; if it does, result2 takes that directory's outcome.
            boolean result1 = true;
            boolean result2 = false;
            //SD卡先于APP数据目录
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkSDCardDir()){
                result1 = removeOneDeviceSubmitTask(context, appId, Environment.getExternalStorageDirectory().toString());
            }

            if (checkAppDataDir(context)) {
                result2 = removeOneDeviceSubmitTask(context, appId, context.getFilesDir().getAbsolutePath());
            }

            result = result1 && result2;
        }

        return result;
    }

    /**
     * Removes entries whose appid equals appId from the applist array in one root's
     * deviceSubmitTask file. Returns true for an empty appId, and false for an empty or unreadable
     * file, bad JSON or an empty applist. Returns true when appId is not listed, and otherwise the
     * writeData result.
     */
    public static boolean removeOneDeviceSubmitTask(Context context, String appId, String path){
        boolean result = true;
        Log.d("ccc","CCCacheManager.removeOneDeviceSubmitTask ThreadName="+Thread.currentThread().getName());
        if (!TextUtils.isEmpty(appId)){
            // From here on every path counts as a failure unless the non-empty-list block below
            // assigns result.
            result = false;
            try {
                String deviceSubmitTask = FileUtils.readFile(path + "/joyCache/push/deviceSubmitTask");

                if (!TextUtils.isEmpty(deviceSubmitTask)) {
                    //解析json
                    try {
                        JSONObject objAll = new JSONObject(deviceSubmitTask);
                        JSONArray list = objAll.getJSONArray("applist");
                        JSONArray newlist = new JSONArray();

                        if (list != null && list.length() > 0) {
                            JSONObject item;

                            boolean isExist = false;
                            for(int i=0; i<list.length(); i++){
                                item = list.getJSONObject(i);
                                if(item.has("appid") && appId.equals(item.getString("appid"))){
                                    isExist = true;
                                }else{
                                    newlist.put(item);
                                }
                            }

                            //不存在时视为删除成功，存在时以写文件结果为准
                            boolean writeResult = true;
                            if(isExist) {
                                objAll.remove("applist");
                                objAll.put("applist", newlist);

                                Log.d("ccc","CCCacheManager.removeOneDeviceSubmitTask() result removeOneDeviceSubmitTask="+objAll.toString());
                                writeResult = FileUtils.writeData(context, objAll.toString(), path + "/joyCache/push/deviceSubmitTask");
                            }
                            result = writeResult;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }


    //读取deviceSubmit内容
    public static String readDeviceSubmitTask(Context context){

        Log.d("ccc","CCCacheManager.readDeviceSubmitTask ThreadName="+Thread.currentThread().getName());
        // Returns the raw deviceSubmitTask JSON text from the preferred root, but only when it
        // parses and its applist holds at least one entry; otherwise it returns null. A file
        // without an applist key throws JSONException and also gives null. Callers receive the
        // whole document, not a single entry.
        String result = null;
        String sdCardPath = null;
        if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkSDCardDir()  )
        {
            //SD卡先于APP数据目录
            sdCardPath = Environment.getExternalStorageDirectory().toString();
        }
        else if ( checkAppDataDir(context)  )
        {
            sdCardPath = context.getFilesDir().getAbsolutePath();
        }else {
            return result;
        }

        try {
            String deviceSubmitTask = FileUtils.readFile(sdCardPath + "/joyCache/push/deviceSubmitTask");

            if (!TextUtils.isEmpty(deviceSubmitTask)) {
                try {
                    JSONObject obj = new JSONObject(deviceSubmitTask);
                    JSONArray list = obj.getJSONArray("applist");
                    if (list != null && list.length() > 0) {
                        result = deviceSubmitTask;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d("ccc","CCCacheManager.readDeviceSubmitTask() ret="+result+", DeviceSubmitTask=" + deviceSubmitTask);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }


    //缓存一个要注册的appid
    public static boolean saveOneAppRegisterTask(Context context, AppRegisterTask appRegister){
        // Appends a pending registration to the appRegisterTask file unless an entry with the same
        // appid is present. Returns true when appended or already present, and false when
        // isAllNotEmpty fails, no root is usable or JSON handling fails. The writeData result is
        // not checked, so true does not confirm the write.
        boolean result = false;
        Log.d("ccc","CCCacheManager.saveOneAppRegisterTask ThreadName="+Thread.currentThread().getName());

        // action is set to "register" before isAllNotEmpty runs, so that check always sees an
        // action. The caller's object is modified too.
        appRegister.setAction("register");

        if (!appRegister.isAllNotEmpty()){
            return result;
        }

        String sdCardPath = null;

        //SD卡先于APP数据目录
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkSDCardDir()){
            sdCardPath = Environment.getExternalStorageDirectory().toString();

        }else if (checkAppDataDir(context)) {
            sdCardPath = context.getFilesDir().getAbsolutePath();
        }else{
            return result;
        }


        try {

/*
{
 "list":[
 {"appid":"xxxx","pkg":"","channel":"",...},
 {"appid":"xxxx","pkg":"","channel":"",...}
 ]
}
*/
            String appRegisterTasks = null;

            try {
                appRegisterTasks = FileUtils.readFile(sdCardPath + "/joyCache/push/appRegisterTask");
                Log.d("ccc","all="+appRegisterTasks);

                if (!TextUtils.isEmpty(appRegisterTasks)) {
                    //解析json
                    try {
                        JSONObject obj = new JSONObject(appRegisterTasks);

                        JSONArray list = null;
                        // A file lacking "list" starts a new array instead of failing.
                        // saveOneDeviceSubmitTask has no such fallback for applist.
                        if(obj.has("list")) {
                            list = obj.getJSONArray("list");
                        }else{
                            list = new JSONArray();
                        }

                        JSONObject oneitem;

                        boolean isExist = false;
                        for(int i=0; i<list.length(); i++){
                            oneitem = list.getJSONObject(i);
                            // Duplicates are judged by appid alone. A task with the same appid but
                            // a different pkg, gamever or channel is not stored, and the call
                            // still returns true.
                            if(oneitem.has("appid") && appRegister.getAppId().equals(oneitem.getString("appid"))){
                                isExist = true;
                                break;
                            }
                        }

                        if(!isExist) {
                            JSONObject item = new JSONObject();
                            item.put("appid", appRegister.getAppId());
                            item.put("pkg", appRegister.getPkg());
                            item.put("gamever", appRegister.getGameVer());
                            item.put("channel", appRegister.getChannel());
                            item.put("action", appRegister.getAction());

                            list.put(item);

                            // put replaces the "list" key with the same array, now one entry
                            // longer, and keeps any other top-level keys.
                            obj.put("list", list);

                            FileUtils.writeData(context, obj.toString(), sdCardPath + "/joyCache/push/appRegisterTask");
                            Log.d("ccc", "CCCacheManager.saveOneAppRegisterTask() AppRegisterTask=" + obj.toString());
                        }

                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // For an empty or missing file, a new document holding only this entry is
                        // written, shaped like {"list":[{"appid":...,"action":"register"}]}.
                        JSONObject obj = new JSONObject();
                        JSONArray list = new JSONArray();
                        JSONObject item = new JSONObject();
                        item.put("appid", appRegister.getAppId());
                        item.put("pkg", appRegister.getPkg());
                        item.put("gamever", appRegister.getGameVer());
                        item.put("channel", appRegister.getChannel());
                        item.put("action", appRegister.getAction());

                        list.put(item);

                        obj.put("list", list);

                        FileUtils.writeData(context, obj.toString(), sdCardPath + "/joyCache/push/appRegisterTask");
                        Log.d("ccc","CCCacheManager.saveOneAppRegisterTask() AppRegisterTask="+obj.toString());
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True only when appid, pkg, gamever, channel and action are all equal. Null checks apply to
     * register1 alone. A null field there gives false, and a null field in register2 fails equals,
     * so two tasks that share a null field never match.
     */
    private static boolean isSameAppRegister(AppRegisterTask register1, AppRegisterTask register2) {
        return register1 != null && register2 != null &&
                register1.getAppId() != null &&
                register1.getAppId().equals(register2.getAppId()) &&
                register1.getPkg() != null &&
                register1.getPkg().equals(register2.getPkg()) &&
                register1.getGameVer() != null &&
                register1.getGameVer().equals(register2.getGameVer()) &&
                register1.getChannel() != null &&
                register1.getChannel().equals(register2.getChannel()) &&
                register1.getAction() != null &&
                register1.getAction().equals(register2.getAction());
    }

    //判断注册成功的缓存中是否已有该注册信息
    public static boolean isAppRegisterExistInSuccessCache(Context context, AppRegisterTask appRegister){
        // Looks in the appRegisterSuccess file under the preferred root for an entry fully equal
        // under isSameAppRegister. Absent keys are read as null, so an entry missing any of the
        // five fields can never match. Any parse error is caught and gives false.
        boolean result = false;

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)){
            return result;
        }

        try {
            String appRegisterSuccess = FileUtils.readFile(sdCardPath + "/joyCache/push/appRegisterSuccess");

            if (!TextUtils.isEmpty(appRegisterSuccess)) {
                JSONObject obj = new JSONObject(appRegisterSuccess);
                if (obj != null && obj.has("list")) {
                    JSONArray list = obj.getJSONArray("list");

                    if (list != null && list.length() > 0) {
                        for(int i=0; i<list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);

                            AppRegisterTask regItem = new AppRegisterTask();
                            regItem.setAppId(item.has("appid") ? item.getString("appid") : null);
                            regItem.setPkg(item.has("pkg") ? item.getString("pkg") : null);
                            regItem.setGameVer(item.has("gamever") ? item.getString("gamever") : null);
                            regItem.setChannel(item.has("channel") ? item.getString("channel") : null);
                            regItem.setAction(item.has("action") ? item.getString("action") : null);

                            if (isSameAppRegister(appRegister, regItem)) {
                                result = true;
                                break;
                            }
                        }
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d("ccc", "CCCacheManager.isAppRegisterExistInSuccessCache() ret=" + result);
        return result;
    }

    //读取注册成功的AppRegister
    public static ArrayList<AppRegisterTask> readSuccessAppRegistersFromCache(Context context){
        // Returns every appRegisterSuccess entry in file order, with absent keys as null. An
        // unusable root, a missing file or bad JSON gives an empty list, never null; an error
        // partway keeps the entries read before it.
        Log.d("ccc","CCCacheManager.readSuccessAppRegistersFromCache()");
        ArrayList<AppRegisterTask> allAppRegisters = new ArrayList<AppRegisterTask>();

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)){
            return allAppRegisters;
        }

        try {

            String appRegisterSuccess = FileUtils.readFile(sdCardPath + "/joyCache/push/appRegisterSuccess");

            if (!TextUtils.isEmpty(appRegisterSuccess)) {
                JSONObject obj = new JSONObject(appRegisterSuccess);
                if (obj != null && obj.has("list")) {
                    JSONArray list = obj.getJSONArray("list");

                    if (list != null && list.length() > 0) {
                        for(int i=0; i<list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);

                            AppRegisterTask regItem = new AppRegisterTask();
                            regItem.setAppId(item.has("appid") ? item.getString("appid") : null);
                            regItem.setPkg(item.has("pkg") ? item.getString("pkg") : null);
                            regItem.setGameVer(item.has("gamever") ? item.getString("gamever") : null);
                            regItem.setChannel(item.has("channel") ? item.getString("channel") : null);
                            regItem.setAction(item.has("action") ? item.getString("action") : null);

                            allAppRegisters.add(regItem);
                        }
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return allAppRegisters;
    }

    //缓存一个注册成功的AppRegister
    public static boolean saveOneSuccessAppRegisterInCache(Context context, AppRegisterTask appRegister){
        // Adds a successful registration by reading the whole appRegisterSuccess list, appending
        // the task if no fully equal entry exists, and rewriting the file. An equal entry returns
        // true without a write. Otherwise the result is the writeData result, or false on a JSON
        // error.
        boolean result = false;
        Log.d("ccc","CCCacheManager.saveOneSuccessAppRegisterInCache()");

        if (appRegister == null){
            return result;
        }

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)){
            return result;
        }

        //将原文件内容读取，放入内存
        ArrayList<AppRegisterTask> allAppRegisters = readSuccessAppRegistersFromCache(context);

        Log.d("ccc","CCCacheManager.saveOneSuccessAppRegisterInCache() allAppRegisters.size()"+(allAppRegisters==null?0:allAppRegisters.size()));

        // Equality here covers all five fields, while the pending-task file dedupes on appid
        // alone. A new pkg, gamever, channel or action for the same appid therefore adds a second
        // success entry.
        if(allAppRegisters != null && allAppRegisters.size() > 0) {
            boolean isExist = false;

            for (int j = 0; j < allAppRegisters.size(); j++) {
                if(isSameAppRegister(appRegister, allAppRegisters.get(j))){
                    isExist = true;
                    break;
                }
            }

            if(isExist){
                return true;
            }else {
                allAppRegisters.add(appRegister);
            }

        }else{
            allAppRegisters.add(appRegister);
        }

        try {

            JSONObject objAll = new JSONObject();
            JSONArray listAll = new JSONArray();

            // Rebuilds the whole document from memory. Fields read back as null are passed to put
            // as null, which org.json treats as removing the key, so they stay absent in the
            // rewritten file.
            for(int k=0; k<allAppRegisters.size(); k++) {

                JSONObject allitem = new JSONObject();
                AppRegisterTask regItem = allAppRegisters.get(k);

                allitem.put("appid", regItem.getAppId());
                allitem.put("pkg", regItem.getPkg());
                allitem.put("gamever", regItem.getGameVer());
                allitem.put("channel", regItem.getChannel());
                allitem.put("action", regItem.getAction());

                listAll.put(allitem);
            }

            objAll.put("list", listAll);

            result = FileUtils.writeData(context, objAll.toString(), sdCardPath + "/joyCache/push/appRegisterSuccess");
            Log.d("ccc", "CCCacheManager.saveOneSuccessAppRegisterInCache() jsonAll=" + objAll.toString());

            allAppRegisters.clear();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    //读取提交过得DeviceSubmit
    public static ArrayList<AppListItem> readSuccessDeviceSubmitFromCache(Context context){
        // Returns each deviceSubmitSuccess entry in file order, with absent string keys as null.
        // An unusable root, a missing file or bad JSON yields an empty list.
        Log.d("ccc","CCCacheManager.readSuccessDeviceSubmitFromCache()");
        ArrayList<AppListItem> allDeviceSubmits = new ArrayList<AppListItem>();

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)){
            return allDeviceSubmits;
        }

        try {

            String deviceSubmitSuccess = FileUtils.readFile(sdCardPath + "/joyCache/push/deviceSubmitSuccess");

            if (!TextUtils.isEmpty(deviceSubmitSuccess)) {
                JSONObject obj = new JSONObject(deviceSubmitSuccess);
                if (obj != null && obj.has("list")) {
                    JSONArray list = obj.getJSONArray("list");

                    if (list != null && list.length() > 0) {
                        for(int i=0; i<list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);

                            AppListItem submitItem = new AppListItem();
                            submitItem.setAppId(item.has("appid") ? item.getString("appid") : null);
                            submitItem.setPkg(item.has("pkg") ? item.getString("pkg") : null);
                            submitItem.setGamever(item.has("gamever") ? item.getString("gamever") : null);
                            submitItem.setChannel(item.has("channel") ? item.getString("channel") : null);
                            submitItem.setVer(item.has("ver") ? item.getString("ver") : null);
                            // The null branch makes the type of this conditional expression a
                            // boxed Long, so getLong's value is boxed before it is passed to
                            // setSubmitTime.
                            submitItem.setSubmitTime(item.has("submitTime") ? item.getLong("submitTime") : null);

                            allDeviceSubmits.add(submitItem);
                        }
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return allDeviceSubmits;
    }

    //判断提交成功的缓存中是否有该DeviceSubmit，且提交时间未超过3天
    public static boolean isDeviceSubmitExistInSuccessCache(Context context, AppListItem deviceSubmit){
        // Reports whether this device submit was recorded as successful within the last three
        // days. It finds the first deviceSubmitSuccess entry equal under
        // isSuccessDeviceSubmitEquals and compares that entry's submitTime with the current time.
        boolean result = false;

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)){
            return result;
        }

        try {
            String deviceSubmitSuccess = FileUtils.readFile(sdCardPath + "/joyCache/push/deviceSubmitSuccess");

            if (!TextUtils.isEmpty(deviceSubmitSuccess)) {
                JSONObject obj = new JSONObject(deviceSubmitSuccess);
                if (obj != null && obj.has("list")) {
                    JSONArray list = obj.getJSONArray("list");

                    if (list != null && list.length() > 0) {
                        for(int i=0; i<list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);

                            AppListItem submitItem = new AppListItem();
                            submitItem.setAppId(item.has("appid") ? item.getString("appid") : null);
                            submitItem.setPkg(item.has("pkg") ? item.getString("pkg") : null);
                            submitItem.setGamever(item.has("gamever") ? item.getString("gamever") : null);
                            submitItem.setChannel(item.has("channel") ? item.getString("channel") : null);
                            submitItem.setVer(item.has("ver") ? item.getString("ver") : null);
                            submitItem.setSubmitTime(item.has("submitTime") ? item.getLong("submitTime") : null);

                            // Only the first matching entry counts. The loop breaks whether or not
                            // that entry is recent, so a later duplicate cannot change the answer.
                            if (isSuccessDeviceSubmitEquals(deviceSubmit, submitItem)) {
                                //3天内提交过才算存在
                                if (new Date().getTime() - submitItem.getSubmitTime() < 259200000L) {
                                    // The elapsed milliseconds are tested against 259200000 = 3 ×
                                    // 24 × 3600 × 1000. A submit 2 days old (172800000 ms) counts,
                                    // and one 4 days old (345600000 ms) does not. A submitTime in
                                    // the future gives a negative difference and also counts.
                                    result = true;
                                }
                                break;
                            }
                        }
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d("ccc", "CCCacheManager.isDeviceSubmitExistInSuccessCache() ret=" + result);
        return result;
    }


    //缓存一个提交成功的DeviceSubmit
    public static boolean saveOneSuccessDeviceSubmitInCache(Context context, AppListItem deviceSubmit){
        // Records a successful submit in deviceSubmitSuccess. A fully equal entry is removed and
        // the new one appended, so its submitTime restarts the three-day window read by
        // isDeviceSubmitExistInSuccessCache. Returns the write result, or false for null input, no
        // root or a JSON error.
        boolean result = false;
        Log.d("ccc","CCCacheManager.saveOneSuccessDeviceSubmitInCache ThreadName="+Thread.currentThread().getName());

        if (deviceSubmit == null){
            return result;
        }

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)){
            return result;
        }


        //将原文件内容读取，放入内存
        ArrayList<AppListItem> allDeviceSubmits = readSuccessDeviceSubmitFromCache(context);

        Log.d("ccc","CCCacheManager.saveOneSuccessDeviceSubmitInCache() allDeviceSubmits.size()"+(allDeviceSubmits==null?0:allDeviceSubmits.size()));

        if(allDeviceSubmits != null && allDeviceSubmits.size() > 0) {
            boolean isExist = false;
            int indexRemoved = -1;

            for (int j = 0; j < allDeviceSubmits.size(); j++) {
                AppListItem item = allDeviceSubmits.get(j);
                if(isSuccessDeviceSubmitEquals(deviceSubmit, item)){
                    isExist = true;
                    indexRemoved = j;
                    break;
                }
            }

            if(isExist){
                // Removing by index before adding keeps one entry per key, and the replacement
                // moves to the end of the list.
                allDeviceSubmits.remove(indexRemoved);
                allDeviceSubmits.add(deviceSubmit);
            }else {
                allDeviceSubmits.add(deviceSubmit);
            }

        }else{
            allDeviceSubmits.add(deviceSubmit);
        }

        try {

            JSONObject objAll = new JSONObject();
            JSONArray listAll = new JSONArray();

            for(int k=0; k<allDeviceSubmits.size(); k++) {

                JSONObject allitem = new JSONObject();
                AppListItem submitItem = allDeviceSubmits.get(k);

                allitem.put("appid", submitItem.getAppId());
                allitem.put("pkg", submitItem.getPkg());
                allitem.put("gamever", submitItem.getGamever());
                allitem.put("channel", submitItem.getChannel());
                allitem.put("ver", submitItem.getVer());
                // submitTime is stored but is not part of isSuccessDeviceSubmitEquals, which is
                // why a repeat submit replaces the old entry instead of adding a second one.
                allitem.put("submitTime", submitItem.getSubmitTime());

                listAll.put(allitem);
            }

            objAll.put("list", listAll);

            result = FileUtils.writeData(context, objAll.toString(), sdCardPath + "/joyCache/push/deviceSubmitSuccess");
            Log.d("ccc", "CCCacheManager.saveOneSuccessDeviceSubmitInCache() jsonAll=" + objAll.toString());

            allDeviceSubmits.clear();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Matches on appid, pkg, gamever, channel and ver, and ignores submitTime. Nulls are checked
     * only on deviceSubmit; a null field on either side still makes the two unequal.
     */
    public static boolean isSuccessDeviceSubmitEquals(AppListItem deviceSubmit, AppListItem item){

        boolean isExist = deviceSubmit != null && item != null &&
                deviceSubmit.getAppId() != null &&
                deviceSubmit.getAppId().equals(item.getAppId()) &&
                deviceSubmit.getPkg() != null &&
                deviceSubmit.getPkg().equals(item.getPkg()) &&
                deviceSubmit.getGamever() != null &&
                deviceSubmit.getGamever().equals(item.getGamever()) &&
                deviceSubmit.getChannel() != null &&
                deviceSubmit.getChannel().equals(item.getChannel()) &&
                deviceSubmit.getVer() != null &&
                deviceSubmit.getVer().equals(item.getVer());

        return isExist;
    }


    //缓存一个要提交的DeviceSubmit任务
    public static boolean saveOneDeviceSubmitTask(Context context, AppListItem appListItem){
        // Queues a device submit in the deviceSubmitTask file under the preferred root, skipping
        // it when that appid is already queued. Returns true when appended or already present.
        // Returns false when isAllNotEmpty fails, no root is usable, or the file lacks applist or
        // holds bad JSON. submitTime is not stored in this file.
        boolean result = false;
        Log.d("ccc","CCCacheManager.saveOneDeviceSubmitTask ThreadName="+Thread.currentThread().getName());

        if (!appListItem.isAllNotEmpty()){
            return result;
        }

        String sdCardPath = null;

        //SD卡先于APP数据目录
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkSDCardDir()){
            sdCardPath = Environment.getExternalStorageDirectory().toString();

        }else if (checkAppDataDir(context)) {
            sdCardPath = context.getFilesDir().getAbsolutePath();
        }else{
            return result;
        }


        try {

            /*
{
 "applist":[
 {"appid":"xxxx","pkg":"","channel":"",...},
 {"appid":"xxxx","pkg":"","channel":"",...}
 ]
}
            */

            String deviceSubmitTask = null;
            try {
                deviceSubmitTask = FileUtils.readFile(sdCardPath + "/joyCache/push/deviceSubmitTask");

                if (!TextUtils.isEmpty(deviceSubmitTask)) {
                    //解析json
                    try {
                        JSONObject obj = new JSONObject(deviceSubmitTask);
                        // getJSONArray throws when applist is absent, so such a file makes the
                        // call return false instead of starting a new list.
                        JSONArray list = obj.getJSONArray("applist");

                        JSONObject oneitem;

                        boolean isExist = false;
                        for(int i=0; i<list.length(); i++){
                            oneitem = list.getJSONObject(i);
                            // Only appid is compared. A changed ver or channel for an appid
                            // already queued is not recorded.
                            if(oneitem.has("appid") && appListItem.getAppId().equals(oneitem.getString("appid"))){
                                isExist = true;
                                break;
                            }
                        }


                        if(!isExist) {
                            JSONObject item = new JSONObject();
                            item.put("appid", appListItem.getAppId());
                            item.put("pkg", appListItem.getPkg());
                            item.put("gamever", appListItem.getGamever());
                            item.put("channel", appListItem.getChannel());
                            item.put("ver", appListItem.getVer());

                            list.put(item);

                            obj.put("applist", list);

                            // The writeData result is ignored, so the result set to true
                            // afterwards reflects only that no exception occurred.
                            FileUtils.writeData(context, obj.toString(), sdCardPath + "/joyCache/push/deviceSubmitTask");
                            Log.d("ccc", "CCCacheManager.saveOneDeviceSubmitTask() CCDeviceSubmit=" + obj.toString());
                        }

                        result = true;

                    } catch (JSONException e) {
                        result = false;
                        e.printStackTrace();
                    }

                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        JSONArray list = new JSONArray();
                        JSONObject item = new JSONObject();
                        item.put("appid", appListItem.getAppId());
                        item.put("pkg", appListItem.getPkg());
                        item.put("gamever", appListItem.getGamever());
                        item.put("channel", appListItem.getChannel());
                        item.put("ver", appListItem.getVer());

                        list.put(item);

                        obj.put("applist", list);

                        FileUtils.writeData(context, obj.toString(), sdCardPath + "/joyCache/push/deviceSubmitTask");
                        Log.d("ccc","CCCacheManager.saveOneDeviceSubmitTask() CCDeviceSubmit="+obj.toString());
                        result = true;
                    } catch (JSONException e) {
                        result = false;
                        e.printStackTrace();
                    }
                }

            } catch (UnsupportedEncodingException e) {
                result = false;
                e.printStackTrace();
            }



        }catch (Exception e){
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 保存静默时间到SD卡上
     *
     * @param context
     * @param silentPkgName 应用包名
     * @return
     */
    public static boolean saveOneSilentTime(Context context, String silentPkgName, int startHour, int startMinute, int endHour, int endMinute) {
        // Stores one silent window for a package in the silentTime file. The first existing entry
        // for that package is removed and the new window appended, then the whole list is
        // rewritten. Hours and minutes are stored as given, with no range check. Returns the write
        // result, or false for a null package, no root or a JSON error.
        boolean result = false;
        Log.d("ccc", "CCCacheManager.saveOneSilentTime()");

        if(silentPkgName == null){
            return result;
        }

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)) {
            return result;
        }

        ArrayList<SilentTime> allSilentTimes = readSilentTimesFromCache(context);
        Log.d("ccc", "CCCacheManager.saveOneSilentTime() allSilentTimes.size()" + (allSilentTimes == null ? 0 : allSilentTimes.size()));

        if (allSilentTimes != null && allSilentTimes.size() > 0) {

            int indexRemove = -1;

            for (int i=0; i<allSilentTimes.size(); i++) {
                SilentTime time = allSilentTimes.get(i);
                if (silentPkgName.equals(time.getPkg())) {
                    indexRemove = i;
                    break;
                }
            }

            // Both branches append the new window. The only difference is whether the old entry
            // for the package is removed first.
            if (indexRemove != -1) {
                allSilentTimes.remove(indexRemove);
                allSilentTimes.add(new SilentTime(silentPkgName, startHour, startMinute, endHour, endMinute));
            }else{
                allSilentTimes.add(new SilentTime(silentPkgName, startHour, startMinute, endHour, endMinute));
            }

        }else{
            allSilentTimes.add(new SilentTime(silentPkgName, startHour, startMinute, endHour, endMinute));
        }

        try {
            JSONObject objAll = new JSONObject();
            JSONArray listAll = new JSONArray();

            for (int i = 0; i < allSilentTimes.size(); i++) {
                SilentTime item = allSilentTimes.get(i);
                JSONObject oneitem = new JSONObject();
                oneitem.put("pkg", item.getPkg());
                oneitem.put("startHour", item.getStartHour());
                oneitem.put("startMinute", item.getStartMinute());
                oneitem.put("endHour", item.getEndHour());
                oneitem.put("endMinute", item.getEndMinute());
                listAll.put(oneitem);
            }

            objAll.put("list", listAll);

            result = FileUtils.writeData(context, objAll.toString(), sdCardPath + "/joyCache/push/silentTime");
            Log.d("ccc", "CCCacheManager.saveOneSilentTime() jsonAll=" + objAll.toString());

            allSilentTimes.clear();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    //读取多个静默时间
    public static ArrayList<SilentTime> readSilentTimesFromCache(Context context){
        // Returns every silentTime entry in file order. A missing pkg becomes null and a missing
        // hour or minute becomes -1, so -1 marks a value absent from the file. Errors give an
        // empty or partial list.
        Log.d("ccc","CCCacheManager.readSilentTimesFromCache()");
        ArrayList<SilentTime> allSilentTimes = new ArrayList<SilentTime>();

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)){
            return allSilentTimes;
        }

        try {

            String silentTimes = FileUtils.readFile(sdCardPath + "/joyCache/push/silentTime");

            if (!TextUtils.isEmpty(silentTimes)) {
                JSONObject obj = new JSONObject(silentTimes);
                if (obj != null && obj.has("list")) {
                    JSONArray list = obj.getJSONArray("list");

                    if (list != null && list.length() > 0) {
                        for(int i=0; i<list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);

                            SilentTime oneTime = new SilentTime();

                            oneTime.setPkg(item.has("pkg") ? item.getString("pkg") : null);

                            oneTime.setStartHour(item.has("startHour") ? item.getInt("startHour") : -1);

                            oneTime.setStartMinute(item.has("startMinute") ? item.getInt("startMinute") : -1);

                            oneTime.setEndHour(item.has("endHour") ? item.getInt("endHour") : -1);

                            oneTime.setEndMinute(item.has("endMinute") ? item.getInt("endMinute") : -1);

                            allSilentTimes.add(oneTime);
                        }
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return allSilentTimes;
    }

    //读取一个包名的静默时间，有多条时取最后一条
    public static SilentTime readOneSilentTimesFromCache(Context context, String pkg){
        // Scans the whole list without breaking, so the last entry for pkg wins. With pkg stored
        // as 22:00-07:00 and then 23:00-06:00, the second window is returned. Returns null for a
        // null pkg, no root, or no match found before an error.
        Log.d("ccc","CCCacheManager.readOneSilentTimesFromCache()");

        SilentTime oneTime = null;
        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath) || pkg == null){
            return oneTime;
        }

        try {

            String silentTimes = FileUtils.readFile(sdCardPath + "/joyCache/push/silentTime");

            if (!TextUtils.isEmpty(silentTimes)) {
                JSONObject obj = new JSONObject(silentTimes);
                if (obj != null && obj.has("list")) {
                    JSONArray list = obj.getJSONArray("list");

                    if (list != null && list.length() > 0) {
                        for(int i=0; i<list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);


                            String pkgInfo = (item.has("pkg") ? item.getString("pkg") : null);

                            if(pkg.equals(pkgInfo)){
                                oneTime = new SilentTime();

                                oneTime.setPkg(item.has("pkg") ? item.getString("pkg") : null);

                                oneTime.setStartHour(item.has("startHour") ? item.getInt("startHour") : -1);

                                oneTime.setStartMinute(item.has("startMinute") ? item.getInt("startMinute") : -1);

                                oneTime.setEndHour(item.has("endHour") ? item.getInt("endHour") : -1);

                                oneTime.setEndMinute(item.has("endMinute") ? item.getInt("endMinute") : -1);
                            }
                        }
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return oneTime;
    }

    //删除一个静默时间
    public static boolean delOneSilentTime(Context context, String pkgName) {
        // Removes the first silentTime entry whose pkg equals pkgName and rewrites the file. A
        // package with no entry returns true without writing. A null name or no root returns
        // false.
        boolean result = false;
        Log.d("ccc", "CCCacheManager.delOneSilentTime()");
        if(pkgName == null){
            return result;
        }

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)){
            return result;
        }

        ArrayList<SilentTime> allSilentTimes = readSilentTimesFromCache(context);

        Log.d("ccc", "CCCacheManager.delOneSilentTime() before. allSilentTimes.size()" + (allSilentTimes == null ? 0 : allSilentTimes.size()));
        if (allSilentTimes != null && allSilentTimes.size() > 0){
            int indexRemove = -1;

            for (int i=0; i<allSilentTimes.size(); i++) {
                SilentTime time = allSilentTimes.get(i);
                if (pkgName.equals(time.getPkg())) {
                    indexRemove = i;
                    break;
                }
            }

            if (indexRemove != -1) {
                allSilentTimes.remove(indexRemove);
            }else{
                //删除的对象本身不存在，直接返回true
                return  true;
            }
        }else{
            //删除的对象本身不存在，直接返回true
            return  true;
        }


        try {
            JSONObject objAll = new JSONObject();
            JSONArray listAll = new JSONArray();

            for (int i = 0; i < allSilentTimes.size(); i++) {

                SilentTime item = allSilentTimes.get(i);
                JSONObject oneitem = new JSONObject();
                oneitem.put("pkg", item.getPkg());
                oneitem.put("startHour", item.getStartHour());
                oneitem.put("startMinute", item.getStartMinute());
                oneitem.put("endHour", item.getEndHour());
                oneitem.put("endMinute", item.getEndMinute());

                listAll.put(oneitem);
            }

            objAll.put("list", listAll);

            result = FileUtils.writeData(context, objAll.toString(), sdCardPath + "/joyCache/push/silentTime");
            Log.d("ccc", "CCCacheManager.delOneSilentTime() result. jsonAll=" + objAll.toString());

            allSilentTimes.clear();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Two timers are the same when time and gamePkg are equal, and customParam, notifyTitle and
     * notifyText are each equal or both null; timeoutAvailable is not compared. timer1 needs a
     * non-null gamePkg to match anything. A null field matches only null, and
     * readLocalTimerFromCache turns absent fields into "", so null and "" count as different here.
     */
    static boolean isSameLocalTimer(LocalTimerTask timer1, LocalTimerTask timer2) {
        boolean isSame = timer1 != null && timer2 != null;

        isSame = isSame && timer1.getTime() == timer2.getTime();

        isSame = isSame && timer1.getGamePkg() != null && timer1.getGamePkg().equals(timer2.getGamePkg());

        isSame = isSame && ((timer1.getCustomParam() == null && timer2.getCustomParam() == null) || (timer1.getCustomParam() != null && timer1.getCustomParam().equals(timer2.getCustomParam())));

        isSame = isSame && ((timer1.getNotifyTitle() == null && timer2.getNotifyTitle() == null) || (timer1.getNotifyTitle() != null && timer1.getNotifyTitle().equals(timer2.getNotifyTitle())));
        isSame = isSame && ((timer1.getNotifyText() == null && timer2.getNotifyText() == null) || (timer1.getNotifyText() != null && timer1.getNotifyText().equals(timer2.getNotifyText())));


        return isSame;
    }

    /**
     * 保存本地定时器到SD卡上
     *
     * @param context
     * @param localTimer
     * @return
     */
    public static boolean saveOneLocalTimerInCache(Context context, LocalTimerTask localTimer) {
        // Appends a timer to the localTimer file unless an equal one under isSameLocalTimer is
        // already stored; in that case it returns true without writing. Otherwise the whole list
        // is rewritten and the write result returned.
        boolean result = false;
        Log.d("ccc", "CCCacheManager.saveOneLocalTimerInCache()");

        if(localTimer == null){
            return result;
        }

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)) {
            return result;
        }

        ArrayList<LocalTimerTask> allLocalTimer = readLocalTimerFromCache(context);
        Log.d("ccc", "CCCacheManager.saveOneLocalTimerInCache() allLocalTimer.size()" + (allLocalTimer == null ? 0 : allLocalTimer.size()));

        if (allLocalTimer != null && allLocalTimer.size() > 0) {

            boolean isContain = false;
            for (int i=0; i<allLocalTimer.size(); i++) {
                LocalTimerTask time = allLocalTimer.get(i);
                if (isSameLocalTimer(time, localTimer)) {
                    isContain = true;
                    break;
                }
            }

            if (isContain) {
                return true;
            }else{
                allLocalTimer.add(localTimer);
            }

        }else{
            allLocalTimer.add(localTimer);
        }

        try {
            JSONObject objAll = new JSONObject();
            JSONArray listAll = new JSONArray();

            for (int i = 0; i < allLocalTimer.size(); i++) {

                LocalTimerTask item = allLocalTimer.get(i);
                JSONObject oneitem = new JSONObject();
                oneitem.put("time", item.getTime());
                // The "" start value is overwritten by getCustomParam, so a null from the getter
                // is put as null, which drops the key; reading then restores it as "". The try
                // only guards against an exception thrown by the getter.
                String customParam = "";
                try{
                    customParam = item.getCustomParam();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // timeoutAvailable is saved although isSameLocalTimer ignores it. Two timers that
                // differ only there are treated as one entry, and the stored one keeps its flag.
                oneitem.put("timeoutAvailable",item.isTimeoutAvailable());
                oneitem.put("customParam", customParam);
                oneitem.put("gamePkg", item.getGamePkg());
                oneitem.put("notifyText", item.getNotifyText());
                oneitem.put("notifyTitle", item.getNotifyTitle());
                listAll.put(oneitem);
            }

            objAll.put("list", listAll);

            result = FileUtils.writeData(context, objAll.toString(), sdCardPath + "/joyCache/push/localTimer");
            Log.d("ccc", "CCCacheManager.saveOneLocalTimerInCache() jsonAll=" + objAll.toString());

            allLocalTimer.clear();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    //读取多个本地定时器
    public static ArrayList<LocalTimerTask> readLocalTimerFromCache(Context context){
        // Returns every stored timer in file order. Absent string keys become "", a missing
        // timeoutAvailable becomes false and a missing time becomes 0. The save and delete methods
        // for timers all start from this list, so they share these defaults.
        Log.d("ccc","CCCacheManager.readLocalTimerFromCache()");
        ArrayList<LocalTimerTask> allLocalTimer = new ArrayList<LocalTimerTask>();

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)){
            return allLocalTimer;
        }

        try {

            String localTimers = FileUtils.readFile(sdCardPath + "/joyCache/push/localTimer");
            Log.d("ccc", "CCCacheManager.readLocalTimerFromCache() ret=" + localTimers);
            if (!TextUtils.isEmpty(localTimers)) {
                JSONObject obj = new JSONObject(localTimers);
                if (obj != null && obj.has("list")) {
                    JSONArray list = obj.getJSONArray("list");

                    if (list != null && list.length() > 0) {
                        for(int i=0; i<list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);

                            LocalTimerTask oneTimer = new LocalTimerTask();

                            oneTimer.setCustomParam(item.has("customParam") ? item.getString("customParam") : "");
                            oneTimer.setGamePkg(item.has("gamePkg") ? item.getString("gamePkg") : "");
                            oneTimer.setTimeoutAvailable(item.has("timeoutAvailable") ? item.getBoolean("timeoutAvailable") : false);
                            oneTimer.setNotifyText(item.has("notifyText") ? item.getString("notifyText") : "");
                            oneTimer.setNotifyTitle(item.has("notifyTitle") ? item.getString("notifyTitle") : "");
                            oneTimer.setTime(item.has("time") ? item.getLong("time") : 0);

                            allLocalTimer.add(oneTimer);
                        }
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return allLocalTimer;
    }

    /**
     * 从缓存文件中删除一个本地定时器
     *
     * @param context
     * @param localTimer 本地定时器
     * @return
     */
    public static boolean delOneLocalTimerFromCache(Context context, LocalTimerTask localTimer) {
        // Removes the first timer equal to localTimer under isSameLocalTimer and rewrites the
        // rest. A timer that is not stored returns true with no write. Null input or no root
        // returns false.
        boolean result = false;
        Log.d("ccc", "CCCacheManager.delOneLocalTimerFromCache()");

        if(localTimer == null){
            return result;
        }

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)) {
            return result;
        }


        ArrayList<LocalTimerTask> allLocalTimer = readLocalTimerFromCache(context);
        Log.d("ccc", "CCCacheManager.delOneLocalTimerFromCache() before. allLocalTimer.size()" + (allLocalTimer == null ? 0 : allLocalTimer.size()));

        if (allLocalTimer != null && allLocalTimer.size() > 0) {

            int indexRemove = -1;
            boolean isFound = false;

            for (int i=0; i<allLocalTimer.size(); i++) {
                LocalTimerTask time = allLocalTimer.get(i);

                if (isSameLocalTimer(time, localTimer)) {
                    indexRemove = i;
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                allLocalTimer.remove(indexRemove);

            }else{
                //删除的对象本身不存在，直接返回true
                return  true;
            }
        }else{
            //删除的对象本身不存在，直接返回true
            return  true;
        }


        try {
            JSONObject objAll = new JSONObject();
            JSONArray listAll = new JSONArray();

            for (int i = 0; i < allLocalTimer.size(); i++) {

                LocalTimerTask item = allLocalTimer.get(i);
                JSONObject oneitem = new JSONObject();
                oneitem.put("time", item.getTime());
                String customParam = "";
                try{
                    customParam = item.getCustomParam();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Keys are put in a different order than in saveOneLocalTimerInCache; JSON object
                // key order does not affect how readLocalTimerFromCache reads them.
                oneitem.put("customParam", customParam);
                oneitem.put("gamePkg", item.getGamePkg());
                oneitem.put("timeoutAvailable", item.isTimeoutAvailable());
                oneitem.put("notifyText", item.getNotifyText());
                oneitem.put("notifyTitle", item.getNotifyTitle());

                listAll.put(oneitem);
            }

            objAll.put("list", listAll);

            result = FileUtils.writeData(context, objAll.toString(), sdCardPath + "/joyCache/push/localTimer");
            Log.d("ccc", "CCCacheManager.delOneLocalTimerFromCache() result. jsonAll=" + objAll.toString());

            allLocalTimer.clear();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 删除某个游戏包名下的所有本地定时器
     *
     * @param context
     * @param gamePkg
     * @return
     */
    public static boolean delAllLocalTimerFromCache(Context context, String gamePkg) {
        // Drops every timer whose gamePkg equals gamePkg. An empty gamePkg is treated as nothing
        // to delete and returns true. No stored timers or no match also return true without a
        // write.
        boolean result = false;
        Log.d("ccc", "CCCacheManager.delAllLocalTimerFromCache()");

        if(TextUtils.isEmpty(gamePkg)){
            return true;
        }

        String sdCardPath = getWriteablePath(context);
        if (TextUtils.isEmpty(sdCardPath)) {
            return result;
        }


        ArrayList<LocalTimerTask> allLocalTimer = readLocalTimerFromCache(context);
        Log.d("ccc", "CCCacheManager.delAllLocalTimerFromCache() before. allLocalTimer.size()" + (allLocalTimer == null ? 0 : allLocalTimer.size()));

        if (allLocalTimer != null && allLocalTimer.size() > 0) {

            LocalTimerTask time;
            // allLocalTimerRemove collects the timers whose gamePkg differs; only these are
            // written back to the file.
            ArrayList<LocalTimerTask> allLocalTimerRemove = new ArrayList<LocalTimerTask>();

            for (int i=0; i<allLocalTimer.size(); i++) {
                time = allLocalTimer.get(i);

                if (!gamePkg.equals(time.getGamePkg())) {
                    allLocalTimerRemove.add(time);
                }
            }

            // A shorter kept list means at least one timer matched. For example, 5 stored timers
            // with 2 for gamePkg leave 3 kept and trigger a rewrite, while 5 kept out of 5 skips
            // the write.
            if (allLocalTimer.size() > allLocalTimerRemove.size()) {
                try {
                    JSONObject objAll = new JSONObject();
                    JSONArray listAll = new JSONArray();

                    for (int i = 0; i < allLocalTimerRemove.size(); i++) {

                        LocalTimerTask item = allLocalTimerRemove.get(i);
                        JSONObject oneitem = new JSONObject();
                        oneitem.put("time", item.getTime());
                        String customParam = "";
                        try{
                            customParam = item.getCustomParam();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        oneitem.put("customParam", customParam);
                        oneitem.put("gamePkg", item.getGamePkg());
                        oneitem.put("timeoutAvailable", item.isTimeoutAvailable());
                        oneitem.put("notifyText", item.getNotifyText());
                        oneitem.put("notifyTitle", item.getNotifyTitle());

                        listAll.put(oneitem);
                    }

                    objAll.put("list", listAll);

                    result = FileUtils.writeData(context, objAll.toString(), sdCardPath + "/joyCache/push/localTimer");
                    Log.d("ccc", "CCCacheManager.delAllLocalTimerFromCache() result. jsonAll=" + objAll.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                //删除的对象本身不存在，直接返回true
                result = true;
            }

            if (allLocalTimerRemove != null) {
                allLocalTimerRemove.clear();
            }
        }else{
            //删除的对象本身不存在，直接返回true
            result = true;
        }

        if (allLocalTimer != null) {
            allLocalTimer.clear();
        }

        return result;
    }

    /**
     * Reads the "host:port" text that saveTestServerToCache writes to serverListTest. It always
     * reads the app files directory, never external storage, and returns null when reading fails.
     */
    public static String readTestServerToCache(Context context){
        String result = null;
        try {
            String filesPath = context.getFilesDir().getAbsolutePath();
            if(!TextUtils.isEmpty(filesPath)) {
                result = FileUtils.readFile(filesPath + "/joyCache/push/serverListTest");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the iptest asset line by line and joins the lines with no separator, so lines "a" and
     * "b" give "ab". A missing asset or a read error returns whatever was read so far, possibly
     * "". try-with-resources closes the reader on every path.
     */
    public static String readTestServerFromAssets(Context context){
        String result = "";
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(
                    context.getResources().getAssets().open("iptest")))) {
            String line="";
            while((line = bufReader.readLine()) != null){
                result+= line;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes host and port joined by ':' to serverListTest in the app files directory; host h and
     * port 8080 give "h:8080". An empty host or port deletes the file instead and returns the
     * removeFile result.
     */
    public static boolean saveTestServerToCache(Context context, String host, String port){
        boolean result = false;
        try {
            String filesPath = context.getFilesDir().getAbsolutePath();
            if(!TextUtils.isEmpty(filesPath)) {
                String filePath = filesPath + "/joyCache/push/serverListTest";
                if(TextUtils.isEmpty(host) || TextUtils.isEmpty(port)){
                    result = FileUtils.removeFile(context, filePath);
                }else{
                    result = FileUtils.writeData(context, host+":"+port, filePath);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the serverList file written by saveServerList, in the form "#host;port#host;port".
     * Splitting "#a;80#b;81" on '#' gives "", "a;80" and "b;81", and the empty first piece is
     * skipped. A piece without ';' or with a non-numeric port throws, and the catch keeps the
     * addresses parsed before it.
     */
    public static List<ServerAddress> readServerList(Context context){
        Log.d("ccc","CCCacheManager.readHeartBeatStrategy ThreadName="+Thread.currentThread().getName());

        List<ServerAddress> list = new ArrayList<ServerAddress>();
        String filesPath = null;
        try {
            // Only the app's own folder: a list on the shared SD card could be rewritten by any app
            if ( checkAppDataDir(context)  )
            {
                filesPath = context.getFilesDir().getAbsolutePath();
            }

            String json = FileUtils.readFile(filesPath + "/joyCache/push/serverList");
            Log.d("ccc","CCCacheManager.readHeartBeatStrategy json="+json);
            if(!TextUtils.isEmpty(json)){

                String[] all =  json.split("#");
                for(String item : all ){
                    if(!TextUtils.isEmpty(item)) {
                        String[] one = item.split(";");
                        list.add(new ServerAddress(one[0], Integer.parseInt(one[1])));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }


    /**
     * 保存服务器地址列表到APP数据目录（不放SD卡，别的应用改不了）
     *
     * @param context
     * @param serverList 服务器地址信息
     * @return
     */
    public static boolean saveServerList(Context context, List<ServerAddress> serverList) {
        // Joins all addresses into one string and overwrites serverList in the app files
        // directory. Unlike saveCachePackage, the leading '#' is kept, and readServerList skips
        // the empty piece it produces. A null or empty list returns false and leaves the existing
        // file untouched.
        Log.d("ccc","CCCacheManager.saveServerList ThreadName="+Thread.currentThread().getName());

        if(serverList == null || serverList.size() <= 0){
            return false;
        }

        boolean result = false;
        try {
            //格式#host;port#host;port
            StringBuilder sb = new StringBuilder();
            ServerAddress addr;
            for(int i=0; i<serverList.size(); i++){
                addr = serverList.get(i);
                sb.append("#").append(addr.getHost());
                sb.append(";").append(addr.getPort());

            }

            if(TextUtils.isEmpty(sb)){
                return true;
            }

            String filesPath = context.getFilesDir().getAbsolutePath();
            result = FileUtils.writeData(context, sb.toString(), filesPath + "/joyCache/push/serverList");
            Log.d("ccc", "CCCacheManager.saveServerList() serverInfos=" + sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Icons live under joyCache/push/icon with a file name that FileUtils.getMD5 derives from the
     * icon URL. saveIconImgToCache uses the name it is given unchanged, so it must receive that
     * same derived name for this lookup to find the file. Returns null when no root is usable or
     * reading fails.
     */
    public static Bitmap readIconFromCache(Context context, String urlIcon){
        Bitmap iconBitmap = null;
        try{
            String iconName = FileUtils.getMD5(urlIcon);
            String sdCardPath = getWriteablePath(context);
            if(!TextUtils.isEmpty(sdCardPath)) {
                iconBitmap = FileUtils.readBitmapFile(sdCardPath + "/joyCache/push/icon/" + iconName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return iconBitmap;
    }

    /**
     * Saves the bitmap in the preferred root's icon folder under strName, unchanged. The folder
     * itself is created by checkSDCardDir or checkAppDataDir when getWriteablePath runs.
     */
    public static boolean saveIconImgToCache(Context context, Bitmap bitmap, String strName){
        boolean result = false;
        try{
            String sdCardPath = getWriteablePath(context);
            if(!TextUtils.isEmpty(sdCardPath)) {
                result = FileUtils.saveFile(bitmap, sdCardPath + "/joyCache/push/icon/" + strName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Delegates to the AppMsgCacheDao singleton for the messages of pkg. These message methods use
     * a database instead of files, and they catch no exceptions.
     */
    public static ArrayList<AppMsg> readAppMsgsFromDB(Context context, String pkg) {
        Log.d("ccc","CCCacheManager.readAppMsgsFromDB()");
        AppMsgCacheDao appMsgCacheDao = AppMsgCacheDao.getInstance(context);
        return appMsgCacheDao.getAppMsgList(pkg);
    }

    /**
     * Passes the whole list to AppMsgCacheDao.deleteAppMsg and returns its result unchanged.
     */
    public static boolean delAppMsgFromDB(Context context, ArrayList<AppMsg> appMsgArr) {
        Log.d("ccc","CCCacheManager.delOneAppMsgFromDB()");
        AppMsgCacheDao appMsgCacheDao = AppMsgCacheDao.getInstance(context);
        return appMsgCacheDao.deleteAppMsg(appMsgArr);
    }

    /**
     * Inserts appMsg only when its msgId is not stored yet. A duplicate returns false without a
     * write, so false means either a duplicate or a failed save.
     */
    public static boolean saveOneAppMsgToDB(Context context, AppMsg appMsg) {
        Log.d("ccc","CCCacheManager.saveOneAppMsgToDB()");
        AppMsgCacheDao appMsgCacheDao = AppMsgCacheDao.getInstance(context);
        boolean result = !appMsgCacheDao.isMsgIdExist(appMsg.getMsgId());
        if (result) {
            result = appMsgCacheDao.saveAppMsg(appMsg);
        }
        return result;
    }
}

/*
 * Keeps remote settings as named sections of key/value pairs, in memory and on disk. The
 * constructor reads the compressed cache file for its setting name and loads it through
 * parseCache. loadSetting sends a signed HTTP request whose response goes to a SettingCallback
 * bound to this instance, and saveCache writes the map back compressed. Reads go through
 * getAsObject, and the typed getters convert its value, falling back to the default when the key
 * is absent or does not parse; getInstance returns null until createSetting has run.
 */
package com.valnetec.push.analyse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnetec.push.analyse.api.SettingApi;
import com.valnetec.push.android.http.HttpManager;
import com.valnetec.push.android.http.HttpRequest;

public class SettingManager implements SettingApi {

    private static SettingManager instance = null;

    /**
     * Maps section name to key to value; a section is created only when a value is stored into it.
     */
    private Map<String, Map<String, Object>> cache = new HashMap<String, Map<String, Object>>();

    private String settingName = "Default";

    private static String baseUrl = "http://settings.example/as/s";

    SettingManager(String name) {
        super();
        this.settingName = name;
        loadCache();
    }

    /**
     * With createIfAbsent false a missing section gives null, so reads never add empty sections.
     */
    private Map<String, Object> getOrCreateSection(String name, boolean createIfAbsent) {
        Map<String, Object> settings = cache.get(name);
        if (createIfAbsent && settings == null) {
            settings = new HashMap<String, Object>();
            cache.put(name, settings);
        }

        return settings;
    }

    private void loadCache() {
        CCLog.d("load setting from cache");
        String stringCache = readCache();
        parseCache(stringCache);
    }

    /**
     * Keeps only string values inside object sections: {"a":{"x":"1","y":2},"b":"z"} loads just
     * a.x = "1", since y is not a string and b is not an object. Bad JSON is logged, and whatever
     * was already stored stays.
     */
    final void parseCache(String stringCache) {
        if (stringCache == null)
            return;
        else {
            CCLog.d("read setting cache: " + stringCache);
        }

        try {
            JSONObject jsonCache = new JSONObject(stringCache);

            if (jsonCache != null) {
                Iterator<String> keys = jsonCache.keys();
                while (keys.hasNext()) {
                    String section = keys.next();
                    Object obj = jsonCache.get(section);

                    if (obj instanceof JSONObject) {
                        Iterator<String> subKeys = ((JSONObject) obj).keys();
                        while (subKeys.hasNext()) {
                            String key = subKeys.next();
                            Object sectionObj = ((JSONObject) obj).get(key);
                            if (sectionObj instanceof String) {
                                putSetting(section, key, sectionObj);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            CCLog.d("load setting exception " + e.getMessage());
        }
    }

    private void putSetting(String settingKey, String key, Object value) {
        Map<String, Object> subMap = getOrCreateSection(settingKey, true);
        if (subMap != null) {
            subMap.put(key, value);
        }
    }

    private void requestSettings() {
        if (AnalyseManager.getUrlModel() == "true") {
            baseUrl = "http://sandbox.settings.example/as/s";
        }

        String url = baseUrl + buildQueryParams();

        CCLog.d("get setting from " + url);

        HttpManager.getEngine().sendNetworkRequest(new HttpRequest(url),
                new SettingCallback(this));
    }

    /**
     * Builds "?key=value&..." with each value URL-encoded as UTF-8, plus an extra entry holding an
     * MD5 of the six values joined in list order, each followed by "&", as in "A&B&C&D&E&F&". Any
     * exception yields an empty string, which leaves the base URL with no query.
     */
    private String buildQueryParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("4", DeviceInfo.getCKId());
            obj.put("5", "0.1.7");
            obj.put("7", AppInfo.getAppId());
            obj.put("8", AppInfo.getAppVersion());
            obj.put("9", AppInfo.getChannel());
            obj.put("47", DeviceInfo.getDeviceId());
            CCLog.d("make params " + obj.toString());

            List<String> array = new ArrayList<String>();
            array.add(DeviceInfo.getCKId());
            array.add("0.1.7");
            array.add(AppInfo.getAppId());
            array.add(AppInfo.getAppVersion());
            array.add(AppInfo.getChannel());
            array.add(DeviceInfo.getDeviceId());

            String md5Org = "";
            for (int i = 0; i < array.size(); i++) {
                md5Org = md5Org + array.get(i) + "&";
            }
            String md5 = Md5Util.getMD5(md5Org);
            obj.put("99", md5);
            CCLog.d("make params md5 " + md5);

            String param = "?";
            // JSON key order is not fixed, so the query order can differ from the order used for
            // the digest.
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                param = param + key + "=" + URLEncoder.encode(obj.getString(key), "UTF-8") + "&";
            }

            return param;
        } catch (Exception e) {
            CCLog.d("makeParams execption, " + e.getMessage());
            return "";
        }

    }

    /**
     * Only the first call creates the instance; a later call with another name is ignored.
     */
    public static void createSetting(String settingName) {
        if (instance == null) {
            instance = new SettingManager(settingName);
        }
    }

    /**
     * The path includes settingName, so each name gets its own cache file; readCache and saveCache
     * share this path.
     */
    private String getCacheFilePath() {
        String base = StorageUtil.getWriteableDir();
        String models;
        if (AnalyseManager.getUrlModel() == "true") {
            models = base + "joyCache/setting/Sandbox/" + settingName + "/cache";
        } else {
            models = base + "joyCache/setting/" + settingName + "/cache";
        }
        return models;
    }

    final void saveCache() {
        JSONObject cacheObj = new JSONObject();
        Iterator<Map.Entry<String, Map<String, Object>>> iter = cache.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Map<String, Object>> cacheEntry = iter.next();
            String cacheKey = cacheEntry.getKey();
            Map<String, Object> cacheValue = cacheEntry.getValue();
            try {
                // Each section is copied into its own JSONObject; a section that fails is logged
                // and skipped while the rest are still written.
                cacheObj.put(cacheKey, new JSONObject(cacheValue));
            } catch (JSONException e) {
                CCLog.d("save cache exception " + e.getMessage());
            }
        }

        String file = getCacheFilePath();
        try {
            // Compressed with ZipUtil; readCache reverses it with ZipUtil.decompress.
            FileWriterUtil.writeFile(file, ZipUtil.compress(cacheObj.toString()));
        } catch (IOException e) {
            CCLog.d("write file exception " + e.getMessage());
        }
    }
    
    /**
     * Returns null when the file cannot be read or does not decompress, and parseCache then leaves
     * the map untouched.
     */
    private String readCache() {
        String cache = null;
        String file = getCacheFilePath();
        byte[] cacheBuff = null;
        try {
            cacheBuff = FileReaderUtil.readFile(file);
        } catch (IOException e) {
            CCLog.d("read setting cache failed");
        }
         
        if (cacheBuff != null) {
            try {
                cache = ZipUtil.decompress(cacheBuff);
            } catch (UnsupportedEncodingException e) {
                CCLog.d("get cache UnsupportedEncodingException " + e.getMessage());
            } catch (DataFormatException e) {
                CCLog.d("get cache DataFormatException " + e.getMessage());
            }
        }
        return cache;
    }

    public static SettingApi getInstance() {
        return instance;
    }

    @Override
    public synchronized boolean getAsBoolean(String settingKey, String key,
            boolean defaultValue) {

        // Parsed from the value's string form; Boolean.valueOf gives false for any text but "true"
        // in any case, so "yes" returns false, not the default.
        Object oValue = getAsObject(settingKey, key);
        boolean rValue = defaultValue;
        if (oValue != null) {
            try {
                rValue = Boolean.valueOf(String.valueOf(oValue));
            } catch (Exception e) {
                CCLog.e("setting parse boolean exception " + e.getMessage());
            }
        }
        return rValue;
    }

    @Override
    public synchronized double getAsDouble(String settingKey, String key, double defaultValue) {
        Object oValue = getAsObject(settingKey, key);
        double rValue = defaultValue;
        if (oValue != null) {
            try {
                // "1.5" gives 1.5; text that is not a number throws, is logged, and leaves the
                // default.
                rValue = Double.valueOf(String.valueOf(oValue));
            } catch (Exception e) {
                CCLog.e("setting parse double exception " + e.getMessage());
            }
        }
        return rValue;
    }

    @Override
    public synchronized int getAsInteger(String settingKey, String key, int defaultValue) {
        Object oValue = getAsObject(settingKey, key);
        int rValue = defaultValue;
        if (oValue != null) {
            try {
                // Integer.parseInt rejects text such as "3.0" or "abc"; the error is logged and
                // defaultValue is returned.
                rValue = Integer.parseInt(String.valueOf(oValue));
            } catch (Exception e) {
                CCLog.e("setting parse int exception " + e.getMessage());
            }
        }
        return rValue;
    }

    @Override
    public synchronized Object getAsObject(String settingKey, String key) {
        // Synchronized like the typed getters, so their reads of the map are serialised on this
        // instance.
        Map<String, Object> settings = getOrCreateSection(settingKey, false);
        Object rValue = null;
        if (settings != null) {
            rValue = settings.get(key);
        }
        return rValue;
    }

    @Override
    public synchronized String getAsString(String settingKey, String key, String defaultValue) {
        Object oValue = getAsObject(settingKey, key);
        String rValue = defaultValue;
        if (oValue != null) {
            // Any stored value is turned into text; only a missing key yields defaultValue.
            rValue = String.valueOf(oValue);
        }
        return rValue;
    }

    @Override
    public synchronized void loadSetting() {
        // Only starts the request; the map changes later, when SettingCallback handles the
        // response.
        requestSettings();
    }
}

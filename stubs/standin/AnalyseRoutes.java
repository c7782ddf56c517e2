/*
 * Stand-in for the analytics back ends (not part of the SDK): the settings server
 * (http://settings.example/as/s) and the event upload server (http://analyse.example/as/e), as
 * routes of StandInHttpServer. The settings route checks the (decoded) query's signature and
 * answers the sections held here (a test or the example sets them); the upload route decompresses
 * each body and keeps the events it received.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

public class AnalyseRoutes {
    /** Settings answered by the settings route: section -> key -> value. */
    public static final Map<String, Map<String, String>> sections = new ConcurrentHashMap<>();
    /** Events the upload route received, in order of arrival. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Whole upload bodies (decompressed) as received. */
    public static final List<JSONObject> uploads = new CopyOnWriteArrayList<>();
    /** The next so many uploads are answered 503 without being kept. */
    public static volatile int failUploads = 0;
    public static volatile int settingRequests = 0;
    public static volatile String lastUploadUri = null;

    public static void setSetting(String section, String key, String value) {
        sections.computeIfAbsent(section, s -> new ConcurrentHashMap<>()).put(key, value);
    }

    public static void clear() {
        sections.clear();
        events.clear();
        uploads.clear();
        failUploads = 0;
        settingRequests = 0;
    }

    public static StandInHttpServer addTo(StandInHttpServer server) {
        return server.route("/as/s", AnalyseRoutes::settings).route("/as/e", AnalyseRoutes::upload);
    }

    private static void settings(HttpExchange ex) throws IOException {
        settingRequests++;
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        // signature: md5 of the values of 4, 5, 7, 8, 9, 47, each followed by "&"
        StringBuilder signed = new StringBuilder();
        for (String key : new String[] {"4", "5", "7", "8", "9", "47"}) {
            signed.append(query.get(key)).append('&');
        }
        if (!md5(signed.toString()).equals(query.get("99"))) {
            StandInHttpServer.reply(ex, 403, "bad signature");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                answer.put(section.getKey(), new JSONObject(section.getValue()));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInHttpServer.reply(ex, 200, answer.toString());
    }

    private static void upload(HttpExchange ex) throws IOException {
        byte[] body = StandInHttpServer.readBody(ex);
        lastUploadUri = ex.getRequestURI().toString();
        if (failUploads > 0) {
            failUploads--;
            StandInHttpServer.reply(ex, 503, "");
            return;
        }
        try {
            InputStream in = new InflaterInputStream(new ByteArrayInputStream(body));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            JSONObject upload = new JSONObject(out.toString("UTF-8"));
            JSONArray list = upload.getJSONArray("events");
            for (int i = 0; i < list.length(); i++) {
                events.add(list.getJSONObject(i));
            }
            uploads.add(upload);
        } catch (Exception e) {
            StandInHttpServer.reply(ex, 400, "bad upload");
            return;
        }
        StandInHttpServer.reply(ex, 200, "{}");
    }

    private static String md5(String text) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}

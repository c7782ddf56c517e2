package com.valnetec.push.analyse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.valnetec.push.CCAnalyse;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import standin.AnalyseRoutes;
import standin.StandInHttpServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyseTest {
    private StandInHttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The initialized flag and the AppInfo and SettingManager singletons are reset through
        // reflection, because CCAnalyse.init ignores repeated calls while they are set; each row
        // holds the class, the field and the value to write.
        for (Object[] f : new Object[][] {{AnalyseManager.class, "initialized", false},
                {AppInfo.class, "instance", null}, {SettingManager.class, "instance", null}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        EventUploader.highPriorityFiles.clear();
        EventUploader.lowPriorityFiles.clear();
        AnalyseRoutes.clear();
        server = AnalyseRoutes.addTo(StandInHttpServer.start());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The Android clock moves only when told: let it follow the waiting.
    static void await(Callable<Boolean> cond) throws Exception {
        // Polls at most 100 times. Each round sleeps 50 ms of real time and advances the shadow
        // clock by 50 ms, so delayed work gets about 5 s of both before the final assertion fails.
        for (int i = 0; i < 100 && !cond.call(); i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
        assertTrue(cond.call());
    }

    /**
     * Returns the first received event with this id, or null if none has arrived yet.
     */
    static JSONObject received(String id) throws Exception {
        for (JSONObject e : AnalyseRoutes.events) {
            if (e.getString("id").equals(id)) {
                return e;
            }
        }
        return null;
    }

    File eventDir() {
        return new File(app.getFilesDir(), "joyCache/event");
    }

    @Test
    public void initReadsMetaDataAndSettings() throws Exception {
        // Without coco_id meta-data, init(activity) does not initialise and logs the reason under
        // the CCAnalyse tag.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        CCAnalyse.init(activity);
        assertFalse(CCAnalyse.isInit());
        assertTrue(ShadowLog.getLogsForTag("CCAnalyse").get(0).msg.contains("coco_id must be defined"));

        Bundle meta = new Bundle();
        meta.putString("coco_aid", "app1");
        meta.putString("coco_cid", "ch1");
        // The meta-data is written into Robolectric's package info, where the second
        // init(activity) reads the app id and channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        AnalyseRoutes.setSetting("analyse", "upload_retry_time", "5");
        CCAnalyse.init(activity);
        assertTrue(CCAnalyse.isInit());
        assertSame(app, AppInfo.getContext());
        // Initialising from an activity sends cc_init and also a cc_active begin record.
        await(() -> received("cc_init") != null && received("cc_active") != null);
        assertTrue(received("cc_active").getBoolean("begin"));
        JSONObject appInfo = AnalyseRoutes.uploads.get(0).getJSONObject("app");
        // In the uploaded app object, key "7" carries the app id and key "9" the channel.
        assertEquals("app1", appInfo.getString("7"));
        assertEquals("ch1", appInfo.getString("9"));
        await(() -> AnalyseConfig.getUploadRetryTime() == 5);
        // Settings from the server are applied and also cached in a file under the app id, from a
        // single settings request.
        await(() -> new File(app.getFilesDir(), "joyCache/setting/app1/cache").exists());
        assertEquals(1, AnalyseRoutes.settingRequests);

        // A second init with other ids is ignored, so the app id stays app1.
        CCAnalyse.init(app, "app2", "ch2");
        assertEquals("app1", AppInfo.getAppId());

        // a fresh start reads the cached settings before the server answers
        server.stop();
        // setUp clears the routes and starts a server with no settings, but the files directory is
        // kept. The retry time of 5 can therefore only come from the cached file, read during
        // init.
        setUp();
        CCAnalyse.init(app, "app1", "ch1");
        assertEquals(5, AnalyseConfig.getUploadRetryTime());
    }

    @Test
    public void eventsAreUploadedAtOnceOrThroughCacheFiles() throws Exception {
        CCAnalyse.init(app, "app1", "ch1");
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("level", 3);
        CCAnalyse.onEvent("buy", attrs, true);
        CCAnalyse.onEvent("view", false);
        CCAnalyse.onEventBegin("play", false);
        CCAnalyse.onEventEnd("play");
        CCAnalyse.onEventDuration("load", 1200L, true);
        // Six events arrive: cc_init, then buy, view and load, plus a begin record and an end
        // record for play.
        await(() -> AnalyseRoutes.events.size() == 6);
        assertEquals(3, received("buy").getJSONObject("params").getInt("level"));
        assertFalse(received("view").has("params"));
        assertEquals(1200L, received("load").getLong("duration"));
        int begins = 0;
        for (JSONObject e : AnalyseRoutes.events) {
            if (e.getString("id").equals("play")) {
                begins += e.getBoolean("begin") ? 1 : 0;
                assertNotEquals(e.getBoolean("begin"), e.getBoolean("end"));
            }
        }
        assertEquals(1, begins);
        // The events passed false went through cache files, and each file is deleted once it is
        // sent.
        await(() -> eventDir().list().length == 0);
    }

    @Test
    public void activityTimeOnlyOnceInitialised() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // This onResume comes before init and is ignored, so after the pause only three events
        // exist: cc_init, open and close.
        CCAnalyse.onResume(activity);
        CCAnalyse.init(app, "app1", "ch1");
        await(() -> received("cc_init") != null);
        CCAnalyse.onResume(activity);
        CCAnalyse.onPause(activity);
        await(() -> AnalyseRoutes.events.size() == 3);
        JSONObject open = AnalyseRoutes.events.get(1), close = AnalyseRoutes.events.get(2);
        // The open and close records may arrive in either order, so they are swapped when the one
        // read first is the end record.
        if (open.getBoolean("end")) {
            JSONObject t = open; open = close; close = t;
        }
        assertEquals("cc_active", open.getString("id"));
        assertTrue(open.getBoolean("begin"));
        assertEquals("cc_active", close.getString("id"));
        assertTrue(close.getBoolean("end"));
        assertEquals(1, close.getInt("type"));
    }

    @Test
    public void badIdsAndParamsAreDropped() throws Exception {
        CCAnalyse.init(app, "app1", "ch1");
        await(() -> received("cc_init") != null);
        // Logs are cleared so that only the rejections below are counted.
        ShadowLog.clear();
        Map<String, Object> big = new HashMap<String, Object>();
        for (int i = 0; i < 21; i++) {
            big.put("k" + i, i);
        }
        // Eight cases, each expected to be rejected with one log line: an id with a space, a
        // 33-character id, 21 parameters, a key with a space, a Boolean value, a null value, an
        // empty value, and 43 repeats of one CJK character.
        Object[][] bad = {{"bad id", null}, {"x12345678901234567890123456789012", null},
                {"ok", big}, {"ok", map("bad key", "v")}, {"ok", map("k", true)},
                {"ok", map("k", null)}, {"ok", map("k", "")},
                {"ok", map("k", new String(new char[43]).replace("\0", "\u4e2d"))}};
        for (Object[] b : bad) {
            AnalyseManager.getSysAnalyse().onEvent((String) b[0], "", map2(b[1]), true);
        }
        assertEquals(bad.length, ShadowLog.getLogsForTag("CCAnalyse").size());
        // A 32-character id is accepted and arrives with a cc_ prefix, as the second event after
        // cc_init.
        AnalyseManager.getSysAnalyse().onEvent("x1234567890123456789012345678901", "", map("k", "v"), true);
        await(() -> AnalyseRoutes.events.size() == 2);
        assertEquals("cc_x1234567890123456789012345678901", AnalyseRoutes.events.get(1).getString("id"));
    }

    static Map<String, Object> map(String k, Object v) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put(k, v);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map2(Object o) {
        // The cast is unchecked; a null entry stays null, for the cases with no parameters.
        return (Map<String, Object>) o;
    }

    @Test
    public void failedUploadsAreStoredAndRetried() throws Exception {
        AnalyseRoutes.setSetting("analyse", "upload_retry_time", "30");
        CCAnalyse.init(app, "app1", "ch1");
        await(() -> received("cc_init") != null && AnalyseConfig.getUploadRetryTime() == 30);
        // an event sent at once that fails is stored and goes with the next file upload
        AnalyseRoutes.failUploads = 1;
        CCAnalyse.onEvent("now", true);
        await(() -> received("now") != null && eventDir().list().length == 0);
        // a cached file that fails is put back and tried again after the retry time
        AnalyseRoutes.failUploads = 1;
        CCAnalyse.onEvent("later", false);
        // Waits until the failure has been used up and the file is back in the low priority queue.
        await(() -> AnalyseRoutes.failUploads == 0 && EventUploader.lowPriorityFiles.size() == 1);
        // Moving the clock 25 s, less than the 30 s retry time, does not retry the file: nothing
        // arrives and the file stays. Another 5 s brings the total to 30 s and the upload is
        // retried.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(25));
        Thread.sleep(300);
        assertNull(received("later"));
        assertEquals(1, eventDir().list().length);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        await(() -> received("later") != null);
        await(() -> eventDir().list().length == 0);
    }

    @Test
    public void leftoverFilesAreSentAndBadOnesDeleted() throws Exception {
        File dir = eventDir();
        dir.mkdirs();
        // Three bytes that are not compressed data make an unreadable file, which init deletes.
        FileWriterUtil.writeFile(new File(dir, "1_1").getPath(), new byte[] {1, 2, 3});
        FileWriterUtil.writeFile(new File(dir, "1_2").getPath(),
                ZipUtil.compress("[{\"id\":\"old\"}]"));
        CCAnalyse.init(app, "app1", "ch1");
        await(() -> !new File(dir, "1_1").exists());
        // the next pass comes with the next stored event; the high priority file goes first
        CCAnalyse.onEvent("new", false);
        await(() -> received("new") != null && dir.list().length == 0);
        // The three events are cc_init, old and new, and old comes before new.
        assertEquals(3, AnalyseRoutes.events.size());
        assertEquals("old", AnalyseRoutes.events.get(1).getString("id"));
    }

    @Test
    public void settingsSwitchBehaviour() throws Exception {
        AnalyseRoutes.setSetting("analyse", "disable_upload", "true");
        AnalyseRoutes.setSetting("analyse", "disable_app_info", "true");
        CCAnalyse.init(app, "app1", "ch1");
        await(() -> received("cc_init") != null && AnalyseConfig.isDisableUpload());
        CCAnalyse.onEvent("dropped", true);
        AnalyseManager.getSysAnalyse().onEvent("kept", true);
        // With both settings on, a single cache file appears, and after a wait only cc_init has
        // reached the server.
        await(() -> eventDir().list() != null && eventDir().list().length == 1);
        Thread.sleep(300);
        assertEquals(1, AnalyseRoutes.events.size());

        // wifi only, another upload address
        server.stop();
        setUp();
        AnalyseRoutes.setSetting("analyse", "upload_wifi_only", "true");
        AnalyseRoutes.setSetting("analyse", "upload_retry_time", "1");
        AnalyseRoutes.setSetting("analyse", "upload_url", "http://upload2.example/as/e");
        // Removes that leftover file so the directory count starts at zero again.
        eventDir().listFiles()[0].delete();
        CCAnalyse.init(app, "app2", "ch1");
        await(() -> AnalyseConfig.isUploadOnWifiOnly());
        CCAnalyse.onEvent("wifi", true);
        await(() -> eventDir().list().length == 1);
        // Without wifi, the event sent at once is stored as a file instead of being uploaded.
        assertNull(received("wifi"));
        // Once an active wifi connection is reported, the stored file is sent within the 1 s retry
        // time, and the upload request carries the configured upload_url as its URI.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        await(() -> received("wifi") != null);
        assertEquals("http://upload2.example/as/e", AnalyseRoutes.lastUploadUri);
    }
}

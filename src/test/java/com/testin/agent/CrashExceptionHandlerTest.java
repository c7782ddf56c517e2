/*
 * Runs the crash handler's report path against a local HTTP server whose base URL is stored in the
 * handler's preferences. A delivered report reaches the server's routes, which record the action
 * and the record JSON. An undelivered one is kept as a row in the crash table, with its JSON
 * written to a file. The assertions follow each report call directly, so the upload has finished
 * by the time handleException returns.
 */
package com.testin.agent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import com.testin.agent.common.CrashExceptionHandler;
import com.testin.agent.db.CrashAnnal;
import com.testin.agent.db.CrashAnnalDao;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.CrashRoutes;
import standin.StandInHttpServer;

@RunWith(RobolectricTestRunner.class)
public class CrashExceptionHandlerTest {
    /**
     * Exposes handleException so a test can report without a real crash.
     */
    static class Reporter extends CrashExceptionHandler {
        Reporter(Context c) { super(c); }
        void report(int type, String duration, String data) { handleException(type, duration, data); }
    }

    final Context ctx = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = ctx.getSharedPreferences("TestinCrash", 0);
    final CrashAnnalDao dao = new CrashAnnalDao(ctx);
    StandInHttpServer server;
    CrashRoutes routes;
    String base;

    @Before
    public void setUp() throws Exception {
        server = StandInHttpServer.start();
        routes = CrashRoutes.install(server);
        // Answers 200 with en 3; the second test shows that such a record is saved as undelivered.
        server.route("/reject", e -> StandInHttpServer.reply(e, 200, "{\"en\":3}"));
        base = "http://127.0.0.1:" + server.getPort();
        // The handler takes its server URL from this preference, and the tests repoint it to reach
        // other routes.
        prefs.edit().putString("baseUrl", base).commit();
    }

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void reportedRecordIsUploaded() throws Exception {
        Reporter reporter = new Reporter(ctx);
        reporter.report(5, "1200", "slow start");
        JSONObject r = routes.records.get(0);
        assertEquals("exception", routes.actions.get(0));
        assertEquals("5", r.getString("type"));
        assertEquals("1200", r.getString("duration"));
        assertEquals("slow start", r.getString("data"));
        // Category 11 comes from the handler; the test only sent type, duration and data.
        assertEquals("11", r.getString("category"));
        // a second report on the same handler waits for its upload too
        reporter.report(5, "900", "slow again");
        assertEquals(2, routes.records.size());
        // Uploaded records are not kept in the table.
        assertEquals(0, dao.countAnnals("crashtable"));
    }

    @Test
    public void everyUndeliveredRecordIsSaved() throws Exception {
        // reportMode 1 saves without sending. The next three reports then fail in turn: on a 404
        // path, on an en 3 answer, and with no network.
        prefs.edit().putInt("reportMode", 1).commit();
        new Reporter(ctx).report(1, "1", "save only");
        prefs.edit().putInt("reportMode", 0).putString("baseUrl", base + "/missing").commit();
        new Reporter(ctx).report(1, "2", "404");
        prefs.edit().putString("baseUrl", base + "/reject").commit();
        new Reporter(ctx).report(1, "3", "en 3");
        prefs.edit().putString("baseUrl", base).commit();
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new Reporter(ctx).report(1, "4", "offline");
        assertEquals(0, routes.records.size());
        String[] expected = {"save only", "404", "en 3", "offline"};
        int i = 0;
        // IDs come back in insert order, matching expected. Each row's file holds the record JSON,
        // whose time must equal the row's time.
        for (int id : dao.getAnnalIds("crashtable")) {
            CrashAnnal row = dao.getAnnal("crashtable", id);
            JSONObject saved = new JSONObject(new String(Files.readAllBytes(Paths.get(row.getFilePath())), "UTF-8"));
            assertEquals(expected[i++], saved.getString("data"));
            assertEquals(saved.getString("time"), row.getTime());
        }
        assertEquals(4, i);
    }
}

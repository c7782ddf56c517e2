/*
 * Checks the crash handler that is installed as the default uncaught exception handler. install
 * makes a recording handler the default before init, then puts CrashHandler in its place, and both
 * tests expect a worker-thread crash to reach the recording handler afterwards. One test points
 * the handler at a local crash route and expects an upload with no stored row left. The other
 * expects the crash to be saved before it is chained, and a second exception not to be chained.
 */
package com.testin.agent;

import static org.junit.Assert.*;

import android.content.Context;
import com.testin.agent.db.CrashAnnalDao;
import com.testin.agent.javacrash.CrashHandler;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.CrashRoutes;
import standin.StandInHttpServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    static final String BOOM = "boom on worker";
    final Context ctx = RuntimeEnvironment.getApplication();
    final List<Throwable> chained = new ArrayList<>();
    final List<Integer> rowsWhenChained = new ArrayList<>();
    StandInHttpServer server;

    CrashHandler install() throws Exception {
        // Clearing the static instance gives each test a new handler, which reads the preferences
        // that test has just written.
        Field f = CrashHandler.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            chained.add(e);
            // The row count is taken at the moment of chaining, so a test can tell whether the
            // crash was stored before the previous handler ran.
            rowsWhenChained.add(new CrashAnnalDao(ctx).countAnnals("crashtable"));
        });
        CrashHandler.getInstance().init(ctx);
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        return CrashHandler.getInstance();
    }

    static void crashOnWorker() throws InterruptedException {
        Thread t = new Thread(() -> { throw new IllegalStateException(BOOM); });
        t.start();
        // The thread's uncaught exception is handled on that thread before it ends, so once join
        // returns the assertions see the upload, the chaining and the rows.
        t.join();
    }

    @After
    public void tearDown() {
        // The default handler is shared by the whole JVM, so it is reset to keep this test's
        // handler out of later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (server != null) server.stop();
    }

    @Test
    public void uncaughtCrashIsUploadedThenChained() throws Exception {
        server = StandInHttpServer.start();
        CrashRoutes routes = CrashRoutes.install(server);
        ctx.getSharedPreferences("TestinCrash", 0).edit()
                .putString("baseUrl", "http://127.0.0.1:" + server.getPort()).commit();
        install();
        crashOnWorker();
        assertEquals(1, routes.records.size());
        JSONObject r = routes.records.get(0);
        assertEquals("submit", routes.actions.get(0));
        assertEquals("0", r.getString("type"));
        assertEquals("10", r.getString("category"));
        assertTrue(r.getString("stackTrace").contains(BOOM));
        assertTrue(Math.abs(Long.parseLong(r.getString("time")) - System.currentTimeMillis() / 1000) < 60);
        assertEquals(BOOM, chained.get(0).getMessage());
        assertEquals(0, new CrashAnnalDao(ctx).countAnnals("crashtable"));
    }

    @Test
    public void saveOnlyCrashIsSavedBeforeChainingAndASecondEndsTheProcess() throws Exception {
        // With reportMode 1 and no server set, the crash must already be in crashtable when the
        // recording handler runs, as one row.
        ctx.getSharedPreferences("TestinCrash", 0).edit().putInt("reportMode", 1).commit();
        CrashHandler h = install();
        crashOnWorker();
        assertEquals(1, chained.size());
        assertEquals(Integer.valueOf(1), rowsWhenChained.get(0));
        // handling is over for this process: a second uncaught exception is not chained again
        h.uncaughtException(Thread.currentThread(), new RuntimeException("second"));
        assertEquals(1, chained.size());
    }
}

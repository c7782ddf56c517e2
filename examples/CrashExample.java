import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.common.CrashExceptionHandler;
import com.testin.agent.common.ForegroundMonitor;
import com.testin.agent.db.CrashAnnal;
import com.testin.agent.db.CrashAnnalDao;
import com.testin.agent.javacrash.CrashHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.CrashRoutes;
import standin.StandInHttpServer;

/** The app's part of the crash agent, against the loopback stand-in of the crash back end. */
@RunWith(RobolectricTestRunner.class)
public class CrashExample {

    /** An app's own reporter, through CrashExceptionHandler's protected members. */
    static class SlowStartReporter extends CrashExceptionHandler {
        SlowStartReporter(Context context) { super(context); }
        /**
         * The duration and data strings go to handleException unchanged; the saved file printed
         * below shows them under the keys duration and data.
         */
        void report(String duration, String data) { handleException(2, duration, data); }
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StandInHttpServer server = StandInHttpServer.start();
        CrashRoutes crashBackEnd = CrashRoutes.install(server);
        SharedPreferences settings = app.getSharedPreferences("TestinCrash", 0);
        settings.edit().putString("baseUrl", "http://127.0.0.1:" + server.getPort()).putInt("reportMode", 0).commit();

        // The platform's own default handler, which the agent hands the exception on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("previous handler got: " + e + " on " + t.getName()));
        // Started before an activity goes through setup, so the isForeground flag printed next
        // comes after that activity's lifecycle.
        ForegroundMonitor.start(app);
        Robolectric.buildActivity(Activity.class).setup();
        System.out.println("isForeground stored: " + settings.getBoolean("isForeground", false));

        CrashHandler.getInstance().init(app);
        // init runs before the handler becomes the default, so it has its context before any
        // thread dies; until this line the printing handler set above was the default.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        Thread worker = new Thread(() -> { throw new IllegalStateException("worker failed"); }, "worker");
        worker.start();
        // An uncaught exception's handler runs on the dying thread itself, so once join returns
        // the agent's handler has finished.
        worker.join();
        for (int i = 0; i < crashBackEnd.records.size(); i++) {
            JSONObject r = crashBackEnd.records.get(i);
            // records and actions are read by the same index, so both lists must be the same
            // length; only the first line of the stack trace is printed.
            System.out.println("stand-in got action=" + crashBackEnd.actions.get(i) + " type=" + r.getString("type")
                    + " category=" + r.getString("category") + " time=" + r.getString("time")
                    + " stack: " + r.getString("stackTrace").split("\n")[0]);
        }

        settings.edit().putInt("reportMode", 1).commit(); // save only
        new SlowStartReporter(app).report("5300", "cold start took 5.3 s");
        CrashAnnalDao dao = new CrashAnnalDao(app);
        for (int id : dao.getAnnalIds("crashtable")) {
            CrashAnnal row = dao.getAnnal("crashtable", id);
            System.out.println("saved row _id=" + row.getId() + " type=" + row.getType() + " time=" + row.getTime()
                    + " file_path=" + row.getFilePath());
            // Each row's file_path names a JSON file that is read whole as UTF-8.
            JSONObject saved = new JSONObject(new String(Files.readAllBytes(Paths.get(row.getFilePath())), "UTF-8"));
            System.out.println("  file: category=" + saved.getString("category") + " duration=" + saved.getString("duration")
                    + " data=" + saved.getString("data"));
        }
        System.out.println("rows: " + dao.countAnnals("crashtable") + ", stand-in records: " + crashBackEnd.records.size());
        // Clears the default handler so later code in this JVM no longer routes exceptions into
        // the agent.
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop();
    }
}

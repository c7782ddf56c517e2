import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.valnetec.push.CCAnalyse;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import standin.AnalyseRoutes;
import standin.StandInHttpServer;

/** An app's part: init from the manifest's meta-data, send events, read what the upload server got. */
@RunWith(RobolectricTestRunner.class)
public class AnalyseExample {
    @Test
    public void run() throws Exception {
        StandInHttpServer server = AnalyseRoutes.addTo(StandInHttpServer.start());
        AnalyseRoutes.setSetting("analyse", "upload_retry_time", "10");

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // the app's manifest meta-data
        Bundle meta = new Bundle();
        meta.putString("coco_aid", "100000042");
        meta.putString("coco_cid", "example");
        // The Bundle is written onto the shadow package manager's own ApplicationInfo for this
        // package, before init is called below.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;

        CCAnalyse.init(activity);
        System.out.println("isInit: " + CCAnalyse.isInit());
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("item", "sword");
        attrs.put("price", 12.5);
        CCAnalyse.onEvent("buy", attrs, true);
        CCAnalyse.onEvent("open_shop", false);
        CCAnalyse.onEventDuration("level_1", 42000L, false);
        CCAnalyse.onPause(activity);

        // under Robolectric the Android clock moves only when told: let it follow real time
        for (int i = 0; i < 100 && AnalyseRoutes.events.size() < 6; i++) {
            // Each round sleeps 50 ms of real time and moves the shadow clock by the same 50 ms.
            // After at most 100 rounds, about 5 s, the prints show whatever arrived.
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
        System.out.println("settings requests: " + AnalyseRoutes.settingRequests);
        System.out.println("uploads received: " + AnalyseRoutes.uploads.size());
        for (JSONObject event : AnalyseRoutes.events) {
            System.out.println("event received: " + event);
        }
        // get(0) throws when no upload arrived within the wait.
        System.out.println("app info of the first upload: " + AnalyseRoutes.uploads.get(0).getJSONObject("app"));
        server.stop();
    }
}

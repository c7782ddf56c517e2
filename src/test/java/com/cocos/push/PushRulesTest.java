/*
 * Robolectric tests of push SDK rules, each on a fresh PushHost. They cover rejection of bad
 * arguments before the service starts, de-duplication and disk storage of queued packages, silent
 * windows that run over midnight, and the order in which server addresses are tried before the
 * list is fetched.
 */
package com.cocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.cocos.CCPush;
import com.cocos.push.service.CCExecute;
import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushMessageHandler;
import com.cocos.push.service.PushPackage;
import com.cocos.push.service.broadcast.AppUtils;
import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.broadcast.PreferenceUtils;
import com.cocos.push.service.broadcast.SilentTimeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Test
    public void badParametersAreRejectedWithoutStartingTheService() throws Exception {
        PushHost host = new PushHost();
        // One minute ahead, a valid future time, so in each timer call only the argument under
        // test is wrong.
        long t = System.currentTimeMillis() + 60000;
        // The tag and account calls return nothing, so their rejections are checked below through
        // the RECEIVE broadcasts.
        CCPush.setTags(host.app, null);
        CCPush.setTags(host.app, Arrays.asList("ok", "not ok"));
        CCPush.delTags(host.app, Collections.<String>emptyList());
        CCPush.setAccount(host.app, "");
        // A null context gives 20000, which is distinct from the 20001 that marks a bad argument.
        assertEquals(20000, CCPush.setLocalTimer(null, false, t, "", "T", "x"));
        assertEquals(20001, CCPush.setLocalTimer(host.app, false, 0, "", "T", "x"));
        assertEquals(20001, CCPush.setLocalTimer(host.app, false, t, "", "T", ""));
        // An argument of 65 characters is rejected, while the one-character "T" in the other calls
        // passes.
        assertEquals(20001, CCPush.setLocalTimer(host.app, false, t, "", new String(new char[65]), "x"));
        assertEquals(20001, CCPush.cancelLocalTimer(host.app, t, "", "T", null));
        // Hour 24, minute 60, and a window whose start equals its end are each rejected.
        assertEquals(20001, CCPush.setSilentTime(host.app, 24, 0, 7, 0));
        assertEquals(20001, CCPush.setSilentTime(host.app, 22, 60, 7, 0));
        assertEquals(20001, CCPush.setSilentTime(host.app, 7, 0, 7, 0));
        CCPush.init(host.app);
        // None of the calls so far, init included, has started the service.
        assertNull(shadowOf(host.app).getNextStartedService());
        assertEquals(4, host.broadcasts(PushServiceTest.RECEIVE).size());
        for (Intent i : host.broadcasts(PushServiceTest.RECEIVE)) {
            assertEquals(20001, i.getIntExtra("error_code", 0));
        }
        // The fourth broadcast comes from setAccount(""), so it carries that call's msg id, 1005.
        assertEquals(1005, host.broadcasts(PushServiceTest.RECEIVE).get(3).getIntExtra("msg_id", 0));

        Bundle meta = new Bundle();
        meta.putString("coco_aid", "fromManifest");
        // Puts coco_aid into the package's manifest meta-data, so that the second init finds an
        // app id there.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).applicationInfo.metaData = meta;
        CCPush.init(host.app);
        assertEquals("fromManifest", PreferenceUtils.getSP(host.app).getString("appId", null));
        assertEquals("1.0.4", CCPush.getSDKVersion());
        host.close();
    }

    @Test
    public void queuedPackagesAreDeduplicatedAndKeptOnDisk() throws Exception {
        PushHost host = new PushHost();
        // With the push server stopped nothing can be delivered, so every request stays queued.
        host.server.stop();
        PreferenceUtils.getSP(host.app).edit().putString("appId", "app1").commit();
        CCPush.setTags(host.app, Arrays.asList("a"));
        CCPush.startPush(host.app);
        CCPush.setTags(host.app, Arrays.asList("a"));
        CCPush.setTags(host.app, Arrays.asList("b"));
        CCPush.setAccount(host.app, "acc");
        host.pump();
        // Five calls leave four packages: the two setTags("a") calls produce only one, and the
        // start package 1003 comes first.
        assertEquals(4, CCPushService.cachePackages.size());
        assertEquals(1003, CCPushService.cachePackages.get(0).getMsgId());
        assertTrue(CCPushService.cachePackages.get(1).getDataInfo().contains("\"a\""));
        // The same four packages are also on disk, as read back by CacheManager.
        assertEquals(4, CacheManager.loadCachePackage(host.app).size());
        // a tags or account reply that fails to parse still takes its request off the queue
        for (PushPackage sent : new ArrayList<PushPackage>(CCPushService.cachePackages.subList(1, 4))) {
            PushPackage reply = new PushPackage(sent.getMsgId(), "not json");
            // Copying the sent package's msg id and seq ties the reply to that queued request.
            reply.setSeq(sent.getSeq());
            PushMessageHandler.handle(reply);
        }
        // Only the start package 1003 is left.
        assertEquals(1, CCPushService.cachePackages.size());
        host.close();
    }

    @Test
    public void silentWindowMayRunOverMidnight() throws Exception {
        PushHost host = new PushHost();
        String pkg = host.app.getPackageName();
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Runs from h+1 to h, wrapping past midnight. For h=10 that is 11:00 to 10:00 the next
        // day, so the current time, in hour 10, lies outside it.
        CCPush.setSilentTime(host.app, (h + 1) % 24, 0, h, 0);
        host.pump();
        assertFalse(SilentTimeManager.getInstance(host.app).isPkgInSilentTime(pkg));
        // Runs from h to h-1 (h+23 mod 24). For h=10 that is 10:00 to 09:00, so the current time
        // lies inside it.
        CCPush.setSilentTime(host.app, h, 0, (h + 23) % 24, 0);
        host.pump();
        assertTrue(SilentTimeManager.getInstance(host.app).isPkgInSilentTime(pkg));
        assertEquals(0, CCPush.delSilentTime(host.app));
        host.pump();
        assertFalse(SilentTimeManager.getInstance(host.app).isPkgInSilentTime(pkg));
        // The first two broadcasts came from the two setSilentTime calls, so the third belongs to
        // the delete.
        Intent del = host.broadcasts(PushServiceTest.RECEIVE).get(2);
        assertEquals(1008, del.getIntExtra("msg_id", 0));
        assertEquals(2, del.getIntExtra("silentTimeOperateType", 0));
        host.close();
    }

    @Test
    public void serverListIsTriedInOrderThenFetched() throws Exception {
        PushHost host = new PushHost();
        new File(host.app.getFilesDir(), "joyCache/push/serverListTest").delete();
        // Binding and then closing a loopback socket yields a port with nothing listening, so
        // connecting to it is refused.
        ServerSocket refused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        refused.close();
        // Two "#host;port" entries: the refused port first, then the real push server.
        String list = "#127.0.0.1;" + refused.getLocalPort() + "#127.0.0.1;" + host.server.getPort();
        com.cocos.push.service.broadcast.FileUtils.writeData(host.app, list, new File(host.app.getFilesDir(), "joyCache/push/serverList").getPath());
        host.app.startService(AppUtils.createIntent(host.app));
        host.pump();
        Thread.sleep(500);
        // Half a second in, the push server must still have no connection, so the refused first
        // entry is tried before the working second one.
        assertFalse(host.server.isConnected());
        host.await("second address", () -> PushServiceTest.tick() && CCExecute.ready);
        // retryRound stays 0, showing that the service reached the second address without starting
        // another round.
        assertEquals(0, CCExecute.retryRound);
        host.close();

        // the fetched list is kept in the app's own folder, not on the shared storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new PushHost();
        new File(host.app.getFilesDir(), "joyCache/push/serverListTest").delete();
        // With both list files deleted, the service has no address on disk and must fetch one
        // through the routes that PushHost installed.
        new File(host.app.getFilesDir(), "joyCache/push/serverList").delete();
        host.app.startService(AppUtils.createIntent(host.app));
        host.await("fetched address", () -> CCExecute.ready);
        assertEquals("127.0.0.1", CacheManager.readServerList(host.app).get(0).getHost());
        // No copy of the fetched list appears under the external storage directory.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "joyCache/push/serverList").exists());
        host.close();
    }
}

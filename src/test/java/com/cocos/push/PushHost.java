/*
 * Prepares one isolated push environment per Robolectric test. It stops any connection and
 * executor left by an earlier test and resets the mutable static fields of the service classes. It
 * then starts a local HTTP server and a push server, links them with routes, and writes the push
 * server's loopback address into the serverListTest file. Tests then act, call pump or await to
 * deliver started-service intents and drain the main looper, read broadcasts, and must end with
 * close.
 */
package com.cocos.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cocos.push.service.CCExecute;
import com.cocos.push.service.CCPushService;
import com.cocos.push.service.ConnectionManager;
import com.cocos.push.service.ExecutorManager;
import com.cocos.push.service.PushPackage;
import com.cocos.push.service.TaskAlarmManager;
import com.cocos.push.service.broadcast.*;
import com.cocos.push.service.cache.AppMsgCacheDao;
import com.cocos.push.service.cache.AppMsgDbHelper;
import com.cocos.push.service.submit.DeviceSubmitManager;
import com.cocos.push.service.submit.ServerListFetcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PushRoutes;
import standin.PushServer;
import standin.StandInHttpServer;

/** The host's part in the tests: stand-ins up, started intents handed to CCPushService. */
public class PushHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInHttpServer http;
    public final PushServer server;
    public final PushRoutes routes;
    public ServiceController<CCPushService> service;
    private int startId;

    public PushHost() throws Exception {
        // Runs before the reflection reset, so no earlier connection or executor is still active
        // while its static state is cleared.
        ConnectionManager.disConnectNoRetry();
        ExecutorManager.stop();
        for (Class<?> c : new Class<?>[]{CCExecute.class, CCPushService.class, CacheManager.class, LocalTimerManager.class,
                SilentTimeManager.class, AppMsgManager.class, NotifyIconManager.class, TaskAlarmManager.class,
                ServerListFetcher.class, DeviceSubmitManager.class, AppMsgDbHelper.class, AppMsgCacheDao.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields are reset; final fields keep their values.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    // boolean and int fields get false and 0, because set(null) on a primitive
                    // field throws; every other field gets null.
                    f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
        http = StandInHttpServer.start();
        server = PushServer.start();
        routes = PushRoutes.install(http, server);
        File test = new File(app.getFilesDir(), "joyCache/push/serverListTest");
        FileUtils.writeData(app, "127.0.0.1:" + server.getPort(), test.getPath());
    }

    /** Hands every intent the app started to the service (created on the first), runs the main looper. */
    public void pump() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The service is built and created once, from the first intent; later intents are
            // delivered to the same controller.
            if (service == null) {
                service = Robolectric.buildService(CCPushService.class, intent).create();
            }
            // Start ids count up from 1 across the whole life of this host.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Idling the main looper runs everything posted to it before pump returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void await(String what, BooleanSupplier done) throws InterruptedException {
        // A 10-second deadline; on timeout the failure lists each received package (msg id, seq,
        // data), each broadcast with its extras, and the service's cached packages.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder sb = new StringBuilder();
                for (PushPackage p : server.received) sb.append(p.getMsgId()).append(':').append(p.getSeq()).append(p.getDataInfo()).append('\n');
                for (Intent i : shadowOf(app).getBroadcastIntents()) sb.append(i).append(i.getExtras()).append('\n');
                fail("timed out waiting for " + what + "\n" + sb + CCPushService.cachePackages);
            }
            pump();
            // The 20 ms pause between rounds lets the server and service threads progress between
            // checks.
            Thread.sleep(20);
        }
    }

    public List<Intent> broadcasts(String action) {
        List<Intent> list = new ArrayList<Intent>();
        // Matches on the exact action and keeps the order in which broadcasts were sent, which the
        // tests rely on when they index the list.
        for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    public void close() throws Exception {
        if (service != null) {
            // Only destroyed if some pumped intent created it.
            service.destroy();
        }
        server.stop();
        http.stop();
    }
}

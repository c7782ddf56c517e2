/*
 * Drives the push client end to end inside Robolectric. Each test gets a fresh PushHost and closes
 * it afterwards; the assertions read its app, server, routes and broadcast log. The public CCPush
 * calls start the service. The service registers with the host's server, sends queued packages,
 * and turns server pushes into app broadcasts, notifications or an on-disk cache. It also fires
 * local timers and reconnects after drops or network changes. The work runs off the test thread,
 * so each step polls with host.await or advances the main looper's clock; timers and reconnects
 * only move when that clock is advanced.
 */
package com.cocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cocos.push.service.broadcast.AppUtils;
import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.model.LocalTimerTask;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cocos.push.service.cache.AppMsgCacheDao;

import com.cocos.CCPush;
import com.cocos.push.service.CCExecute;
import com.cocos.push.service.CCPushService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * Action of the broadcasts that carry a notification to show; their extras hold the text,
     * title, custom parameter and the sound and vibrate flags the tests read.
     */
    static final String SHOW = "com.cocos.push.service.action.notification.SHOW";
    /**
     * Action of the reply broadcasts; msg_id tells which kind of package a reply is for, and the
     * tests below see 1003, 1007 and 1008.
     */
    static final String RECEIVE = "com.cocos.push.service.action.RECEIVE";
    /**
     * Created fresh per test, so broadcast counts and server logs start at zero in each test.
     */
    PushHost host;

    @Before
    public void setUp() throws Exception {
        host = new PushHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void initRegistersThenSendsQueuedPackages() throws Exception {
        CCPush.init(host.app, "app1", "ch1");
        // Waits for the ready flag and for exactly one device submission at the host's routes; by
        // then the server log under id 1003 holds the register package.
        host.await("registered and submitted", () -> CCExecute.ready && host.routes.gathered.size() == 1);
        assertEquals("app1", host.routes.gathered.get(0).getString("appid"));
        assertEquals("register", new JSONObject(host.server.received(1003).get(0).getDataInfo()).getString("action"));

        CCPush.startPush(host.app);
        // Tags a and b are set, then a is deleted, so the server is left with [b], as asserted
        // below.
        CCPush.setTags(host.app, Arrays.asList("a", "b"));
        CCPush.delTags(host.app, Arrays.asList("a"));
        CCPush.setAccount(host.app, "acc");
        // each reply sends the last queued package again (as sendNextCachePackage is written), so
        // a package may go out twice: wait until the queue is empty
        host.await("replies", () -> CCPushService.cachePackages.isEmpty() && host.broadcasts(RECEIVE).size() >= 4);
        assertEquals("[b]", host.server.tags.get("app1").toString());
        assertEquals("acc", host.server.accounts.get("app1"));
        // The first reply broadcast is the one for login: it has send_flag 2 and the same id 1003
        // that carried register.
        Intent login = host.broadcasts(RECEIVE).get(0);
        assertEquals(2, login.getIntExtra("send_flag", 0));
        assertEquals(1003, login.getIntExtra("msg_id", 0));
        assertEquals("login", new JSONObject(login.getStringExtra("package_body")).getString("action"));
    }

    /** The app's process: 0 none, else its importance (100 foreground). */
    void appProcess(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(host.app.getPackageName(), 1, null);
        info.importance = importance;
        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the shadow's whole process list, so the latest call decides what the push code
        // sees: the app absent, foreground (100), or at a lower importance such as 300.
        shadowOf(am).setProcesses(importance == 0 ? Collections.emptyList() : Collections.singletonList(info));
    }

    void push(String json) throws Exception {
        // Counts acknowledgements (id 1006) before the push, so the wait below ends on this push's
        // own acknowledgement even when earlier pushes were acknowledged too.
        int before = host.server.received(1006).size();
        // Single quotes become double quotes and PKG becomes the app's package name, so the JSON
        // can be written inline; the server must report that the push went out.
        assertTrue(host.server.push(json.replace('\'', '"').replace("PKG", host.app.getPackageName())));
        host.await("feedback", () -> host.server.received(1006).size() == before + 1);
    }

    @Test
    public void serverPushesReachTheApp() throws Exception {
        CCPush.init(host.app, "app1", "ch1");
        host.await("registered", () -> CCExecute.ready);
        // With the app running at importance 300, pushes are delivered rather than cached, and a
        // push with text is shown as a notification.
        appProcess(300);
        push("{'msgid':'m1','appid':'app1','pkg':'PKG','appmsg':'hello'}");
        // The same msgid again; it is still acknowledged, since the second acknowledgement below
        // names m1.
        push("{'msgid':'m1','appid':'app1','pkg':'PKG','appmsg':'hello'}");
        // Silent push: it raises no SHOW broadcast, since SHOW's count reaches 1 only after m4.
        push("{'msgid':'m2','appid':'app1','pkg':'PKG','msg':'quiet','silent':true}");
        push("{'msgid':'m3','appid':'app1','appmsg':'to all'}");
        // Waits for the MESSAGE_V2 broadcast, then expects exactly one plain MESSAGE broadcast
        // from these four pushes.
        host.await("v2", () -> host.broadcasts("com.cocos.push.service.action.MESSAGE_V2").size() == 1);
        assertEquals(1, host.broadcasts("com.cocos.push.service.action.MESSAGE").size());
        // The first acknowledgement carries seq 1001.
        assertEquals(1001, host.server.received(1006).get(0).getSeq());
        assertEquals("m1", new JSONObject(host.server.received(1006).get(1).getDataInfo()).getString("msgid"));

        // Has a title, text and icon URL, so it yields the first SHOW broadcast with sound on, and
        // one icon file is stored under files/joyCache/push/icon.
        push("{'msgid':'m4','appid':'app1','pkg':'PKG','title':'T','msg':'shown','iconurl':'http://push.example/icon.png'}");
        host.await("notification", () -> host.broadcasts(SHOW).size() == 1);
        Intent show = host.broadcasts(SHOW).get(0);
        assertEquals("shown", show.getStringExtra("notify_text"));
        assertTrue(show.getBooleanExtra("notify_alert_sound", false));
        assertEquals(1, new File(host.app.getFilesDir(), "joyCache/push/icon").list().length);

        // With no process for the app, the next push is stored in AppMsgCacheDao instead of
        // broadcast. Calling init again flushes it as a second MESSAGE broadcast and empties the
        // cache.
        appProcess(0);
        push("{'msgid':'m5','appid':'app1','pkg':'PKG','appmsg':'later'}");
        assertEquals(1, AppMsgCacheDao.getInstance(host.app).getAppMsgList(host.app.getPackageName()).size());
        CCPush.init(host.app, "app1", "ch1");
        host.await("cached message", () -> host.broadcasts("com.cocos.push.service.action.MESSAGE").size() == 2);
        assertTrue(host.broadcasts("com.cocos.push.service.action.MESSAGE").get(1).getStringExtra("package_body").contains("later"));
        assertTrue(AppMsgCacheDao.getInstance(host.app).getAppMsgList(host.app.getPackageName()).isEmpty());

        appProcess(100);
        // While the app is foreground (100), this text push raises no SHOW broadcast; the SHOW
        // count reaches 2 only with m7.
        push("{'msgid':'m6','appid':'app1','pkg':'PKG','msg':'not shown'}");
        appProcess(300);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The silent window runs from the current hour to the next, and the modulo wraps 23 to 0,
        // so at 23:40 it spans 23:00 to 00:00. The call returns 0 and is answered by a RECEIVE
        // broadcast with msg_id 1008 and operate type 1.
        assertEquals(0, CCPush.setSilentTime(host.app, hour, 0, (hour + 1) % 24, 0));
        host.await("silent time set", () -> host.broadcasts(RECEIVE).size() == 1);
        assertEquals(1008, host.broadcasts(RECEIVE).get(0).getIntExtra("msg_id", 0));
        assertEquals(1, host.broadcasts(RECEIVE).get(0).getIntExtra("silentTimeOperateType", 0));
        // Arrives inside the silent window, so the notification goes out with sound and vibration
        // turned off.
        push("{'msgid':'m7','appid':'app1','pkg':'PKG','msg':'silent window'}");
        host.await("notification", () -> host.broadcasts(SHOW).size() == 2);
        assertEquals("silent window", host.broadcasts(SHOW).get(1).getStringExtra("notify_text"));
        assertFalse(host.broadcasts(SHOW).get(1).getBooleanExtra("notify_alert_sound", true));
        assertFalse(host.broadcasts(SHOW).get(1).getBooleanExtra("notify_alert_vibrate", true));
    }

    @Test
    public void localTimersFireAsNotificationsOrCallbacks() throws Exception {
        String pkg = host.app.getPackageName();
        long now = System.currentTimeMillis();
        // Written straight into the cache rather than through CCPush, due at 90 s with no title;
        // it fires later as a callback because the app is foreground by then.
        LocalTimerTask cached = new LocalTimerTask();
        cached.setGamePkg(pkg);
        cached.setTime(now + 90000);
        cached.setNotifyText("kept");
        CacheManager.saveOneLocalTimerInCache(host.app, cached);
        appProcess(300);
        // Arguments are flag, due time, custom parameter, title and text. p1 has an empty title,
        // and p3 and p4 are already past due and differ only in the flag. p2 is cancelled with the
        // same values it was set with.
        assertEquals(0, CCPush.setLocalTimer(host.app, false, now + 60000, "p1", "", "text1"));
        assertEquals(0, CCPush.setLocalTimer(host.app, false, now + 120000, "p2", "T2", "text2"));
        assertEquals(0, CCPush.setLocalTimer(host.app, true, now - 1000, "p3", "T3", "text3"));
        assertEquals(0, CCPush.setLocalTimer(host.app, false, now - 1000, "p4", "T4", "text4"));
        assertEquals(0, CCPush.cancelLocalTimer(host.app, now + 120000, "p2", "T2", "text2"));
        host.pump();
        // Of the five timers, three remain cached: p2 was cancelled and one of the past-due pair
        // is not kept.
        assertEquals(3, CacheManager.readLocalTimerFromCache(host.app).size());

        // 31 s of looper time is enough for the past-due p3 to show but not for p1, which is due
        // at 60 s; p4 never shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, host.broadcasts(SHOW).size());
        assertEquals("T3", host.broadcasts(SHOW).get(0).getStringExtra("notify_title"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // At 61 s in total p1 shows, and its empty title is replaced by "Back end".
        assertEquals("Back end", host.broadcasts(SHOW).get(1).getStringExtra("notify_title"));
        assertEquals("p1", host.broadcasts(SHOW).get(1).getStringExtra("notify_custom_param"));

        // The app is foreground now, so the cached timer due at 90 s fires as a RECEIVE callback
        // with msg_id 1007 instead of a SHOW broadcast, and the cache ends up empty.
        appProcess(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, host.broadcasts(SHOW).size());
        assertEquals(1007, host.broadcasts(RECEIVE).get(0).getIntExtra("msg_id", 0));
        assertTrue(CacheManager.readLocalTimerFromCache(host.app).isEmpty());

        // p5 is due at 200 s, but cancelAllLocalTimer removes it, so another 200 s brings no
        // second RECEIVE callback.
        CCPush.setLocalTimer(host.app, false, now + 200000, "p5", "T5", "text5");
        assertEquals(0, CCPush.cancelAllLocalTimer(host.app));
        host.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals(1, host.broadcasts(RECEIVE).size());
        assertTrue(CacheManager.readLocalTimerFromCache(host.app).isEmpty());
    }

    @Test
    public void notificationClickOpensUrlOrApp() throws Exception {
        String pkg = host.app.getPackageName();
        Intent click = AppUtils.createIntent(host.app).putExtra("command", 3).putExtra("package", pkg)
                .putExtra("notifyOnClickOpenUrl", "push.example/page");
        host.app.startService(click);
        host.pump();
        // By default the click asks for confirmation first, and only the positive button starts
        // the activity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open this link?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals("http://push.example/page", shadowOf(host.app).getNextStartedActivity().getDataString());

        // With notifyOnClickConfirm false, the same click skips the dialog and starts the
        // ACTION_VIEW activity directly.
        host.app.startService(new Intent(click).putExtra("notifyOnClickConfirm", false));
        host.pump();
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.app).getNextStartedActivity().getAction());

        // The package needs a MAIN/LAUNCHER activity, or the local-timer click below has nothing
        // to launch.
        ComponentName main = new ComponentName(pkg, "com.example.Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // isLocalTimer makes the click open the app's launcher activity and pass on customParam,
        // even though the copied intent still holds the URL.
        host.app.startService(new Intent(click).putExtra("isLocalTimer", true).putExtra("customParam", "cp"));
        host.pump();
        Intent launch = shadowOf(host.app).getNextStartedActivity();
        assertEquals(main, launch.getComponent());
        assertEquals("cp", launch.getStringExtra("customParam"));
    }

    /** Moves the clock of the timers on by a second. */
    static boolean tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns true so tick() can be chained first into an await condition with &&, advancing
        // the clock once per poll so reconnect timers can fire.
        return true;
    }

    @Test
    public void heartbeatReconnectAndNetworkChanges() throws Exception {
        CCPush.init(host.app, "app1", "ch1");
        host.await("registered", () -> CCExecute.ready);
        // 61 s of looper time lets one heartbeat, logged under id 1002, go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.await("heartbeat", () -> host.server.received(1002).size() == 1);

        // After the server drops the client, the reconnect only happens while the clock is ticked;
        // it shows up as a second 1001 package plus ready again.
        host.server.dropClient();
        host.await("disconnected", () -> !CCExecute.connected);
        host.await("init again", () -> tick() && host.server.received(1001).size() == 2 && CCExecute.ready);

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, this broadcast makes the client drop its connection, which is
        // seen both on the server and in CCExecute.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.await("lost", () -> !host.server.isConnected() && !CCExecute.connected);
        shadowOf(cm).setActiveNetworkInfo(active);
        // Restoring the network and broadcasting again brings a third 1001 package.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.await("connected again", () -> tick() && host.server.received(1001).size() == 3 && CCExecute.ready);
    }

    @Test
    public void deviceSubmitPutOffOfflineRunsWhenTheNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // The client is offline before init: the service still starts, and the device submit
        // reaches the routes only after the network returns and the clock is ticked.
        shadowOf(cm).setActiveNetworkInfo(null);
        CCPush.init(host.app, "app1", "ch1");
        host.await("started offline", () -> host.service != null);
        shadowOf(cm).setActiveNetworkInfo(active);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.await("submitted", () -> tick() && host.routes.gathered.size() == 1);
        assertEquals("app1", host.routes.gathered.get(0).getString("appid"));
    }
}

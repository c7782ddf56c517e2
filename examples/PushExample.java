import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.cocos.CCPush;
import com.cocos.push.service.CCPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.PushRoutes;
import standin.PushServer;
import standin.StandInHttpServer;

/**
 * An app using the push SDK against the stand-ins: init, tags, account, a local timer, a silent
 * time, then the stand-in push server sends one notification and one app message. Prints every
 * broadcast the app receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the first started intent and reused after that; destroy at the end needs at least
     * one intent to have been started.
     */
    ServiceController<CCPushService> service;

    /** The host hands each intent the app started to the push service and runs the main looper. */
    void run(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Only the first intent creates the service; each intent, that one included, goes
                // through startCommand with the round number as startId.
                service = service == null ? Robolectric.buildService(CCPushService.class, intent).create() : service;
                service.withIntent(intent).startCommand(0, i);
            }
            // Each round moves shadow time by 100 ms and sleeps 100 ms of real time for the socket
            // threads, so run(3) is 30 rounds, about 3 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void pushApp() throws Exception {
        StandInHttpServer http = StandInHttpServer.start();
        PushServer server = PushServer.start();
        PushRoutes.install(http, server);
        File setting = new File(app.getFilesDir(), "joyCache/push/serverListTest");
        setting.getParentFile().mkdirs();
        // Written as "host:port".
        Files.write(setting.toPath(), ("127.0.0.1:" + server.getPort()).getBytes());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // With this importance, AppUtils.processImportance returns IMPORTANCE_SERVICE for the
        // app's package: isPackageRunning is true and isPackageInForeground false.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"RECEIVE", "MESSAGE", "MESSAGE_V2", "notification.SHOW"}) {
            filter.addAction("com.cocos.push.service.action." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The 30 characters cut off are "com.cocos.push.service.action.", so for example
                // "RECEIVE" is printed.
                System.out.println("broadcast " + intent.getAction().substring(30) + " " + intent.getExtras());
            }
        }, filter);

        System.out.println("SDK version " + CCPush.getSDKVersion());
        CCPush.init(app, "demoApp", "demoChannel");
        run(3);
        CCPush.setTags(app, Arrays.asList("news", "sport"));
        CCPush.setAccount(app, "player42");
        System.out.println("setLocalTimer -> " + CCPush.setLocalTimer(app, false, System.currentTimeMillis() + 5000, "level=3", "Come back", "Your energy is full"));
        System.out.println("setSilentTime -> " + CCPush.setSilentTime(app, 22, 0, 7, 30));
        run(6);
        server.push("{\"msgid\":\"n1\",\"appid\":\"demoApp\",\"pkg\":\"" + app.getPackageName() + "\",\"title\":\"Sale\",\"msg\":\"Gems half price today\",\"iconurl\":\"http://push.example/icon.png\"}");
        // appmsg is itself a JSON string, escaped once for JSON and again for the Java literal.
        server.push("{\"msgid\":\"m1\",\"appid\":\"demoApp\",\"pkg\":\"" + app.getPackageName() + "\",\"appmsg\":\"{\\\"gift\\\":100}\"}");
        run(3);
        System.out.println("push server: tags " + server.tags + ", accounts " + server.accounts + ", feedbacks " + server.received(1006).size());
        service.destroy();
        server.stop();
        http.stop();
    }
}

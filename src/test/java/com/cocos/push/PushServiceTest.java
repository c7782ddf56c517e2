package com.cocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cocos.CCPush;
import com.cocos.push.service.CCExecute;
import com.cocos.push.service.CCPushService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    static final String RECEIVE = "com.cocos.push.service.action.RECEIVE";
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
        host.await("registered and submitted", () -> CCExecute.ready && host.routes.gathered.size() == 1);
        assertEquals("app1", host.routes.gathered.get(0).getString("appid"));
        assertEquals("register", new JSONObject(host.server.received(1003).get(0).getDataInfo()).getString("action"));

        CCPush.startPush(host.app);
        CCPush.setTags(host.app, Arrays.asList("a", "b"));
        CCPush.delTags(host.app, Arrays.asList("a"));
        CCPush.setAccount(host.app, "acc");
        host.await("replies", () -> host.broadcasts(RECEIVE).size() == 4);
        assertEquals("[b]", host.server.tags.get("app1").toString());
        assertEquals("acc", host.server.accounts.get("app1"));
        Intent login = host.broadcasts(RECEIVE).get(0);
        assertEquals(2, login.getIntExtra("send_flag", 0));
        assertEquals(1003, login.getIntExtra("msg_id", 0));
        assertEquals("login", new JSONObject(login.getStringExtra("package_body")).getString("action"));
        assertTrue(CCPushService.cachePackages.isEmpty());
    }
}

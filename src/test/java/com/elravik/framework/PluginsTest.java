/*
 * Exercises the user and payment plugins against a local HTTP server that answers the OAuth login
 * and order routes. The account and pay SDK classes are scripted from the tests. Each test builds
 * a new activity, installs listeners that log every callback as U or P plus code and message, and
 * resets the developer info so the plugins point at that server. results drains the main looper
 * until enough callbacks arrive. Login state lives in statics, so later tests depend on earlier
 * ones in name order: the user tests end logged out, and the pay tests log in as needed.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.iapppay.mpay.ifmgr.SDKApi;
import com.selrovan.usersdk.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PluginRoutes;
import standin.StandInHttpServer;

/** SelrovanWrapper keeps its init and login in statics: the tests run in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PluginsTest {
    /**
     * Started once for the class and shared by every test; its port goes into the developer info.
     */
    static StandInHttpServer server;
    /**
     * Callback log in arrival order; results copies and clears it.
     */
    final List<String> got = new ArrayList<String>();
    Activity act;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PluginRoutes.addTo(StandInHttpServer.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void host() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback is logged as U or P, the code, a space and the message, so an empty
        // message leaves a trailing space, as in "U0 ".
        UserWrapper.setActionResultListener(new UserWrapper.ActionResultListener() {
            public void onActionResult(InterfaceUser plugin, int code, String msg) {
                got.add("U" + code + " " + msg);
            }
        });
        IAPWrapper.setPayResultListener(new IAPWrapper.PayResultListener() {
            public void onPayResult(InterfaceIAP plugin, int code, String msg) {
                got.add("P" + code + " " + msg);
            }
        });
        String base = "http://127.0.0.1:" + server.getPort();
        Hashtable<String, String> info = new Hashtable<String, String>();
        // Key/value pairs, read two at a time below; the login and order URLs point at the shared
        // server.
        String[] kv = {"uApiKey", "k", "uApiSecret", "s", "oauthLoginServer", base + PluginRoutes.OAUTH,
                "SelrovanAppId", "300", "SelrovanAppKey", "KEY", "SELROVAN_Orientation", "landscape",
                IAPWrapper.ORDER_SERVER, base + PluginRoutes.ORDER};
        for (int i = 0; i < kv.length; i += 2) {
            info.put(kv[i], kv[i + 1]);
        }
        // Set anew before every test, so the key the first test removes is back for the later
        // ones.
        Wrapper.setDeveloperInfo(info);
    }

    /** Runs the main thread until n results came (HTTP answers arrive from a worker thread). */
    List<String> results(int n) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about 5 s in all. With n of 0 the first idle already
        // passes the check, so results(0) runs the looper once and returns whatever arrived; the
        // tests use this to show that no callback came.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (got.size() >= n) {
                break;
            }
            Thread.sleep(10);
        }
        // Copies before clearing, so the next call starts from an empty log.
        List<String> r = new ArrayList<String>(got);
        got.clear();
        return r;
    }

    /**
     * Builds a product with count 2 at price 1.5; withServer false leaves out Server_Id, which the
     * pay path rejects with code 4.
     */
    static Hashtable<String, String> product(String name, boolean withServer) {
        Hashtable<String, String> p = new Hashtable<String, String>();
        p.put("Product_Id", "gem");
        p.put("Product_Price", "1.5");
        p.put("Product_Name", name);
        p.put("Product_Count", "2");
        p.put("Role_Id", "r1");
        p.put("Role_Name", "hero");
        if (withServer) {
            p.put("Server_Id", "s1");
        }
        return p;
    }

    @Test
    public void a_missingDeveloperKeyLeavesPluginsUninited() throws Exception {
        // Removing the app key from the live table makes init fail. The user plugin reports code
        // 1, and login repeats the init failure. The IAP plugin reports 6, and a pay call reports
        // nothing.
        Wrapper.getDeveloperInfo().remove("SelrovanAppKey");
        UserSelrovan user = new UserSelrovan(act);
        assertEquals(Arrays.asList("U1 "), results(1));
        user.login();
        assertEquals(Arrays.asList("U1 initSDK fail!"), results(1));
        IAPOnlineSelrovan iap = new IAPOnlineSelrovan(act);
        assertEquals(Arrays.asList("P6 initSDK failed!"), results(1));
        iap.payForProduct(product("Gem", true));
        assertEquals(0, results(0).size());
    }

    @Test
    public void b_login() throws Exception {
        UserSelrovan user = new UserSelrovan(act);
        assertEquals(Arrays.asList("U0 "), results(1));
        // Scripted login failures map to plugin codes: 100 becomes 6 and 7 becomes 5. The next
        // plain login succeeds with code 2 and an access-token JSON.
        AccountManager.failNextLogin(100, "closed");
        user.login();
        assertEquals(Arrays.asList("U6 closed"), results(1));
        AccountManager.failNextLogin(7, "bad password");
        user.login();
        assertEquals(Arrays.asList("U5 bad password"), results(1));
        assertFalse(user.isLogined());
        user.login();
        List<String> r = results(1);
        assertTrue(r.toString(), r.get(0).startsWith("U2 {\"access_token\":"));
        assertTrue(user.isLogined());
        assertEquals("" + AccountManager.getCurrentUser().userId, user.getUserID());
    }

    @Test
    public void c_platformAndToolBar() throws Exception {
        UserSelrovan user = new UserSelrovan(act);
        results(1);
        user.enterPlatform();
        assertEquals(Arrays.asList("U9 enter person center"), results(1));
        // Switching account reports code 15 and changes the user ID.
        AccountManager.changeAccount();
        assertTrue(results(1).get(0).startsWith("U15 {\"access_token\":"));
        assertEquals("" + AccountManager.getCurrentUser().userId, user.getUserID());
        // A logout is reported (code 7) only while the toolbar is shown; nothing comes before
        // showToolBar or after hideToolBar.
        AccountManager.logout();
        assertEquals(0, results(0).size());
        user.showToolBar(1);
        results(0);
        AccountManager.logout();
        assertEquals(Arrays.asList("U7 ACTION_RET_LOGOUT_SUCCESS"), results(1));
        assertFalse(user.isLogined());
        user.hideToolBar();
        results(0);
        AccountManager.logout();
        assertEquals(0, results(0).size());
        assertTrue(user.isSupportFunction("showToolBar") && user.isSupportFunction("hideToolBar")
                && user.isSupportFunction("enterPlatform") && !user.isSupportFunction("logout"));
    }

    @Test
    public void d_payLogsInFirstThenPays() throws Exception {
        IAPOnlineSelrovan iap = new IAPOnlineSelrovan(act);
        assertEquals(Arrays.asList("P5 "), results(1));
        // The previous test ended logged out, so paying logs in first; the scripted failure ends
        // the pay with code 1, "Login failed".
        AccountManager.failNextLogin(1, "no");
        iap.payForProduct(product("Gem", true));
        assertEquals(Arrays.asList("P1 Login failed"), results(1));
        // Price 2.30 times count 3 is 6.90, which reaches the pay SDK as price 690, in hundredths;
        // with no scripted answer the pay fails.
        Hashtable<String, String> inexact = product("Gem", true);
        inexact.put("Product_Price", "2.30");
        inexact.put("Product_Count", "3");
        iap.payForProduct(inexact);
        assertEquals(Arrays.asList("P1 pay failed"), results(1));
        assertEquals("690", SDKApi.getLastRequest().getQueryParameter("price"));
        String unpaid = iap.getOrderId();
        // A success answer signed with the developer app key KEY passes the check, and each pay
        // gets a new order ID.
        SDKApi.setNextAnswer(SDKApi.PAY_SUCCESS, "KEY");
        iap.payForProduct(product("Gem", true));
        assertEquals(Arrays.asList("P0 pay success "), results(1));
        assertNotEquals(unpaid, iap.getOrderId());
        assertTrue(iap.getOrderId().length() > 0);
    }

    @Test
    public void e_payBranches() throws Exception {
        IAPOnlineSelrovan iap = new IAPOnlineSelrovan(act);
        results(1);
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        // Each case hits one early exit in turn: no network, a null product, a missing Server_Id,
        // an empty name whose order ID cannot be fetched, a cancel, and a success whose sign does
        // not match the app key.
        shadowOf(cm).setActiveNetworkInfo(null);
        iap.payForProduct(product("Gem", true));
        assertEquals(Arrays.asList("P1 Network not available!"), results(1));
        shadowOf(cm).setActiveNetworkInfo(net);
        iap.payForProduct(null);
        assertEquals(Arrays.asList("P1 ProductInfo error!"), results(1));
        iap.payForProduct(product("Gem", false));
        assertEquals(Arrays.asList("P4 something is null"), results(1));
        iap.payForProduct(product("", true));
        assertEquals(Arrays.asList("P1 getPayOrderId faild"), results(1));
        SDKApi.setNextAnswer(SDKApi.PAY_CANCEL, null);
        iap.payForProduct(product("Gem", true));
        assertEquals(Arrays.asList("P2 pay cancel"), results(1));
        SDKApi.setNextAnswer(SDKApi.PAY_SUCCESS, "not the app key");
        iap.payForProduct(product("Gem", true));
        assertEquals(Arrays.asList("P1 pay failed: check the signValue failed"), results(1));
    }
}

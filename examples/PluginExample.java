import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elravik.framework.IAPOnlineSelrovan;
import com.elravik.framework.IAPWrapper;
import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.InterfaceUser;
import com.elravik.framework.UserSelrovan;
import com.elravik.framework.UserWrapper;
import com.elravik.framework.Wrapper;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PluginRoutes;
import standin.StandInHttpServer;

/** The host of the channel plug-ins: developer info in, both plug-ins, login, a payment, every result printed. */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * Static so the anonymous listeners and the static run can share it; user and pay results add
     * to the same count and it is never reset.
     */
    static int results = 0;

    @Test
    public void host() throws Exception {
        StandInHttpServer server = PluginRoutes.addTo(StandInHttpServer.start());
        String base = "http://127.0.0.1:" + server.getPort();
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("uApiKey", "example-key");
        info.put("uApiSecret", "example-secret");
        info.put("oauthLoginServer", base + PluginRoutes.OAUTH);
        info.put(IAPWrapper.ORDER_SERVER, base + PluginRoutes.ORDER);
        info.put("SelrovanAppId", "3000001");
        info.put("SelrovanAppKey", "example-app-key");
        info.put("SELROVAN_Orientation", "portrait");
        // Set before either plug-in is constructed below.
        Wrapper.setDeveloperInfo(info);
        UserWrapper.setActionResultListener(new UserWrapper.ActionResultListener() {
            public void onActionResult(InterfaceUser plugin, int code, String msg) {
                results++;
                System.out.println("user result " + code + " \"" + msg + "\" logined=" + plugin.isLogined()
                        + " userID=" + plugin.getUserID());
            }
        });
        IAPWrapper.setPayResultListener(new IAPWrapper.PayResultListener() {
            public void onPayResult(InterfaceIAP plugin, int code, String msg) {
                results++;
                System.out.println("pay result " + code + " \"" + msg + "\" orderId="
                        + ((IAPOnlineSelrovan) plugin).getOrderId());
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UserSelrovan user = new UserSelrovan(activity);
        IAPOnlineSelrovan iap = new IAPOnlineSelrovan(activity);
        run(2);
        user.login();
        run(3);
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", "gem_pack");
        product.put("Product_Name", "Gem pack");
        product.put("Product_Price", "0.99");
        product.put("Product_Count", "3");
        product.put("Role_Id", "role-7");
        product.put("Role_Name", "Hero");
        product.put("Server_Id", "1");
        iap.payForProduct(product);
        run(4);
        server.stop();
    }

    /** The host's main loop, until n results in all came. */
    static void run(int n) throws InterruptedException {
        // At most 500 rounds of idling and a 10 ms sleep, about 5 s. The loop ends as soon as
        // results reaches n, and a shortfall is not reported.
        for (int i = 0; i < 500 && results < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

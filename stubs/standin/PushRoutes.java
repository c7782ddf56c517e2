/*
 * Stand-in HTTP routes of the push service's back ends, on StandInHttpServer. Not part of the SDK.
 * /api/gather keeps the submitted apps and answers ret_code 0; /api/serverlist answers the
 * address of the stand-in PushServer; /icon.png answers a small placeholder image.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushRoutes {
    /** The apps (applist entries) the gather endpoint received. */
    public final List<JSONObject> gathered = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** How often the icon was fetched. */
    public volatile int iconFetches = 0;

    public static PushRoutes install(StandInHttpServer http, final PushServer push) {
        final PushRoutes routes = new PushRoutes();
        http.route("/api/gather", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONArray list = new JSONObject(new String(StandInHttpServer.readBody(exchange), "UTF-8")).getJSONArray("applist");
                    for (int i = 0; i < list.length(); i++) {
                        routes.gathered.add(list.getJSONObject(i));
                    }
                    StandInHttpServer.reply(exchange, 200, "{\"ret_code\":0}");
                } catch (Exception e) {
                    StandInHttpServer.reply(exchange, 400, "{\"ret_code\":1}");
                }
            }
        });
        http.route("/api/serverlist", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                StandInHttpServer.reply(exchange, 200, "{\"ret_code\":0,\"list\":[{\"host\":\"127.0.0.1\",\"port\":" + push.getPort() + "}]}");
            }
        });
        http.route("/icon.png", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                routes.iconFetches++;
                StandInHttpServer.reply(exchange, 200, Files.readAllBytes(Paths.get("stubs/standin/push_icon.png")));
            }
        });
        return routes;
    }
}

/*
 * Stand-in for the plug-ins' back ends (not the real servers): routes of StandInHttpServer.
 * /plugin/oauth: answers status "ok" with an ext holding a new access token when the form carries
 * channel, uapi_key, uapi_secret and ticket, else status "fail".
 * /plugin/order: answers status "ok" with a new order_id for a complete order, else status "fail".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class PluginRoutes {

    public static final String OAUTH = "/plugin/oauth";
    public static final String ORDER = "/plugin/order";

    private static final AtomicLong sOrderNo = new AtomicLong(System.currentTimeMillis());

    public static StandInHttpServer addTo(StandInHttpServer server) {
        return server.route(OAUTH, new Form("channel", "uapi_key", "uapi_secret", "ticket") {
            @Override
            void ok(JSONObject answer) throws Exception {
                answer.put("ext", new JSONObject().put("access_token", UUID.randomUUID().toString()).toString());
            }
        }).route(ORDER, new Form("uapi_key", "uapi_secret", "order_type", "money", "game_user_id",
                "game_server_id", "product_id", "product_name", "coin_num") {
            @Override
            void ok(JSONObject answer) throws Exception {
                answer.put("data", new JSONObject().put("order_id", String.valueOf(sOrderNo.incrementAndGet())));
            }
        });
    }

    private abstract static class Form implements HttpHandler {
        private final String[] required;

        Form(String... required) {
            this.required = required;
        }

        abstract void ok(JSONObject answer) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(StandInHttpServer.readBody(exchange), "UTF-8").split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            JSONObject answer = new JSONObject();
            try {
                String status = "ok";
                for (String key : required) {
                    String value = form.get(key);
                    if (value == null || value.isEmpty()) {
                        status = "fail";
                        answer.put("msg", key + " missing");
                    }
                }
                answer.put("status", status);
                if (status.equals("ok")) {
                    ok(answer);
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            StandInHttpServer.reply(exchange, 200, answer.toString());
        }
    }
}

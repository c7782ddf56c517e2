/*
 * Stand-in for the crash back end (route /cpi/crash). Not part of the SDK: it keeps the records
 * it receives and answers {"en":0} for a well-formed one (a POSTed JSON object with a type and a
 * time), {"en":1} otherwise.
 */
package standin;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashRoutes {

    public final List<JSONObject> records = new CopyOnWriteArrayList<JSONObject>();
    public final List<String> actions = new CopyOnWriteArrayList<String>();

    public static CrashRoutes install(StandInHttpServer server) {
        final CrashRoutes routes = new CrashRoutes();
        server.route("/cpi/crash", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(StandInHttpServer.readBody(exchange), "UTF-8");
            int en = 1;
            try {
                JSONObject record = new JSONObject(body);
                if ("POST".equals(exchange.getRequestMethod()) && record.optString("type").length() > 0
                        && record.optString("time").length() > 0) {
                    routes.records.add(record);
                    routes.actions.add(query == null ? "" : query.replaceFirst("^action=", ""));
                    en = 0;
                }
            } catch (Exception e) {
                en = 1;
            }
            StandInHttpServer.reply(exchange, 200, "{\"en\":" + en + "}");
        });
        return routes;
    }
}

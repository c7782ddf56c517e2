/*
 * Stand-in for the push server that CCPushService talks to over TCP. Not part of the SDK: a small
 * loopback server for the tests and the example. It speaks ConnectionManager's frames and answers
 * from what it receives: each reply carries the request's seq; init (1001) answers retcode 0 with
 * its heartbeat settings, heartbeat (1002) the same settings, app state (1003) echoes the request
 * with retcode 0, tags (1004) and account (1005) are kept per app and echoed, feedback (1006) is
 * recorded. push(json) sends a 1006 push to the connected service.
 */
package standin;

import com.cocos.push.service.ConnectionManager;
import com.cocos.push.service.PushPackage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushServer {
    /** Every package received, in order. */
    public final List<PushPackage> received = Collections.synchronizedList(new ArrayList<PushPackage>());
    /** Tags and account per appid, as set and deleted by the apps. */
    public final Map<String, Set<String>> tags = Collections.synchronizedMap(new HashMap<String, Set<String>>());
    public final Map<String, String> accounts = Collections.synchronizedMap(new HashMap<String, String>());
    /** Heartbeat interval (seconds) that init and heartbeat replies give. */
    public volatile int heartbeatInterval = 60;
    private final ServerSocket serverSocket;
    private volatile DataOutputStream client;
    private int pushSeq = 1000;

    private PushServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public static PushServer start() throws IOException {
        final PushServer server = new PushServer(new ServerSocket(0, 10, InetAddress.getLoopbackAddress()));
        Thread t = new Thread(new Runnable() {
            public void run() {
                server.acceptLoop();
            }
        }, "PushServer");
        t.setDaemon(true);
        t.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        dropClient();
    }

    /** Closes the current connection, as a lost network would. */
    public synchronized void dropClient() throws IOException {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    public boolean isConnected() {
        return client != null;
    }

    /** Sends a 1006 push (its JSON body) to the connected service; false when none is. */
    public synchronized boolean push(String json) throws IOException {
        if (client == null) {
            return false;
        }
        PushPackage pkg = new PushPackage(1006, json);
        pkg.setSeq(++pushSeq);
        ConnectionManager.write(client, pkg);
        return true;
    }

    /** The packages received with this msgId. */
    public List<PushPackage> received(int msgId) {
        List<PushPackage> list = new ArrayList<PushPackage>();
        synchronized (received) {
            for (PushPackage p : received) {
                if (p.getMsgId() == msgId) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket s = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "PushServerClient");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            synchronized (this) {
                client = out;
            }
            while (true) {
                PushPackage request = ConnectionManager.read(in);
                received.add(request);
                String reply = answer(request);
                if (reply != null) {
                    PushPackage pkg = new PushPackage(request.getMsgId(), reply);
                    pkg.setSeq(request.getSeq());
                    synchronized (this) {
                        ConnectionManager.write(out, pkg);
                    }
                }
            }
        } catch (Exception e) {
            synchronized (this) {
                if (client == out) {
                    client = null;
                }
            }
            try {
                s.close();
            } catch (IOException e2) {
                // closed already
            }
        }
    }

    private String answer(PushPackage request) throws Exception {
        JSONObject body = request.getDataInfo() == null ? new JSONObject() : new JSONObject(request.getDataInfo());
        String appId = body.optString("appid");
        switch (request.getMsgId()) {
            case 1001:
            case 1002:
                body = new JSONObject().put("interval", heartbeatInterval).put("timeout", 10).put("retrys", 3);
                break;
            case 1004:
                Set<String> set = tags.get(appId);
                if (set == null) {
                    set = new LinkedHashSet<String>();
                    tags.put(appId, set);
                }
                JSONArray list = body.optJSONArray("tags");
                for (int i = 0; list != null && i < list.length(); i++) {
                    if ("del".equals(body.optString("cmd"))) {
                        set.remove(list.getString(i));
                    } else {
                        set.add(list.getString(i));
                    }
                }
                body.put("tags", new JSONArray(set));
                break;
            case 1005:
                if (body.has("alias")) {
                    accounts.put(appId, body.getString("alias"));
                } else {
                    accounts.remove(appId);
                }
                break;
            case 1006:
                return null;
            default:
                break;
        }
        return body.put("retcode", 0).toString();
    }
}

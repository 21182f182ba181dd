package com.solrovo.hexin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The replacement for the app's backend: one HTTP server on 127.0.0.1 that the JVM's http proxy
 * setting points every http URL of the app at. A request with an {@code action} parameter is an
 * API call, dispatched on action + type to the calls that each group (AccountCalls, ...) adds;
 * any other GET gets the uploaded file at that path or a plain placeholder PNG.
 */
public class Server {
    /** One API call; it may throw {@link Status} to end with a bare status. */
    public interface Call {
        JSONObject run(Req r) throws Exception;
    }

    public final Store store = new Store();
    private final Map<String, Call> calls = new HashMap<>();
    private final HttpServer http;

    public Server() throws IOException {
        AccountCalls.add(this);
        MineCalls.add(this);
        ShopCalls.add(this);
        MatchCalls.add(this);
        TeamCalls.add(this);
        ClubCalls.add(this);
        UserCalls.add(this);
        HotCalls.add(this);
        NoticeCalls.add(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server and points the JVM's http proxy setting at it. */
    public static Server start() throws IOException {
        return new Server().useAsProxy();
    }

    /** Points the JVM's http proxy setting (every http URL the app opens) at this server. */
    public Server useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void on(String action, String type, Call call) {
        calls.put(action + "/" + type, call);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, store);
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (!r.p("action").isEmpty()) {
                body = call(r).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Req.Upload f = store.file(ex.getRequestURI().getPath());
                body = f != null ? f.data : placeholder();
                type = f != null ? f.type : "image/png";
                ex.getResponseHeaders().set("Cache-Control", "no-cache");
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Throwable t) {
            t.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JSONObject call(Req r) {
        Call c = calls.get(r.p("action") + "/" + r.p("type"));
        if (c == null) {
            System.err.println("server: no call " + r.p("action") + "/" + r.p("type"));
            return Reply.status("error");
        }
        try {
            synchronized (store) {
                return c.run(r);
            }
        } catch (Status s) {
            return Reply.status(s.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.status("error");
        }
    }

    private static byte[] placeholder() throws IOException {
        try (InputStream in = Server.class.getResourceAsStream("placeholder.png")) {
            return Req.readAll(in);
        }
    }
}

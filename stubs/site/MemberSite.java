package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the member web site at MainActivity.HOST (not to be had): /savephoto.html stores the posted
 * photo in a folder, /savephone.html keeps the posted registration. The app reaches it as its HTTP proxy
 * (proxy()), so HOST stays as the app names it.
 */
public class MemberSite {
    public final File photos;
    public final List<Map<String, String>> phones = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public MemberSite(File photos) throws IOException {
        this.photos = photos;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/savephoto.html", exchange -> answer(exchange, savePhoto(exchange)));
        server.createContext("/savephone.html", exchange -> {
            phones.add(form(exchange));
            answer(exchange, json(1, "保存成功", ""));
        });
        server.start();
    }

    /** Points this JVM's HTTP at the site. */
    public void proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private String savePhoto(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String type = form.get("type"), uid = form.get("uid"), photo = form.get("photo");
        if (empty(type) || empty(uid) || empty(photo)) {
            return json(0, "缺少type、uid或photo", "");
        }
        String name = uid + "-" + type + "-" + System.currentTimeMillis() + ".jpg";
        Files.write(new File(photos, name).toPath(), Base64.getDecoder().decode(photo));
        return json(1, "上传成功", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/member/member-index.html");
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    private static String json(int state, String message, String url) {
        try {
            return new JSONObject().put("state", state).put("message", message).put("url", url).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

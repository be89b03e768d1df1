package site;

import com.sun.net.httpserver.*;

import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

/**
 * Stand-in for the member web site at MainActivity.HOST (not to be had): /savephoto.html stores the posted
 * photo, /savephone.html keeps the posted registration. The app reaches it as its HTTP proxy (proxy()).
 */
public class MemberSite {
    public final File photos;
    public final List<Map<String, String>> phones = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    public MemberSite(File photos) throws IOException {
        this.photos = photos;
        server.createContext("/savephoto.html", exchange -> answer(exchange, savePhoto(exchange, form(exchange))));
        server.createContext("/savephone.html", exchange -> {
            phones.add(form(exchange));
            answer(exchange, new JSONObject(Map.of("state", 1, "message", "保存成功")));
        });
        server.start();
    }

    public void proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject savePhoto(HttpExchange exchange, Map<String, String> form) throws IOException {
        String type = form.get("type"), uid = form.get("uid"), photo = form.get("photo");
        if (empty(type) || empty(uid) || empty(photo)) {
            return new JSONObject(Map.of("state", 0, "message", "缺少type、uid或photo"));
        }
        File file = new File(photos, uid + "-" + type + "-" + System.currentTimeMillis() + ".jpg");
        Files.write(file.toPath(), Base64.getDecoder().decode(photo));
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/member/member-index.html";
        return new JSONObject(Map.of("state", 1, "message", "上传成功", "url", url));
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

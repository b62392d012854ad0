/*
 * Keeps all state in memory, so a token is known only after a login in the same run, and any other
 * path, even an unknown one, answers status 0 without one. /file sends zero-filled bytes of the
 * requested size, or 1024 when none is given. Unknown paths with a valid token get a bare 404.
 * Form pairs with nothing before '=' are dropped.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on loopback
 * (JDK only) for the calls the app makes. POST form parameters, JSON answers
 * {"status":1|0,"info":"...","data":{...}}.
 * <ul>
 * <li>user/login: name; gives the user's token (the same name, the same token) and reserved game ids</li>
 * <li>game/order: token, game_id; reserves the game once (follow "1"), refuses again or an unknown token</li>
 * <li>user/bind_phone: token, phone</li>
 * <li>GET file?size=N: N bytes to download</li>
 * </ul>
 * Run: java stubs/server/AppServer.java [port] (default 8090, the app's base_url).
 */
public class AppServer {

    private final Map<String, Set<String>> orders = new ConcurrentHashMap<>();
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new AppServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/file")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            byte[] body = new byte[Integer.parseInt(query.getOrDefault("size", "1024"))];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String token = params.getOrDefault("token", "");
        String answer;
        if (path.equals("/user/login")) {
            String name = params.getOrDefault("name", "").trim();
            if (name.isEmpty()) {
                answer = json(0, "请输入用户名", "{}");
            } else {
                String userToken = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                Set<String> ids = orders.computeIfAbsent(userToken, k -> ConcurrentHashMap.newKeySet());
                StringBuilder list = new StringBuilder();
                for (String id : ids) {
                    list.append(list.length() == 0 ? "" : ",").append('"').append(id).append('"');
                }
                answer = json(1, "登录成功", "{\"token\":\"" + userToken + "\",\"expectIds\":[" + list + "]}");
            }
        } else if (!orders.containsKey(token)) {
            answer = json(0, "请先登录", "{}");
        } else if (path.equals("/game/order")) {
            String gameId = params.getOrDefault("game_id", "");
            if (orders.get(token).add(gameId)) {
                answer = json(1, "预约成功", "{\"follow\":\"1\"}");
            } else {
                answer = json(0, "您已预约过该游戏", "{\"follow\":\"1\"}");
            }
        } else if (path.equals("/user/bind_phone")) {
            String phone = params.getOrDefault("phone", "").trim();
            if (phone.isEmpty()) {
                answer = json(0, "请输入手机号", "{}");
            } else {
                phones.put(token, phone);
                answer = json(1, "绑定成功", "{}");
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(int status, String info, String data) {
        return "{\"status\":" + status + ",\"info\":\"" + info + "\",\"data\":" + data + "}";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}

/*
 * Stand-in for the app server (SimpleConstants.SIMPLE_URL, MELON_URL) and the chat server
 * (MELON_WS_URL, CayirClientWrapper.WS_URL), which can't be had here: one small program that keeps
 * accounts, tokens, profiles, favourites and feedback in memory. HTTP on -Dhttp_port (8081),
 * WebSocket on -Dws_port (8083).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class StandInServer extends WebSocketServer implements HttpHandler {
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    private final Map<String, String> simpleTokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> profiles = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    public final List<String> feedback = new CopyOnWriteArrayList<>();
    private final Map<WebSocket, String> users = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> rooms = new ConcurrentHashMap<>();

    public StandInServer(int wsPort) {
        super(new InetSocketAddress(wsPort));
    }

    public static StandInServer start(int httpPort, int wsPort) throws IOException {
        StandInServer server = new StandInServer(wsPort);
        HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/api/1/", server);
        http.start();
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("http_port", 8081), Integer.getInteger("ws_port", 8083));
    }

    /** Signs in: a first sign-in makes the account; a wrong password gives null. */
    public String userToken(String user, String password) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()
                || !password.equals(passwords.computeIfAbsent(user, u -> password))) {
            return null;
        }
        profiles.putIfAbsent(user, new String[] {"", ""});
        String token = UUID.randomUUID().toString();
        userTokens.put(token, user);
        return token;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] answer = answer(path.length > 4 ? path[4] : path[3], path.length > 5 ? path[5] : null, params)
                .toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private JsonObject answer(String call, String arg, Map<String, String> params) {
        JsonObject result = new JsonObject();
        String user = simpleTokens.get(params.getOrDefault("token", ""));
        String username = params.get("username");
        if (call.equals("get_user_token")) {
            String token = userToken(username, params.get("password"));
            if (token == null) return error("wrong username or password");
            result.addProperty("user_token", token);
        } else if (call.equals("melon_signin")) {
            if (username == null || !username.equals(userTokens.get(params.getOrDefault("user_token", "")))) {
                return error("invalid user token");
            }
            String token = UUID.randomUUID().toString();
            simpleTokens.put(token, username);
            result.addProperty("simple_token", token);
        } else if (call.equals("get_profile_info")) {
            String[] profile = arg == null ? null : profiles.get(arg);
            if (profile == null) return error("no such user");
            result.addProperty("username", arg);
            result.addProperty("bio", profile[0]);
            result.addProperty("description", profile[1]);
        } else if (user == null) {
            return error("not signed in");
        } else if (call.equals("profile_update")) {
            profiles.put(user, new String[] {params.getOrDefault("bio", ""), params.getOrDefault("description", "")});
        } else if (call.equals("feedback_add")) {
            String text = params.getOrDefault("text", "");
            if (text.isEmpty()) return error("empty feedback");
            feedback.add(user + ": " + text);
            System.out.println("feedback from " + user + ": " + text);
        } else if (call.equals("is_favorited") || call.equals("favorite_add") || call.equals("favorite_delete")) {
            if (username == null || !profiles.containsKey(username)) return error("no such user");
            Set<String> favorited = favorites.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet());
            if (call.equals("favorite_add")) favorited.add(username);
            if (call.equals("favorite_delete")) favorited.remove(username);
            result.addProperty("favorited", favorited.contains(username));
        } else {
            return error("unknown call");
        }
        result.addProperty("status", "ok");
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", "error");
        result.addProperty("message", message);
        return result;
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String[] parts = message.split("\\|", 3);
        if (parts[0].equals("melon_auth") && parts.length == 3) {
            String user = userTokens.get(parts[2]);
            if (user != null) users.put(conn, user);
        } else if (parts[0].equals("enter_room") && parts.length == 2) {
            rooms.put(conn, parts[1]);
        } else if (parts[0].equals("m") && users.containsKey(conn)) {
            String to = new JsonParser().parse(message.substring(2)).getAsJsonObject().get("t").getAsString();
            sendTo(users, to, message);
        } else if (rooms.containsKey(conn)) {
            sendTo(rooms, rooms.get(conn), message);
        }
    }

    private static void sendTo(Map<WebSocket, String> connections, String value, String message) {
        for (Map.Entry<WebSocket, String> entry : connections.entrySet()) {
            if (entry.getValue().equals(value)) entry.getKey().send(message);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        users.remove(conn);
        rooms.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}

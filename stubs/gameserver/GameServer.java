package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's server (not available here): a plain HTTP server on 127.0.0.1 that
 * answers the paths the SDK posts to as {"status", "message", "data"}, computed from what it is
 * sent. The X-LEYO-TOKEN header names the user after login. Configs and redeem codes come from
 * game-server-data.json beside it; users, orders, archives and used codes are kept in memory.
 * Prints one line per request and keeps them, as "path body", in requests.
 */
public class GameServer {
    private static final String CREATED = "created";
    private static final String VERIFIED = "verified";
    private static final String DELIVERED = "delivered";

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final JSONObject configs;
    private final JSONObject redeemCodes;
    private final Map<String, String> userIdsByUid = new HashMap<>();
    private final Map<String, String> usersByToken = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, String> archives = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();

    private GameServer() throws IOException, JSONException {
        try (InputStream in = GameServer.class.getResourceAsStream("/game-server-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            configs = data.getJSONObject("configs");
            redeemCodes = data.getJSONObject("redeem_codes");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on a free port.
     */
    public static GameServer start() throws IOException, JSONException {
        GameServer gameServer = new GameServer();
        gameServer.server.start();
        return gameServer;
    }

    /**
     * The address to give the SDK as its leyo.server setting.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("GameServer " + path + " " + body);
        requests.add(path + " " + body);
        String reply;
        try {
            String user = usersByToken.get(exchange.getRequestHeaders().getFirst("X-LEYO-TOKEN"));
            reply = answer(path, body.isEmpty() ? new JSONObject() : new JSONObject(body), user).toString();
        } catch (JSONException e) {
            reply = "{\"status\":400,\"message\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject request, String user) throws JSONException {
        if (path.equals("/api/v1.index/token")) {
            return token(request.optString("uid"));
        }
        if (path.equals("/api/v1.payment/failOrder") || path.startsWith("/api/v1.user/")) {
            return ok(new JSONObject());
        }
        if (path.equals("/api/v1.config/getConfigs")) {
            String tag = request.optString("tag");
            return configs.has(tag) ? ok(new JSONObject().put("param", configs.getString(tag))) : refuse(400, "unknown tag: " + tag);
        }
        if (path.equals("/api/v1.redeem/switch")) {
            return ok(new JSONObject().put("switch", redeemCodes.length() > 0 ? 1 : 0));
        }
        if (user == null) {
            return refuse(401, "not logged in");
        }
        return userAnswer(path, request, user);
    }

    private JSONObject userAnswer(String path, JSONObject request, String user) throws JSONException {
        switch (path) {
            case "/api/v1.payment/createOrder":
                String orderId = "order-" + (orders.size() + 1) + "-" + user;
                orders.put(orderId, new JSONObject().put("user", user).put("product_id", request.getString("product_id")).put("state", CREATED));
                return ok(new JSONObject().put("order_id", orderId));
            case "/api/v1.payment/verifyOrder":
                JSONObject order = orders.get(request.optString("order_id"));
                boolean valid = order != null && !request.optString("data_json").isEmpty() && !request.optString("sign").isEmpty();
                if (valid && order.getString("state").equals(CREATED)) {
                    order.put("state", VERIFIED);
                }
                return ok(new JSONObject().put("state", valid ? 1 : 0).put("order_id", request.optString("order_id")));
            case "/api/v1.payment/cost":
                if (!orders.containsKey(request.optString("order_id"))) {
                    return refuse(400, "unknown order");
                }
                orders.get(request.optString("order_id")).put("state", DELIVERED);
                return ok(new JSONObject());
            case "/api/v1.payment/queryOrder":
                JSONArray undelivered = new JSONArray();
                for (Map.Entry<String, JSONObject> entry : orders.entrySet()) {
                    if (entry.getValue().getString("user").equals(user) && entry.getValue().getString("state").equals(VERIFIED)) {
                        undelivered.put(new JSONObject().put("product_id", entry.getValue().getString("product_id")).put("order_id", entry.getKey()));
                    }
                }
                return ok(undelivered);
            case "/api/v1.archive/upload":
                archives.put(user, request.getString("data"));
                return ok(new JSONObject());
            case "/api/v1.archive/download":
                return archives.containsKey(user) ? ok(new JSONObject().put("data", archives.get(user))) : refuse(404, "no archive");
            case "/api/v1.archive/delete":
                return archives.remove(user) != null ? ok(new JSONObject()) : refuse(404, "no archive");
            case "/api/v1.redeem/use":
                String code = request.optString("code");
                if (!redeemCodes.has(code)) {
                    return refuse(400, "unknown code");
                }
                if (!usedCodes.add(user + "|" + code)) {
                    return refuse(400, "code already used");
                }
                return ok(new JSONObject().put("reward", redeemCodes.getString(code)));
            default:
                return refuse(404, "unknown path: " + path);
        }
    }

    private JSONObject token(String uid) throws JSONException {
        if (uid.isEmpty()) {
            return refuse(400, "uid is empty");
        }
        String userId = userIdsByUid.get(uid);
        if (userId == null) {
            userId = String.valueOf(100001 + userIdsByUid.size());
            userIdsByUid.put(uid, userId);
        }
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, userId);
        return ok(new JSONObject().put("token", token).put("userid", userId).put("is_ban", 0));
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", 200).put("message", "success").put("data", data);
    }

    private static JSONObject refuse(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }
}

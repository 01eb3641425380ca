/*
 * Stand-in for the game's servers (gateway, auth, logs and the kits' servers): one small HTTP
 * server on the loopback address, started in-process by the tests and the example, that keeps its
 * state in memory and computes each answer from the request. The SDK reaches it through the zone
 * setting: Configuration.setZone(GameServer.get().getUrl()). Its gateway answers the URL map that
 * SessionImpl.getUrl serves, every URL pointing back here.
 *
 * Each area adds its routes in its own file beside this one: a class with a static
 * register(GameServer server) that calls route(path, handler) for its paths and url(key, path)
 * for its entries of the URL map, listed with one line in registerRoutes() below. Answers are
 * JSON: ok(...) gives {"errorCode":0,...}, error(...) an error status with errorCode and
 * errorMessage; requireSignedIn(request) gives the request's signed-in player or answers 401.
 * Players, devices and games are shared here; an area keeps its own state in its routes class.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public class GameServer {
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static GameServer instance;

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Handler> routes = new TreeMap<String, Handler>(Collections.reverseOrder());
    private final Map<String, String> urlMap = new LinkedHashMap<String, String>();

    /** Players by ID, the player of each device (by game code and device key), games by code. */
    public final Map<String, Player> players = Collections.synchronizedMap(new HashMap<String, Player>());
    private final Map<String, String> devices = Collections.synchronizedMap(new HashMap<String, String>());
    public final Map<String, JSONObject> games = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    /** The platform logs received, in order. */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());

    private void registerRoutes() {
        SessionRoutes.register(this);
        ChannelRoutes.register(this);
        BillingRoutes.register(this);
        NoticeRoutes.register(this);
        CrashRoutes.register(this);
        PushRoutes.register(this);
        ReviewRoutes.register(this);
        TosRoutes.register(this);
        WebKitRoutes.register(this);
        ExitRoutes.register(this);
        GuideRoutes.register(this);
        CalendarRoutes.register(this);
        PromotionRoutes.register(this);
        SocialRoutes.register(this);
        TalkRoutes.register(this);
        ForumRoutes.register(this);
        VirtualAdRoutes.register(this);
        ChatRoutes.register(this);
    }

    /** The one server of this process, started on first use. */
    public static synchronized GameServer get() {
        if (instance == null)
            instance = new GameServer();
        return instance;
    }

    private GameServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        baseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        registerRoutes();
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "GameServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The gateway's entry URL: the zone setting. */
    public String getUrl() {
        return baseUrl;
    }

    /** Serves every request whose path starts with the given one (the longest match wins). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** An entry of the URL map; a value starting with "/" is a path on this server. */
    public void url(String key, String value) {
        urlMap.put(key, value.startsWith("/") ? baseUrl + value : value);
    }

    public JSONObject urlMap() {
        return new JSONObject(urlMap);
    }

    /** The player that the request's playerId and gameToken sign in, or null. */
    public Player signedIn(Request request) {
        Player player = players.get(request.param("playerId"));
        return player != null && player.gameToken.equals(request.param("gameToken")) ? player : null;
    }

    /** The player of the game whose channels list the channel user under the ID key, or null. */
    public Player linkedPlayer(String gameCode, String idKey, String channelId) {
        for (Player player : new ArrayList<Player>(players.values())) {
            if (player.gameCode.equals(gameCode) && channelId.equals(player.channels.optString(idKey, null)))
                return player;
        }
        return null;
    }

    /** The player that the game's device signs in as, or null. */
    public Player devicePlayer(String gameCode, String deviceKey) {
        return players.get(devices.get(gameCode + "/" + deviceKey));
    }

    /** Signs the device in as the player, with a new game token; answers the sign-in's JSON. */
    public JSONObject signIn(Player player, String deviceKey) throws Exception {
        devices.put(player.gameCode + "/" + deviceKey, player.playerId);
        player.gameToken = UUID.randomUUID().toString();
        return player.toJSON();
    }

    /** The player that the request signs in; without one the request is answered 401 (errorCode 1001). */
    public Player requireSignedIn(Request request) throws Exception {
        Player player = signedIn(request);
        if (player == null)
            throw new Refusal(error(401, 1001, "Invalid game token"));
        return player;
    }

    /** Thrown by a handler to answer its request with the response at once. */
    public static class Refusal extends Exception {
        final Response response;

        Refusal(Response response) {
            this.response = response;
        }
    }

    /** Answers the exchange with its route's response; the billing routes' HTTPS front serves through it too. */
    void dispatch(HttpExchange exchange) {
        Response response;
        try {
            Request request = new Request(exchange);
            Handler handler = null;
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                if (request.path.startsWith(route.getKey())) {
                    handler = route.getValue();
                    break;
                }
            }
            response = handler == null ? error(404, 404, "No route : " + request.path) : handler.handle(request);
        } catch (Refusal refusal) {
            response = refusal.response;
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e));
        }
        try {
            byte[] body = response.bytes;
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    public static Response ok(JSONObject json) throws Exception {
        return new Response(200, "application/json", json.put("errorCode", 0).toString());
    }

    public static Response error(int status, int errorCode, String errorMessage) throws Exception {
        return new Response(status, "application/json", new JSONObject().put("errorCode", errorCode).put("errorMessage", errorMessage).toString());
    }

    /** An HTML page with the title and body. */
    public static Response page(String title, String body) {
        return new Response(200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    /** The text with its &amp; and &lt; escaped for HTML. */
    public static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;");
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] bytes;

        /** A text answer, sent as UTF-8. */
        public Response(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public Response(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A request: its method, path, headers, query and form parameters, body and caller's address. */
    public static class Request {
        public final String method;
        public final com.sun.net.httpserver.Headers headers;
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final String body;
        public final String remoteAddress;

        Request(HttpExchange exchange) throws Exception {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
            body = bytes.toString("UTF-8");
            decode(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
                decode(body);
        }

        private void decode(String query) throws Exception {
            if (query == null || query.isEmpty())
                return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String key) {
            return params.get(key);
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body);
        }
    }

    /** A player of a game, with the keys and channel links the server gave it. */
    public static class Player {
        public final String playerId;
        public final String gameCode;
        public String gameToken;
        public String region;
        public String joinedCountryCode;
        public final JSONObject ciphers = new JSONObject();
        /** Channel ID key (for example "naverKey") to the channel's user ID. */
        public final JSONObject channels = new JSONObject();

        public Player(String playerId, String gameCode) {
            this.playerId = playerId;
            this.gameCode = gameCode;
        }

        /** The answer that signs a device in as this player. */
        public JSONObject toJSON() throws Exception {
            return new JSONObject().put("playerId", playerId).put("gameToken", gameToken).put("region", region)
                    .put("joinedCountryCode", joinedCountryCode).put("ciphers", ciphers).put("channels", channels);
        }
    }
}

/*
 * The game server stand-in's push routes (URL map key pushUrl): a push sent to players (kept in
 * each receiving player's inbox unless the receiver turned game pushes off), the player's allow
 * settings (notice, game, night; NONE leaves one as it is) and per-world ones, and the device's
 * registration with its messaging token. The registration may carry the allow flag that the terms
 * dialog saved: its last three digits are notice, game and night, 1 for ON and 0 for OFF.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushRoutes {
    private static final String[] KEYS = {"notice", "game", "nightNotice"};

    /** By player ID: the pushes received, the allow settings, the per-world ones, the registered device. */
    public static final Map<String, List<JSONObject>> inboxes = Collections.synchronizedMap(new HashMap<String, List<JSONObject>>());
    public static final Map<String, JSONObject> allows = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    public static final Map<String, Map<String, JSONObject>> worlds = Collections.synchronizedMap(new HashMap<String, Map<String, JSONObject>>());
    public static final Map<String, JSONObject> registrations = Collections.synchronizedMap(new HashMap<String, JSONObject>());

    static void register(final GameServer server) {
        server.url("pushUrl", "/push");
        server.route("/push/send", request -> {
            GameServer.Player player = server.requireSignedIn(request);
            JSONArray playerIds = new JSONArray(request.param("playerIds"));
            int sent = 0;
            for (int i = 0; i < playerIds.length(); i++) {
                GameServer.Player receiver = server.players.get(playerIds.getString(i));
                if (receiver == null || !receiver.gameCode.equals(player.gameCode) || "OFF".equals(allow(receiver.playerId).getString("game")))
                    continue;
                String extras = request.param("extras");
                inbox(receiver.playerId).add(new JSONObject().put("from", player.playerId).put("message", request.param("message"))
                        .put("extras", extras == null ? new JSONObject() : new JSONObject(extras)));
                sent++;
            }
            return GameServer.ok(new JSONObject().put("sentCount", sent));
        });
        server.route("/push/allow", request -> {
            GameServer.Player player = server.requireSignedIn(request);
            JSONObject allow = allow(player.playerId);
            if ("POST".equals(request.method))
                update(allow, request.params);
            return GameServer.ok(new JSONObject(allow.toString()));
        });
        server.route("/push/worlds", request -> {
            GameServer.Player player = server.requireSignedIn(request);
            Map<String, JSONObject> playerWorlds = worlds.get(player.playerId);
            if (playerWorlds == null)
                worlds.put(player.playerId, playerWorlds = new LinkedHashMap<String, JSONObject>());
            if ("POST".equals(request.method)) {
                JSONArray list = new JSONArray(request.param("worlds"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject world = list.getJSONObject(i);
                    JSONObject current = playerWorlds.get(world.getString("worldId"));
                    if (current == null)
                        playerWorlds.put(world.getString("worldId"), current = none().put("worldId", world.getString("worldId")));
                    Map<String, String> values = new HashMap<String, String>();
                    for (String key : KEYS)
                        values.put(key, world.optString(key));
                    update(current, values);
                }
            }
            return GameServer.ok(new JSONObject().put("worlds", new JSONArray(playerWorlds.values())));
        });
        server.route("/push/register", request -> {
            GameServer.Player player = server.requireSignedIn(request);
            registrations.put(player.playerId, new JSONObject().put("deviceKey", request.param("deviceKey")).put("pushToken", request.param("pushToken")));
            String flag = request.param("allowFlag");
            if (flag != null && flag.length() >= KEYS.length) {
                Map<String, String> values = new HashMap<String, String>();
                for (int i = 0; i < KEYS.length; i++)
                    values.put(KEYS[i], flag.charAt(flag.length() - KEYS.length + i) == '1' ? "ON" : "OFF");
                update(allow(player.playerId), values);
            }
            return GameServer.ok(new JSONObject());
        });
    }

    private static JSONObject none() throws Exception {
        return new JSONObject().put("notice", "NONE").put("game", "NONE").put("nightNotice", "NONE");
    }

    private static synchronized JSONObject allow(String playerId) throws Exception {
        JSONObject allow = allows.get(playerId);
        if (allow == null)
            allows.put(playerId, allow = none());
        return allow;
    }

    private static synchronized List<JSONObject> inbox(String playerId) {
        List<JSONObject> inbox = inboxes.get(playerId);
        if (inbox == null)
            inboxes.put(playerId, inbox = Collections.synchronizedList(new ArrayList<JSONObject>()));
        return inbox;
    }

    /** Takes each ON or OFF value of the keys; NONE or none leaves the setting. */
    private static void update(JSONObject settings, Map<String, String> values) throws Exception {
        for (String key : KEYS) {
            String value = values.get(key);
            if ("ON".equals(value) || "OFF".equals(value))
                settings.put(key, value);
        }
    }
}

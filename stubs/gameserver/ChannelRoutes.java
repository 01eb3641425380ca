/*
 * The game server stand-in's channel routes (auth server, form posts): which player a channel user
 * is linked to; linking a channel user to a player (moving it from another), which needs the
 * player's device and the channel's access token; loading the linked player, or a new player with
 * the channel user, on a device; unlinking; and the players linked to a list of channel users.
 */
package gameserver;

import net.zalvovan.Channel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

public class ChannelRoutes {
    private final GameServer server;

    static void register(GameServer server) {
        ChannelRoutes routes = new ChannelRoutes(server);
        server.url("gateWayUrl", "/auth");
        // The Naver API's address; the Naver login stand-in answers it in-process.
        server.url("naverProfileUrl", "https://naver.example/profile");
        server.route("/auth/channels/", routes::channel);
        server.route("/auth/players/", routes::link);
    }

    private ChannelRoutes(GameServer server) {
        this.server = server;
    }

    /** The key under which players list a channel's user ID, by channel code, or null. */
    private static String idKey(String channelCode) {
        for (Channel channel : Channel.values()) {
            if (channel.getChannelCode().equals(channelCode))
                return channel.getIdKey();
        }
        return null;
    }

    /** The player of the game that has the channel user under idKey, or null (also for SocialRoutes). */
    static GameServer.Player linkedPlayer(GameServer server, String gameCode, String idKey, String channelId) {
        for (GameServer.Player player : new ArrayList<GameServer.Player>(server.players.values())) {
            if (player.gameCode.equals(gameCode) && channelId.equals(player.channels.optString(idKey, null)))
                return player;
        }
        return null;
    }

    private void link(GameServer.Player player, String idKey, String channelId) throws Exception {
        GameServer.Player linked = linkedPlayer(server, player.gameCode, idKey, channelId);
        if (linked != null)
            linked.channels.remove(idKey);
        player.channels.put(idKey, channelId);
    }

    /** /auth/channels/{code}/{id}/player|load|create|disconnect and /auth/channels/{code}/profiles. */
    private synchronized GameServer.Response channel(GameServer.Request request) throws Exception {
        String[] parts = request.path.substring("/auth/channels/".length()).split("/");
        String gameCode = request.param("gameCode");
        String idKey = idKey(parts[0]);
        if (idKey == null || gameCode == null || parts.length < 2)
            return GameServer.error(404, 4001, "Unknown channel or game : " + request.path);
        if (parts.length == 2 && parts[1].equals("profiles"))
            return profiles(request, idKey);
        GameServer.Player linked = linkedPlayer(server, gameCode, idKey, parts[1]);
        String deviceKey = request.param("deviceKey");
        String action = parts.length == 3 ? parts[2] : "";
        if (action.equals("player"))
            return GameServer.ok(new JSONObject().put("playerId", linked == null ? "" : linked.playerId).put("region", linked == null ? "" : linked.region));
        if (action.equals("disconnect")) {
            GameServer.Player player = server.signedIn(request);
            if (player == null)
                return GameServer.error(401, 1001, "Invalid game token");
            if (player != linked)
                return GameServer.error(404, 4002, "The channel user is not linked to " + player.playerId);
            player.channels.remove(idKey);
            return GameServer.ok(new JSONObject());
        }
        if (deviceKey == null || deviceKey.isEmpty() || !(action.equals("load") || action.equals("create")))
            return GameServer.error(400, 1000, "Unknown request or no deviceKey : " + request.path);
        if (action.equals("load") && linked == null)
            return GameServer.error(404, 4002, "No player has the channel user " + parts[1]);
        GameServer.Player player = linked;
        if (action.equals("create")) {
            player = SessionRoutes.newPlayer(server, gameCode, deviceKey, SessionRoutes.country(request));
            link(player, idKey, parts[1]);
        }
        server.devices.put(gameCode + "/" + deviceKey, player.playerId);
        player.gameToken = UUID.randomUUID().toString();
        return GameServer.ok(player.toJSON());
    }

    /** /auth/players/{playerId}/channels/{code}: links channelId to the player of this device. */
    private synchronized GameServer.Response link(GameServer.Request request) throws Exception {
        String[] parts = request.path.substring("/auth/players/".length()).split("/");
        GameServer.Player player = server.players.get(parts[0]);
        String idKey = parts.length == 3 ? idKey(parts[2]) : null;
        String channelId = request.param("channelId");
        if (player == null || idKey == null || !player.gameCode.equals(request.param("gameCode")))
            return GameServer.error(404, 4001, "Unknown player, channel or game : " + request.path);
        if (!player.playerId.equals(server.devices.get(player.gameCode + "/" + request.param("deviceKey"))))
            return GameServer.error(401, 1001, "The device is not signed in as " + player.playerId);
        String token = request.param("channelAccessToken");
        if (token == null || token.isEmpty() || channelId == null || channelId.isEmpty())
            return GameServer.error(401, 4003, "No channelAccessToken or channelId");
        link(player, idKey, channelId);
        return GameServer.ok(new JSONObject().put("resultCode", 200).put("resultMessage", "OK"));
    }

    private GameServer.Response profiles(GameServer.Request request, String idKey) throws Exception {
        GameServer.Player player = server.signedIn(request);
        if (player == null)
            return GameServer.error(401, 1001, "Invalid game token");
        JSONArray ids = new JSONArray(request.param("profiles"));
        JSONArray players = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            GameServer.Player linked = linkedPlayer(server, player.gameCode, idKey, ids.optString(i));
            if (linked != null)
                players.put(new JSONObject().put("playerId", linked.playerId).put(idKey, ids.optString(i)));
        }
        return GameServer.ok(new JSONObject().put("resultCode", 200).put("resultData", new JSONObject().put("players", players)));
    }
}

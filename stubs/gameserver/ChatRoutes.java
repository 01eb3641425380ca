/*
 * The game server stand-in's real-time chat, beside TalkRoutes on the talk server (form posts from
 * signed-in players): talk sessions (a player connects with its talk profile and disconnects) and,
 * for connected players, each game's channels: joined (the game's first channel when no ID is
 * given; a new ID makes the channel), left and listed; a message sent to a channel goes to every
 * member, the sender too, and each answer to a player carries the channel messages that came for
 * it since.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatRoutes {
    private final GameServer server;
    /** The connected players' talk profiles by player ID. */
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    /** Channels by "gameCode/id", in the order made, to their members. */
    private final Map<String, List<String>> channels = new LinkedHashMap<String, List<String>>();
    private final Map<String, JSONArray> messages = new HashMap<String, JSONArray>();
    private long lastTimestamp;

    static void register(GameServer server) {
        ChatRoutes routes = new ChatRoutes(server);
        server.route("/talk/session/", routes::session);
        server.route("/talk/channel/", routes::channel);
    }

    private ChatRoutes(GameServer server) {
        this.server = server;
    }

    private synchronized GameServer.Response session(GameServer.Request request) throws Exception {
        GameServer.Player player = server.requireSignedIn(request);
        if (request.path.endsWith("/connect"))
            sessions.put(player.playerId, new JSONObject(request.param("profile")));
        else if (sessions.remove(player.playerId) == null)
            return GameServer.error(403, 5002, "Talk session not connected");
        return GameServer.ok(new JSONObject());
    }

    private static JSONObject room(String key, List<String> members) throws Exception {
        return new JSONObject().put("id", key.substring(key.indexOf('/') + 1)).put("members", new JSONArray(members));
    }

    private synchronized GameServer.Response channel(GameServer.Request request) throws Exception {
        GameServer.Player player = server.requireSignedIn(request);
        String me = player.playerId;
        if (!sessions.containsKey(me))
            return GameServer.error(403, 5002, "Talk session not connected");
        String action = request.path.substring("/talk/channel/".length());
        String key = player.gameCode + "/" + request.param("roomId");
        if (action.equals("join") && "".equals(request.param("roomId"))) {
            key = player.gameCode + "/1";
            for (String channel : channels.keySet()) {
                if (channel.startsWith(player.gameCode + "/")) {
                    key = channel;
                    break;
                }
            }
        }
        List<String> members = channels.get(key);
        JSONObject answer = new JSONObject();
        if (action.equals("rooms")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, List<String>> channel : channels.entrySet()) {
                if (channel.getValue().contains(me))
                    list.put(room(channel.getKey(), channel.getValue()));
            }
            answer.put("rooms", list);
        } else if (action.equals("join")) {
            if (members == null)
                channels.put(key, members = new ArrayList<String>());
            if (!members.contains(me))
                members.add(me);
            answer.put("room", room(key, members));
        } else if (members == null || !members.contains(me)) {
            return GameServer.error(403, 5001, "Not a member of the channel " + request.param("roomId"));
        } else if (action.equals("leave")) {
            members.remove(me);
        } else if (action.equals("send")) {
            lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
            JSONObject message = new JSONObject().put("roomId", request.param("roomId")).put("senderId", me)
                    .put("profile", sessions.get(me)).put("message", request.param("message")).put("timestamp", lastTimestamp);
            for (String member : members) {
                if (!messages.containsKey(member))
                    messages.put(member, new JSONArray());
                messages.get(member).put(message);
            }
            answer.put("message", message);
        } else {
            return GameServer.error(404, 404, "No route : " + request.path);
        }
        JSONArray mine = messages.remove(me);
        return GameServer.ok(answer.put("channelMessages", mine == null ? new JSONArray() : mine));
    }
}

/*
 * The game server stand-in's real-time chat, beside TalkRoutes on the talk server (form posts from
 * signed-in players): talk sessions (a player connects with its talk profile and disconnects) and,
 * for connected players, each game's channels: joined (the game's first channel when no ID is
 * given; a new ID makes the channel), left and listed; a message sent to a channel goes to every
 * member, the sender too, and each answer to a player carries the channel messages that came for
 * it since.
 */
package gameserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ChatRoutes {
    private final GameServer server;
    /** The connected players' talk profiles by player ID. */
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    /** Channels by "gameCode/id", in the order made; what waits for a player is its channel messages. */
    private final TalkRoutes.Rooms channels = new TalkRoutes.Rooms();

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
        TalkRoutes.Room channel = channels.get(key);
        JSONObject answer = new JSONObject();
        if (action.equals("rooms")) {
            answer.put("rooms", channels.joined(me, 0));
        } else if (action.equals("join")) {
            if (channel == null)
                channels.put(key, channel = new TalkRoutes.Room(key.substring(key.indexOf('/') + 1), null, player.gameCode));
            channel.join(me);
            answer.put("room", channel.toJSON());
        } else if (channel == null || !channel.members.contains(me)) {
            return GameServer.error(403, 5001, "Not a member of the channel " + request.param("roomId"));
        } else if (action.equals("leave")) {
            channel.members.remove(me);
        } else if (action.equals("send")) {
            JSONObject message = channels.message(request.param("roomId"), me, request.param("message")).put("profile", sessions.get(me));
            for (String member : channel.members)
                channels.tell(member, message);
            answer.put("message", message);
        } else {
            return GameServer.error(404, 404, "No route : " + request.path);
        }
        return GameServer.ok(answer.put("channelMessages", channels.take(me)));
    }
}

/*
 * The game server stand-in's talk routes (the chat server, form posts from signed-in players):
 * rooms of a game's players (made on a join without a room ID), members added, leaving, room
 * details, messages and their history from a time on, invitations and their responses. What
 * happens to a player's rooms reaches the other members as events (message, joined, leaved,
 * invite, respond, and the operators' notices posted with notice()); each answer to a player
 * carries the events that came for it since.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TalkRoutes {
    private static TalkRoutes instance;

    private final GameServer server;
    private final Rooms rooms = new Rooms();
    /** Open invitations: "roomId/invitee" to the inviter. */
    private final Map<String, String> invitations = new HashMap<String, String>();

    /** A room of players: the talk rooms here, and ChatRoutes's channels (with no name). */
    static class Room {
        final String id;
        final String name;
        final String gameCode;
        final List<String> members = new ArrayList<String>();
        final List<JSONObject> messages = new ArrayList<JSONObject>();

        Room(String id, String name, String gameCode) {
            this.id = id;
            this.name = name;
            this.gameCode = gameCode;
        }

        /** Adds the player; false when it was a member already. */
        boolean join(String playerId) {
            if (members.contains(playerId))
                return false;
            members.add(playerId);
            return true;
        }

        JSONObject toJSON() throws Exception {
            return new JSONObject().put("id", id).put("name", name).put("members", new JSONArray(members));
        }
    }

    /**
     * Rooms by key, in the order made, with what waits for each player until its next answer and
     * the messages' rising timestamps: the talk rooms (the waiting events) and ChatRoutes's channels
     * (the waiting channel messages).
     */
    static class Rooms extends LinkedHashMap<String, Room> {
        private final Map<String, JSONArray> waiting = new HashMap<String, JSONArray>();
        private long lastTimestamp;

        JSONObject message(String roomId, String senderId, String text) throws Exception {
            lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
            return new JSONObject().put("roomId", roomId).put("senderId", senderId).put("message", text).put("timestamp", lastTimestamp);
        }

        /** Keeps the item for the player's next answer. */
        void tell(String playerId, JSONObject item) {
            if (!waiting.containsKey(playerId))
                waiting.put(playerId, new JSONArray());
            waiting.get(playerId).put(item);
        }

        /** The items kept for the player, handed over once. */
        JSONArray take(String playerId) {
            JSONArray items = waiting.remove(playerId);
            return items == null ? new JSONArray() : items;
        }

        /** The rooms that the player is in, at most max of them if max is above 0. */
        JSONArray joined(String playerId, int max) throws Exception {
            JSONArray list = new JSONArray();
            for (Room room : values()) {
                if (room.members.contains(playerId) && (max <= 0 || list.length() < max))
                    list.put(room.toJSON());
            }
            return list;
        }
    }

    static void register(GameServer server) {
        instance = new TalkRoutes(server);
        server.url("talkUrl", "/talk");
        server.route("/talk/", instance::talk);
    }

    private TalkRoutes(GameServer server) {
        this.server = server;
    }

    /** An operators' notice to every player of the game. */
    public static synchronized void notice(String gameCode, String text) throws Exception {
        for (GameServer.Player player : new ArrayList<GameServer.Player>(instance.server.players.values())) {
            if (player.gameCode.equals(gameCode))
                instance.event(player.playerId, "notice", instance.rooms.message(null, null, text), null);
        }
    }

    private void event(String playerId, String type, JSONObject message, Boolean accept) throws Exception {
        rooms.tell(playerId, new JSONObject().put("type", type).put("message", message).putOpt("accept", accept));
    }

    /** The event to every member of the room but one. */
    private void tellOthers(Room room, String playerId, String type, JSONObject message) throws Exception {
        for (String member : room.members) {
            if (!member.equals(playerId))
                event(member, type, message, null);
        }
    }

    private void join(Room room, String playerId) throws Exception {
        if (room.join(playerId))
            tellOthers(room, playerId, "joined", rooms.message(room.id, playerId, ""));
    }

    private synchronized GameServer.Response talk(GameServer.Request request) throws Exception {
        GameServer.Player player = server.requireSignedIn(request);
        String me = player.playerId;
        String action = request.path.substring("/talk/".length());
        Room room = rooms.get(request.param("roomId"));
        JSONObject answer = new JSONObject();
        // A join makes the room when no ID is given; adding others needs the player in the room.
        boolean mayJoin = room == null ? "".equals(request.param("roomId")) : room.members.contains(me) || request.param("members") == null;
        if (action.equals("rooms")) {
            answer.put("rooms", rooms.joined(me, Integer.parseInt(request.param("maxCount"))));
        } else if (action.equals("join") && mayJoin) {
            if (room == null) {
                room = new Room("R" + (rooms.size() + 1), request.param("name"), player.gameCode);
                rooms.put(room.id, room);
            }
            join(room, me);
            JSONArray members = new JSONArray(request.params.containsKey("members") ? request.param("members") : "[]");
            for (int i = 0; i < members.length(); i++) {
                GameServer.Player member = server.players.get(members.getString(i));
                if (member != null && member.gameCode.equals(player.gameCode))
                    join(room, member.playerId);
            }
            answer.put("room", room.toJSON());
        } else if (action.equals("respond") && room != null && invitations.containsKey(room.id + "/" + me)) {
            boolean accept = Boolean.parseBoolean(request.param("accept"));
            String inviter = invitations.remove(room.id + "/" + me);
            if (accept)
                join(room, me);
            event(inviter, "respond", rooms.message(room.id, me, request.param("message")), accept);
        } else if (room == null || !room.members.contains(me)) {
            return GameServer.error(403, 5001, "Not a member of the room " + request.param("roomId"));
        } else if (action.equals("leave")) {
            room.members.remove(me);
            tellOthers(room, me, "leaved", rooms.message(room.id, me, ""));
        } else if (action.equals("room")) {
            answer.put("room", room.toJSON());
        } else if (action.equals("send")) {
            JSONObject message = rooms.message(room.id, me, request.param("message"));
            room.messages.add(message);
            tellOthers(room, me, "message", message);
            answer.put("message", message);
        } else if (action.equals("messages")) {
            JSONArray list = new JSONArray();
            long from = Long.parseLong(request.param("fromTs"));
            int count = Integer.parseInt(request.param("count"));
            for (JSONObject message : room.messages) {
                if (message.getLong("timestamp") >= from && (count <= 0 || list.length() < count))
                    list.put(message);
            }
            answer.put("messages", list);
        } else if (action.equals("invite")) {
            JSONArray ids = new JSONArray(request.param("ids"));
            JSONArray invalid = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                GameServer.Player invitee = server.players.get(ids.getString(i));
                if (invitee == null || !invitee.gameCode.equals(room.gameCode)) {
                    invalid.put(ids.getString(i));
                    continue;
                }
                invitations.put(room.id + "/" + invitee.playerId, me);
                event(invitee.playerId, "invite", rooms.message(room.id, me, request.param("message")), null);
            }
            answer.put("invalidIds", invalid);
        } else {
            return GameServer.error(404, 404, "No route : " + request.path);
        }
        return GameServer.ok(answer.put("events", rooms.take(me)));
    }
}

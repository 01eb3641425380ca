package com.zalvovan;

import com.zalvovan.core.SessionImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Talk: chat rooms of the game's players on the talk server (the URL map's talkUrl, form posts
 * as the signed-in player): joining (a room without an ID is made), adding members, leaving, room
 * details, messages and their history, and invitations (Talk.Invite). Every answer of the server
 * also carries the events that came for the player since (other members' messages, joins and
 * leaves, notices, invitations and their responses); they reach the listeners set here. Without
 * a sign-in each call answers 196609.
 */
public class Talk {
    private static final String TAG = Talk.class.getSimpleName();

    private static TalkListener talkListener;

    public interface TalkListener {
        void onJoined(Result result, TalkRoom talkRoom);

        void onLeaved(Result result);

        void onSent(Result result, TalkMessage message);

        void onResponseTalkMessages(Result result, List<TalkMessage> messages);

        void onResponseJoinedTalkRooms(Result result, List<TalkRoom> talkRooms);

        void onResponseTalkRoomDetails(Result result, TalkRoom talkRoom);

        void onReceivedTalkMessage(TalkMessage message);

        void onReceivedNoticeMessage(NoticeMessage message);

        void onReceivedJoined(TalkMessage message);

        void onReceivedLeaved(TalkMessage message);
    }

    /** A room: {"id", "name", "members": [player IDs]}. */
    public static class TalkRoom {
        private final JSONObject json;

        public TalkRoom(JSONObject json) {
            this.json = json;
        }

        public String getId() {
            return json.optString("id");
        }

        public JSONObject toJSONObject() {
            return json;
        }
    }

    /** A message: {"roomId", "senderId", "message", "timestamp"}. */
    public static class TalkMessage {
        private final JSONObject json;

        public TalkMessage(JSONObject json) {
            this.json = json;
        }

        public JSONObject toJSONObject() {
            return json;
        }
    }

    /** A notice of the game's operators, a message of no room: {"message", "timestamp"}. */
    public static class NoticeMessage extends TalkMessage {
        public NoticeMessage(JSONObject json) {
            super(json);
        }
    }

    public static void setTalkListener(TalkListener listener) {
        Log.APICalled("void Talk.setTalkListener(TalkListener listener)", null);
        talkListener = listener;
    }

    /** An answer of the talk server (also for TalkSession and ChannelTalk). */
    interface Answer {
        void onAnswer(Result result, JSONObject json);
    }

    /** Posts the action as the signed-in player, then hands the events of the answer on. */
    static void post(String action, Map<String, String> params, final Answer answer) {
        SessionImpl session = SessionImpl.getInstance();
        session.postAsPlayer(session.getUrl("talkUrl") + "/" + action, params, new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                answer.onAnswer(result, json);
                deliver(json.optJSONArray("events"));
            }
        });
    }

    private static void deliver(JSONArray events) {
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            String type = event.optString("type");
            TalkMessage message = new TalkMessage(event.optJSONObject("message"));
            Log.d(TAG, "event : " + event);
            if (type.equals("invite") || type.equals("respond")) {
                if (Invite.inviteListener == null)
                    continue;
                if (type.equals("invite"))
                    Invite.inviteListener.onReceivedInvite(message);
                else
                    Invite.inviteListener.onReceivedRespond(event.optBoolean("accept"), message);
            } else if (talkListener != null) {
                if (type.equals("notice"))
                    talkListener.onReceivedNoticeMessage(new NoticeMessage(event.optJSONObject("message")));
                else if (type.equals("joined"))
                    talkListener.onReceivedJoined(message);
                else if (type.equals("leaved"))
                    talkListener.onReceivedLeaved(message);
                else
                    talkListener.onReceivedTalkMessage(message);
            }
        }
    }

    private static Map<String, String> params(TalkRoom room) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", room.getId());
        params.put("name", room.toJSONObject().optString("name"));
        return params;
    }

    /** The form of a message to send (also ChannelTalk's): its room and text. */
    static Map<String, String> params(TalkMessage message) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", message.toJSONObject().optString("roomId"));
        params.put("message", message.toJSONObject().optString("message"));
        return params;
    }

    private static Result noRoom() {
        return new Result(196610, "TalkRoom is null");
    }

    private static List<TalkRoom> rooms(JSONArray array) {
        List<TalkRoom> rooms = new ArrayList<TalkRoom>();
        for (int i = 0; array != null && i < array.length(); i++)
            rooms.add(new TalkRoom(array.optJSONObject(i)));
        return rooms;
    }

    public static void requestJoinedTalkRooms() {
        requestJoinedTalkRooms(0);
    }

    /** The rooms that the player is in (at most maxCount of them, if above 0). */
    public static void requestJoinedTalkRooms(int maxCount) {
        Log.APICalled("void Talk.requestJoinedTalkRooms(int maxCount)", String.valueOf(maxCount));
        Map<String, String> params = new HashMap<String, String>();
        params.put("maxCount", String.valueOf(maxCount));
        post("rooms", params, new Answer() {
            @Override
            public void onAnswer(Result result, JSONObject json) {
                if (talkListener != null)
                    talkListener.onResponseJoinedTalkRooms(result, rooms(json.optJSONArray("rooms")));
            }
        });
    }

    public static void join(TalkRoom talkRoom) {
        joinMember(null, talkRoom);
    }

    /** Joins the room (a room without an ID is made), with the given players if any. */
    public static void joinMember(List<String> idList, TalkRoom talkRoom) {
        Log.APICalled("void Talk.joinMember(List<String> idList, TalkRoom talkRoom)", "idList : " + idList);
        if (talkRoom == null) {
            if (talkListener != null)
                talkListener.onJoined(noRoom(), null);
            return;
        }
        Map<String, String> params = params(talkRoom);
        if (idList != null)
            params.put("members", new JSONArray(idList).toString());
        post("join", params, new Answer() {
            @Override
            public void onAnswer(Result result, JSONObject json) {
                if (talkListener != null)
                    talkListener.onJoined(result, result.isSuccess() ? new TalkRoom(json.optJSONObject("room")) : null);
            }
        });
    }

    public static void leave(TalkRoom talkRoom) {
        Log.APICalled("void Talk.leave(TalkRoom talkRoom)", null);
        if (talkRoom == null) {
            if (talkListener != null)
                talkListener.onLeaved(noRoom());
            return;
        }
        post("leave", params(talkRoom), new Answer() {
            @Override
            public void onAnswer(Result result, JSONObject json) {
                if (talkListener != null)
                    talkListener.onLeaved(result);
            }
        });
    }

    public static void requestTalkRoomDetails(TalkRoom talkRoom) {
        Log.APICalled("void Talk.requestTalkRoomDetails(TalkRoom talkRoom)", null);
        if (talkRoom == null) {
            if (talkListener != null)
                talkListener.onResponseTalkRoomDetails(noRoom(), null);
            return;
        }
        post("room", params(talkRoom), new Answer() {
            @Override
            public void onAnswer(Result result, JSONObject json) {
                if (talkListener != null)
                    talkListener.onResponseTalkRoomDetails(result, result.isSuccess() ? new TalkRoom(json.optJSONObject("room")) : null);
            }
        });
    }

    /** Sends the message ({"roomId", "message"}) to the members of its room. */
    public static void sendMessage(TalkMessage message) {
        Log.APICalled("void Talk.sendMessage(TalkMessage message)", null);
        if (message == null) {
            if (talkListener != null)
                talkListener.onSent(new Result(196610, "TalkMessage is null"), null);
            return;
        }
        post("send", params(message), new Answer() {
            @Override
            public void onAnswer(Result result, JSONObject json) {
                if (talkListener != null)
                    talkListener.onSent(result, result.isSuccess() ? new TalkMessage(json.optJSONObject("message")) : null);
            }
        });
    }

    /** The room's messages from the time fromTs on (milliseconds), at most childCount of them. */
    public static void requestTalkMessages(TalkRoom talkRoom, long fromTs, int childCount) {
        Log.APICalled("void Talk.requestTalkMessages(TalkRoom talkRoom, long fromTs, int childCount)", fromTs + ", " + childCount);
        if (talkRoom == null) {
            if (talkListener != null)
                talkListener.onResponseTalkMessages(noRoom(), null);
            return;
        }
        Map<String, String> params = params(talkRoom);
        params.put("fromTs", String.valueOf(fromTs));
        params.put("count", String.valueOf(childCount));
        post("messages", params, new Answer() {
            @Override
            public void onAnswer(Result result, JSONObject json) {
                if (talkListener == null)
                    return;
                List<TalkMessage> messages = new ArrayList<TalkMessage>();
                JSONArray array = json.optJSONArray("messages");
                for (int i = 0; array != null && i < array.length(); i++)
                    messages.add(new TalkMessage(array.optJSONObject(i)));
                talkListener.onResponseTalkMessages(result, messages);
            }
        });
    }

    /** The device's language as a two-letter code. */
    public static String getISO2LanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /** Invitations to rooms: inviting players and answering an invitation. */
    public static class Invite {
        private static InviteListener inviteListener;

        public interface InviteListener {
            /** invalidIdList: the invited IDs that are no player of the game. */
            void onInvited(Result result, List<String> invalidIdList);

            void onInvited(Result result);

            void onResponded(Result result);

            void onReceivedInvite(TalkMessage invitation);

            void onReceivedRespond(boolean accept, TalkMessage message);
        }

        public static void setInviteListener(InviteListener listener) {
            Log.APICalled("void Talk.Invite.setInviteListener(InviteListener listener)", null);
            inviteListener = listener;
        }

        /** Invites the players into the room, with the message ({"message"}). */
        public static void invite(TalkRoom talkRoom, List<String> idList, TalkMessage message) {
            Log.APICalled("void Talk.Invite.invite(TalkRoom talkRoom, List<String> idList, TalkMessage message)", "idList : " + idList);
            if (talkRoom == null) {
                if (inviteListener != null)
                    inviteListener.onInvited(noRoom(), new ArrayList<String>());
                return;
            }
            Map<String, String> params = params(talkRoom);
            params.put("ids", idList == null ? "[]" : new JSONArray(idList).toString());
            params.put("message", message == null ? "" : message.toJSONObject().optString("message"));
            post("invite", params, new Answer() {
                @Override
                public void onAnswer(Result result, JSONObject json) {
                    if (inviteListener == null)
                        return;
                    List<String> invalid = new ArrayList<String>();
                    JSONArray array = json.optJSONArray("invalidIds");
                    for (int i = 0; array != null && i < array.length(); i++)
                        invalid.add(array.optString(i));
                    inviteListener.onInvited(result, invalid);
                }
            });
        }

        /** Accepts (joining the room) or declines the invitation to the room, with the message. */
        public static void respond(String roomId, boolean accept, TalkMessage message) {
            Log.APICalled("void Talk.Invite.respond(String roomId, boolean accept, TalkMessage message)", roomId + ", " + accept);
            Map<String, String> params = new HashMap<String, String>();
            params.put("roomId", roomId);
            params.put("accept", String.valueOf(accept));
            params.put("message", message == null ? "" : message.toJSONObject().optString("message"));
            post("respond", params, new Answer() {
                @Override
                public void onAnswer(Result result, JSONObject json) {
                    if (inviteListener != null)
                        inviteListener.onResponded(result);
                }
            });
        }
    }
}

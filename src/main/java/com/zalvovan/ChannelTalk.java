package com.zalvovan;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Channel talk: the game's open chat rooms (channels) on the talk server, for a player with a
 * connected TalkSession: joining (the game's first channel, or the channel of an ID, made when
 * new), leaving, the joined channels and messages, which come back to every member of the room,
 * the sender too. The messages that came for the player reach the listener with each answer.
 */
public class ChannelTalk {
    private static final String TAG = ChannelTalk.class.getSimpleName();

    private static ChannelTalkListener channelTalkListener;

    public interface ChannelTalkListener {
        void onJoined(Result result, ChannelTalkRoom room);

        void onLeaved(Result result);

        void onSent(Result result, ChannelTalkMessage message);

        void onReceivedChannelTalkMessage(ChannelTalkMessage message);

        void onResponseJoinedChannelTalkRooms(Result result, List<ChannelTalkRoom> rooms);
    }

    /** A channel: {"id", "members": [player IDs]}. */
    public static class ChannelTalkRoom extends Talk.TalkRoom {
        public ChannelTalkRoom(JSONObject json) {
            super(json);
        }
    }

    /** A message: {"roomId", "senderId", "profile" (the sender's talk profile), "message", "timestamp"}. */
    public static class ChannelTalkMessage extends Talk.TalkMessage {
        public ChannelTalkMessage(JSONObject json) {
            super(json);
        }
    }

    public static void setChannelTalkListener(ChannelTalkListener listener) {
        Log.APICalled("void ChannelTalk.setChannelTalkListener(ChannelTalkListener listener)", null);
        channelTalkListener = listener;
    }

    private interface Answer {
        void onAnswer(ChannelTalkListener listener, Result result, JSONObject json);
    }

    /** Posts the action to the talk server; the answer, then the messages in it, reach the listener. */
    private static void post(String action, Map<String, String> params, final Answer answer) {
        Talk.post("channel/" + action, params, new Talk.Answer() {
            @Override
            public void onAnswer(Result result, JSONObject json) {
                if (channelTalkListener == null)
                    return;
                answer.onAnswer(channelTalkListener, result, json);
                JSONArray messages = json.optJSONArray("channelMessages");
                for (int i = 0; messages != null && i < messages.length(); i++)
                    channelTalkListener.onReceivedChannelTalkMessage(new ChannelTalkMessage(messages.optJSONObject(i)));
            }
        });
    }

    private static Map<String, String> params(ChannelTalkRoom room) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", room.getId());
        return params;
    }

    /** Joins the game's first channel. */
    public static void join() {
        join(new ChannelTalkRoom(new JSONObject()));
    }

    public static void join(ChannelTalkRoom room) {
        Log.APICalled("void ChannelTalk.join(ChannelTalkRoom room)", null);
        if (room == null) {
            if (channelTalkListener != null)
                channelTalkListener.onJoined(new Result(196610, "ChannelTalkRoom is null"), null);
            return;
        }
        post("join", params(room), new Answer() {
            @Override
            public void onAnswer(ChannelTalkListener listener, Result result, JSONObject json) {
                listener.onJoined(result, result.isSuccess() ? new ChannelTalkRoom(json.optJSONObject("room")) : null);
            }
        });
    }

    public static void leave(ChannelTalkRoom room) {
        Log.APICalled("void ChannelTalk.leave(ChannelTalkRoom room)", null);
        if (room == null) {
            if (channelTalkListener != null)
                channelTalkListener.onLeaved(new Result(196610, "ChannelTalkRoom is null"));
            return;
        }
        post("leave", params(room), new Answer() {
            @Override
            public void onAnswer(ChannelTalkListener listener, Result result, JSONObject json) {
                listener.onLeaved(result);
            }
        });
    }

    public static void requestJoinedChannelTalkRooms() {
        Log.APICalled("void ChannelTalk.requestJoinedChannelTalkRooms()", null);
        post("rooms", new HashMap<String, String>(), new Answer() {
            @Override
            public void onAnswer(ChannelTalkListener listener, Result result, JSONObject json) {
                List<ChannelTalkRoom> rooms = new ArrayList<ChannelTalkRoom>();
                JSONArray array = json.optJSONArray("rooms");
                for (int i = 0; array != null && i < array.length(); i++)
                    rooms.add(new ChannelTalkRoom(array.optJSONObject(i)));
                listener.onResponseJoinedChannelTalkRooms(result, rooms);
            }
        });
    }

    /** Sends the message ({"roomId", "message"}) to the members of its channel. */
    public static void sendMessage(ChannelTalkMessage message) {
        Log.APICalled("void ChannelTalk.sendMessage(ChannelTalkMessage message)", null);
        if (message == null) {
            if (channelTalkListener != null)
                channelTalkListener.onSent(new Result(196610, "ChannelTalkMessage is null"), null);
            return;
        }
        post("send", Talk.params(message), new Answer() {
            @Override
            public void onAnswer(ChannelTalkListener listener, Result result, JSONObject json) {
                listener.onSent(result, result.isSuccess() ? new ChannelTalkMessage(json.optJSONObject("message")) : null);
            }
        });
    }
}

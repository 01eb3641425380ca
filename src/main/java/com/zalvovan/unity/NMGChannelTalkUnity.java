/*
 * Exposes ChannelTalk chat rooms to Unity. One call registers a listener in which every callback
 * builds an NMGMessage for the same handlerNum, tags it with a ResponseType string naming the
 * callback, adds the room, message or room list as JSON, and forwards it through
 * NMGUnityPlayer.sendMessage. The join, leave, room-list and send methods only start an operation,
 * and its outcome comes back through that listener, so the listener should be registered before
 * these are called. Room and message arguments arrive as strings and are turned into ChannelTalk
 * objects by NMGTalkUtilsUnity.
 */
package com.zalvovan.unity;

import com.zalvovan.ChannelTalk;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.List;

import org.json.JSONArray;

public class NMGChannelTalkUnity {
    private static final String TAG = NMGChannelTalkUnity.class.getSimpleName();

    public static void nmg_channelTalk_setChannelTalkListener(final int handlerNum) {
        Log.i(TAG, "nmg_channelTalk_setChannelTalkListener " + handlerNum);
        // A handlerNum of 0 is rejected with a warning, and ChannelTalk.setChannelTalkListener is
        // not called at all.
        if (handlerNum == 0) {
            Log.w(TAG, "handlerNum is '0'");
            return;
        }

        ChannelTalk.setChannelTalkListener(new ChannelTalk.ChannelTalkListener() {
            @Override
            public void onJoined(Result result, ChannelTalk.ChannelTalkRoom room) {
                NMGMessage message = new NMGMessage(handlerNum, result);

                // ResponseType is the only field that tells these callbacks apart on the Unity
                // side, because all of them share one handlerNum.
                message.put("ResponseType", "onJoined");
                if (room != null) {
                    message.put("ChannelTalkRoom", room.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onLeaved(Result result) {
                NMGMessage message = new NMGMessage(handlerNum, result);

                message.put("ResponseType", "onLeaved");

                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onSent(Result result, ChannelTalk.ChannelTalkMessage channelTalkMessage) {
                NMGMessage message = new NMGMessage(handlerNum, result);

                message.put("ResponseType", "onSent");
                if (channelTalkMessage != null) {
                    message.put("ChannelTalkMessage", channelTalkMessage.toJSONObject());
                }

                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onReceivedChannelTalkMessage(ChannelTalk.ChannelTalkMessage channelTalkMessage) {
                // This callback carries no Result, so the message is built from handlerNum alone
                // and still gets a ResponseType.
                NMGMessage message = new NMGMessage(handlerNum);

                message.put("ResponseType", "onReceivedChannelTalkMessage");
                if (channelTalkMessage != null) {
                    message.put("ChannelTalkMessage", channelTalkMessage.toJSONObject());
                }

                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onResponseJoinedChannelTalkRooms(Result result, List<ChannelTalk.ChannelTalkRoom> channelTalkRooms) {
                NMGMessage message = new NMGMessage(handlerNum, result);

                message.put("ResponseType", "onResponseJoinedChannelTalkRooms");
                // A null or empty room list produces a message with no ChannelTalkRooms key at
                // all, not an empty array.
                if (channelTalkRooms != null && channelTalkRooms.size() > 0) {
                    JSONArray jsonArray = new JSONArray();

                    for (ChannelTalk.ChannelTalkRoom room : channelTalkRooms) {
                        jsonArray.put(room.toJSONObject());
                    }

                    message.put("ChannelTalkRooms", jsonArray);
                }

                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    public static void nmg_channelTalk_join() {
        Log.i(TAG, "nmg_channelTalk_join");
        ChannelTalk.join();
    }

    /**
     * The room string is converted by NMGTalkUtilsUnity before joining, and the outcome is
     * reported through the listener's onJoined callback.
     */
    public static void nmg_channelTalk_join(String channelTalkRoomData) {
        Log.i(TAG, "nmg_channelTalk_join");
        ChannelTalk.join(NMGTalkUtilsUnity.makeChannelTalkRoom(channelTalkRoomData));
    }

    public static void nmg_channelTalk_leave(String channelTalkRoomData) {
        Log.i(TAG, "nmg_channelTalk_leave");

        ChannelTalk.leave(NMGTalkUtilsUnity.makeChannelTalkRoom(channelTalkRoomData));
    }

    public static void nmg_channelTalk_requestJoinedChannelTalkRooms() {
        Log.i(TAG, "nmg_channelTalk_getJoinedChannelTalkRoom");

        ChannelTalk.requestJoinedChannelTalkRooms();
    }

    public static void nmg_channelTalk_sendMessage(String channelTalkMessageData) {
        Log.i(TAG, "nmg_channelTalk_sendMessage");

        // The message string is converted by NMGTalkUtilsUnity, and delivery is reported through
        // the listener's onSent callback.
        ChannelTalk.sendMessage(NMGTalkUtilsUnity.makeChannelTalkMessage(channelTalkMessageData));
    }
}

/*
 * Bridges the Talk.Invite API. Incoming JSON strings are turned into Talk objects through
 * NMGTalkUtilsUnity before invite or respond is called. A single listener turns invite events into
 * NMGMessages tagged with handlerNum and a ResponseType string naming the event. Events that come
 * with a Result pass it into the message; received invitations and responses are built from
 * handlerNum alone.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;

import java.util.List;

import org.json.JSONArray;

/**
 * Unity에서 호출될 Invite API의 java 구현체
 *
 */
public class NMGTalkInviteUnity {

    private static final String TAG = NMGTalkInviteUnity.class.getSimpleName();

    /**
     * Invite 응답을 받기 위한 리스너를 설정한다.
     * @param handlerNum Unity에서 등록되는 handler number
     */
    @SuppressWarnings("unused")
    public static void nmg_invite_setInviteListener(final int handlerNum) {
        Log.i(TAG, "nmg_invite_setInviteListener " + String.valueOf(handlerNum));
        // A zero handler number only logs a warning and returns, so setInviteListener is not
        // called at all.
        if( handlerNum == 0 ) {
            Log.w(TAG, "handlerNum is '0'");
            return;
        }

        Talk.Invite.setInviteListener( new Talk.Invite.InviteListener() {
            @Override
            public void onInvited(Result result, List<String> invalidIdList) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("ResponseType", "onInvited");
                // The idList key is added only when at least one invalid id exists; a null or
                // empty list leaves it out entirely.
                if (null != invalidIdList && invalidIdList.size() > 0) {
                    JSONArray idListJson = new JSONArray();
                    for (String id : invalidIdList) {
                        idListJson.put(id);
                    }
                    message.put("idList", idListJson);
                }
                NMGUnityPlayer.sendMessage(message);
            }

            // This one-argument overload has an empty body, so it sends no message.
            @Override
            public void onInvited(Result result) {
            }

            @Override
            public void onResponded(Result result) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("ResponseType", "onResponded");
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onReceivedInvite(Talk.TalkMessage invitation) {
                // Incoming invitations have no Result, so the message is built from handlerNum
                // only, and TalkMessage is omitted when the invitation is null.
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("ResponseType", "onReceivedInvite");
                if (null != invitation) {
                    message.put("TalkMessage", invitation.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onReceivedRespond(boolean accept, Talk.TalkMessage message) {
                NMGMessage messageObj = new NMGMessage(handlerNum);
                messageObj.put("ResponseType", "onReceivedRespond");
                // Accept is always sent, even when the TalkMessage is absent.
                messageObj.put("Accept", accept);
                if (null != message) {
                    messageObj.put("TalkMessage", message.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(messageObj);
            }
        });
    }

    /**
     * 초대 이벤트를 보낸다.
     * @param talkRoomJson 초대할 TalkRoom의 json {@link Talk.TalkRoom#toJSONObject()}
     * @param idListJson 초대할 멤버의 id 리스트 json 배열
     * @param messageJson 전달할 메시지 {@link Talk.TalkMessage#toJSONObject()}
     */
    public static void nmg_invite_invite(String talkRoomJson, String idListJson, String messageJson) {
        Log.i(TAG, "nmg_invite_invite");

        // All three JSON strings are converted before invite is called.
        Talk.TalkRoom talkRoom = NMGTalkUtilsUnity.makeTalkRoom(talkRoomJson);
        List<String> idList = NMGTalkUtilsUnity.makeIdList(idListJson);
        Talk.TalkMessage message = NMGTalkUtilsUnity.makeTalkMessage(messageJson);

        Talk.Invite.invite(talkRoom,idList,message);
    }

    /**
     * 다른 유저가 나를 초대했을 경우 수락/거절을 위해 전달한다.
     * @param roomId TalkRoom Id (talkRoom.id)
     * @param accept 초대 수락 여부
     * @param messageJson Talk.TalkMessage#toJSONObject() 전달할 메시지
     */
    @SuppressWarnings("unused")
    public static void nmg_invite_respond(String roomId, boolean accept, String messageJson) {
        Log.i(TAG, "nmg_invite_respond");

        // Only the message is parsed; roomId and accept go to respond as given.
        Talk.TalkMessage message = NMGTalkUtilsUnity.makeTalkMessage(messageJson);
        Talk.Invite.respond(roomId,accept,message);
    }
}

/*
 * Bridges the Talk API in two directions. Request methods convert JSON strings from the caller
 * into Talk objects with NMGTalkUtilsUnity and call the matching Talk method, returning nothing. A
 * single listener, registered only for a nonzero handler number, turns each of its ten callbacks
 * into an NMGMessage tagged with handlerNum and a ResponseType equal to the callback's name.
 * Callbacks that carry a Result include it; the onReceived callbacks build the message from
 * handlerNum alone.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity에서 호출될 Talk API의 java 구현체
 *
 */
public class NMGTalkUnity {

    private static final String TAG = NMGTalkUnity.class.getSimpleName();

    /**
     * Talk 관련 응답을 받기 위한 리스너를 설정한다.
     * @param handlerNum Unity에서 등록되는 handler number
     */
    @SuppressWarnings("unused")
    public static void nmg_talk_setTalkListener(final int handlerNum) {
        Log.i(TAG, "nmg_talk_setTalkListener " + String.valueOf(handlerNum));
        // With handlerNum 0 only a warning is logged, and no listener is installed.
        if(handlerNum == 0) {
            Log.w(TAG, "handlerNum is '0'");
            return;
        }

        Talk.setTalkListener(new Talk.TalkListener() {

            @Override
            public void onJoined(Result result, Talk.TalkRoom talkRoom) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("ResponseType", "onJoined");
                // A null room leaves the TalkRoom key out rather than sending null, which is the
                // pattern used by all the callbacks in this listener.
                if (null != talkRoom) {
                    message.put("TalkRoom", talkRoom.toJSONObject());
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
            public void onSent(Result result, Talk.TalkMessage message) {
                NMGMessage messageObj = new NMGMessage(handlerNum, result);
                messageObj.put("ResponseType", "onSent");
                if (null != message) {
                    messageObj.put("TalkMessage", message.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(messageObj);
            }

            @Override
            public void onResponseTalkMessages(Result result, List<Talk.TalkMessage> messages) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("ResponseType", "onResponseTalkMessages");

                // A null list omits the key, while an empty list sends an empty one. Each element
                // is converted with toJSONObject, so a null element would throw here.
                if (null != messages) {
                    List<Object> msgList = new ArrayList<>();
                    for (Talk.TalkMessage m : messages) {
                        msgList.add(m.toJSONObject());
                    }
                    message.put("TalkMessages", msgList);
                }
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onResponseJoinedTalkRooms(Result result, List<Talk.TalkRoom> talkRooms) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("ResponseType", "onResponseJoinedTalkRooms");

                if (null != talkRooms) {
                    List<Object> roomList = new ArrayList<>();
                    for (Talk.TalkRoom m : talkRooms) {
                        roomList.add(m.toJSONObject());
                    }
                    message.put("TalkRooms", roomList);
                }
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onResponseTalkRoomDetails(Result result, Talk.TalkRoom talkRoom) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("ResponseType", "onResponseTalkRoomDetails");

                if (null != talkRoom) {
                    message.put("TalkRoom", talkRoom.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onReceivedTalkMessage(Talk.TalkMessage message) {
                // A pushed message has no Result, so only handlerNum and ResponseType are
                // guaranteed in the message.
                NMGMessage messageObj = new NMGMessage(handlerNum);
                messageObj.put("ResponseType", "onReceivedTalkMessage");
                if (null != message) {
                    messageObj.put("TalkMessage", message.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(messageObj);
            }

            @Override
            public void onReceivedNoticeMessage(Talk.NoticeMessage message) {
                NMGMessage messageObj = new NMGMessage(handlerNum);
                messageObj.put("ResponseType", "onReceivedNoticeMessage");
                if (null != message) {
                    messageObj.put("NoticeMessage", message.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(messageObj);
            }

            @Override
            public void onReceivedJoined(Talk.TalkMessage message) {
                NMGMessage messageObj = new NMGMessage(handlerNum);
                messageObj.put("ResponseType", "onReceivedJoined");
                if (null != message) {
                    messageObj.put("TalkMessage", message.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(messageObj);
            }

            @Override
            public void onReceivedLeaved(Talk.TalkMessage message) {
                NMGMessage messageObj = new NMGMessage(handlerNum);
                messageObj.put("ResponseType", "onReceivedLeaved");
                if (null != message) {
                    messageObj.put("TalkMessage", message.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(messageObj);
            }

        });
    }

    /**
     * 참여중인 방 리스트를 조회한다.
     */
    @SuppressWarnings("unused")
    public static void nmg_talk_requestJoinedTalkRooms() {
        Log.i(TAG, "nmg_talk_requestJoinedTalkRooms");
        Talk.requestJoinedTalkRooms();
    }

    /**
     * 참여중인 최대 갯수만큼 방 리스트를 조회한다.
     */
    @SuppressWarnings("unused")
    public static void nmg_talk_requestJoinedTalkRooms(int maxCount) {
        // Same as the overload above, but passes maxCount to limit how many rooms are requested.
        Log.i(TAG, "nmg_talk_requestJoinedTalkRooms");
        Talk.requestJoinedTalkRooms(maxCount);
    }

    /**
     * Talk room을 join 한다.
     * @param talkRoomJson {@link Talk.TalkRoom#toJSONObject()} 전달할 TalkRoom
     */
    @SuppressWarnings("unused")
    public static void nmg_talk_join(String talkRoomJson) {
        Log.i(TAG, "nmg_talk_join");
        Talk.TalkRoom talkRoom = NMGTalkUtilsUnity.makeTalkRoom(talkRoomJson);
        Talk.join(talkRoom);
    }

    /**
     * Talk room에 member를 join 한다. <br/>
     * {@link Talk.TalkListener#onJoined 응답 예제 확인}
     * @param idListJson Talk room에 join할 member list Json array
     * @param talkRoomJson {@link Talk.TalkRoom#toJSONObject()} 전달할 TalkRoom
     */
    public static void nmg_talk_joinMember(String idListJson, String talkRoomJson) {
        Log.i(TAG, "nmg_talk_joinMember");

        Talk.TalkRoom talkRoom = NMGTalkUtilsUnity.makeTalkRoom(talkRoomJson);
        List<String> idList = NMGTalkUtilsUnity.makeIdList(idListJson);

        // The id list comes first and the room second, matching Talk.joinMember rather than the
        // order of this method's parameters.
        Talk.joinMember(idList, talkRoom);
    }

    /**
     * Talk room을 leave 한다.
     *
     * @param talkRoomJson {@link Talk.TalkRoom#toJSONObject()} 전달할 TalkRoom
     */
    @SuppressWarnings("unused")
    public static void nmg_talk_leave(String talkRoomJson) {
        Log.i(TAG, "nmg_talk_leave");
        Talk.TalkRoom talkRoom = NMGTalkUtilsUnity.makeTalkRoom(talkRoomJson);
        Talk.leave(talkRoom);
    }

    /**
     * Talk room에 대한 상세 정보를 조회한다.
     * {@link Talk.TalkListener#onResponseTalkRoomDetails 응답 예제 확인}
     * @param talkRoomJson {@link Talk.TalkRoom#toJSONObject()} 전달할 TalkRoom
     */
    @SuppressWarnings("unused")
    public static void nmg_talk_requestTalkRoomDetails(String talkRoomJson) {
        Log.i(TAG, "nmg_talk_requestTalkRoomDetails");

        Talk.TalkRoom talkRoom = NMGTalkUtilsUnity.makeTalkRoom(talkRoomJson);
        Talk.requestTalkRoomDetails(talkRoom);
    }

    /**
     * Talk room에 message를 전송한다.
     * @param messageJson 전달할 메시지 {@link Talk.TalkMessage#toJSONObject()}
     */
    @SuppressWarnings("unused")
    public static void nmg_talk_sendMessage(String messageJson) {
        Log.i(TAG, "nmg_talk_sendMessage");

        Talk.TalkMessage talkMessage = NMGTalkUtilsUnity.makeTalkMessage(messageJson);
        Talk.sendMessage(talkMessage);
    }

    /**
     * 활성화된 Talk Room에 있는 메시지를 요청한다.
     * @param talkRoomJson {@link Talk.TalkRoom#toJSONObject()} 전달할 TalkRoom
     * @param fromTs talk message를 조회하려는 시작 시점
     * @param childCount 읽어 들일 메시지의 갯수
     */
    @SuppressWarnings("unused")
    public static void nmg_talk_requestTalkMessages(String talkRoomJson, long fromTs, int childCount) {
        Log.i(TAG, "nmg_talk_requestTalkMessages");
        Talk.TalkRoom talkRoom = NMGTalkUtilsUnity.makeTalkRoom(talkRoomJson);
        // fromTs and childCount are passed through unchanged, with no range checks.
        Talk.requestTalkMessages(talkRoom, fromTs, childCount);
    }

    /**
     * 현재 디바이스 설정된 언어의 두자리 문자열을 리턴한다.
     */
    @SuppressWarnings("unused")
    public static String nmg_talk_getISO2LanguageCode() {
        Log.i(TAG, "nmg_talk_getISO2LanguageCode");
        // Returns Talk's value directly, without any conversion.
        return Talk.getISO2LanguageCode();
    }
}

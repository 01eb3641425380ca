package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.TalkSession;

/**
 * Zalvovan Talk SDK의 TalkSession API를 사용하기 위한 Unity 인터페이스
 *
 */
public class NMGTalkSessionUnity {

    private static final String TAG = NMGTalkSessionUnity.class.getSimpleName();
	public static final String VERSION = "1.1.0.4100.2";

    /**
     * {@link com.zalvovan.TalkSession} 연결 상태를 수신하기 위한 리스너를 등록한다.
     * @param handlerNum Unity에서 등록되는 handler number
     */
    public static void nmg_talkSession_setTalkSessionListener(final int handlerNum) {
        Log.i(TAG, "nmg_talkSession_setTalkSessionListener " + String.valueOf(handlerNum));
        // As with the other Talk listeners, 0 is rejected with a warning and the current listener
        // is kept.
        if(handlerNum == 0) {
            Log.w(TAG, "handlerNum is '0'");
            return;
        }

        TalkSession.setTalkSessionListener(new TalkSession.TalkSessionListener() {
            @Override
            public void onConnected(Result result) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("ResponseType", "onConnected");
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onDisconnected(Result result) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("ResponseType", "onDisconnected");
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onChangedState(int state) {
                // State changes carry no Result; the raw int state goes to Unity under "State",
                // with the same meaning as nmg_talkSession_getTalkSessionState returns.
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("ResponseType", "onChangedState");
                message.put("State", state);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * TalkSession을 연결한다.
     *
     * @param talkProfileJson 전달할 Talk 유저 프로파일 json
     */
    public static void nmg_talkSession_connect(String talkProfileJson){
        Log.i(TAG, "nmg_talkSession_connect");

        // The profile JSON is converted to a Talk profile here and passed straight to connect; the
        // outcome comes back through the listener's onConnected.
        TalkSession.connect(NMGTalkUtilsUnity.makeTalkProfile(talkProfileJson));
    }

    /**
     * {@link com.zalvovan.TalkSession} 접속을 해제한다.
     */
    public static void nmg_talkSession_disconnect(){
        Log.i(TAG, "nmg_talkSession_disconnect");
        TalkSession.disconnect();
    }

    /**
     * {@link com.zalvovan.TalkSession} 접속 상태 값을 리턴한다.
     * @return 접속 상태 값
     */
    public static int nmg_talkSession_getTalkSessionState(){
        Log.i(TAG, "nmg_talkSession_getTalkSessionState");
        return TalkSession.getTalkSessionState();
    }
}

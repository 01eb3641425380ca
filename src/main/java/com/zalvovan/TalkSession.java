package com.zalvovan;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in player's connection to the talk server, with its talk profile (the name and
 * picture that the other members of its channel rooms see): connect, disconnect and the state,
 * DISCONNECTED, CONNECTING or CONNECTED, whose changes reach the listener. ChannelTalk runs on a
 * connected session.
 */
public class TalkSession {
    private static final String TAG = TalkSession.class.getSimpleName();

    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private static TalkSessionListener talkSessionListener;
    private static int state = DISCONNECTED;

    public interface TalkSessionListener {
        void onConnected(Result result);

        void onDisconnected(Result result);

        void onChangedState(int state);
    }

    /** The player's talk profile: {"nickname", "imageUrl", ...}. */
    public static class TalkProfile {
        private final JSONObject json;

        public TalkProfile(JSONObject json) {
            this.json = json;
        }

        public JSONObject toJSONObject() {
            return json;
        }
    }

    public static void setTalkSessionListener(TalkSessionListener listener) {
        Log.APICalled("void TalkSession.setTalkSessionListener(TalkSessionListener listener)", null);
        talkSessionListener = listener;
    }

    private static void changeState(int newState) {
        if (state == newState)
            return;
        state = newState;
        Log.d(TAG, "state : " + state);
        if (talkSessionListener != null)
            talkSessionListener.onChangedState(state);
    }

    /** Connects with the profile; onConnected tells the outcome. */
    public static void connect(TalkProfile profile) {
        Log.APICalled("void TalkSession.connect(TalkProfile profile)", null);
        if (profile == null) {
            if (talkSessionListener != null)
                talkSessionListener.onConnected(new Result(196610, "TalkProfile is null"));
            return;
        }
        changeState(CONNECTING);
        Map<String, String> params = new HashMap<String, String>();
        params.put("profile", profile.toJSONObject().toString());
        Talk.post("session/connect", params, new Talk.Answer() {
            @Override
            public void onAnswer(Result result, JSONObject json) {
                changeState(result.isSuccess() ? CONNECTED : DISCONNECTED);
                if (talkSessionListener != null)
                    talkSessionListener.onConnected(result);
            }
        });
    }

    /** Ends the connection; the session is DISCONNECTED afterwards whatever the server answers. */
    public static void disconnect() {
        Log.APICalled("void TalkSession.disconnect()", null);
        Talk.post("session/disconnect", new HashMap<String, String>(), new Talk.Answer() {
            @Override
            public void onAnswer(Result result, JSONObject json) {
                changeState(DISCONNECTED);
                if (talkSessionListener != null)
                    talkSessionListener.onDisconnected(result);
            }
        });
    }

    /** The player is reset (SessionImpl.resetSession): a connection ends as on disconnect(), DISCONNECTED at once. */
    public static void onResetSession() {
        if (state != DISCONNECTED)
            disconnect();
        changeState(DISCONNECTED);
    }

    public static int getTalkSessionState() {
        return state;
    }
}

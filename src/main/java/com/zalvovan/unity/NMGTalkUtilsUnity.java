package com.zalvovan.unity;

import com.zalvovan.ChannelTalk;
import com.zalvovan.Log;
import com.zalvovan.Talk;
import com.zalvovan.TalkSession;
import com.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Talk, TalkSession and ChannelTalk bridges' conversions of the JSON that Unity sends into Talk's objects; unreadable JSON
 * gives null.
 */
public class NMGTalkUtilsUnity {
    private static final String TAG = NMGTalkUtilsUnity.class.getSimpleName();

    private static JSONObject json(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON object : " + json);
            return null;
        }
    }

    public static Talk.TalkRoom makeTalkRoom(String json) {
        JSONObject room = json(json);
        return room == null ? null : new Talk.TalkRoom(room);
    }

    public static Talk.TalkMessage makeTalkMessage(String json) {
        JSONObject message = json(json);
        return message == null ? null : new Talk.TalkMessage(message);
    }

    public static List<String> makeIdList(String jsonArray) {
        List<String> ids = new ArrayList<String>();
        try {
            for (Object id : Utils.toList(new JSONArray(jsonArray == null ? "[]" : jsonArray)))
                ids.add(String.valueOf(id));
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON array : " + jsonArray);
        }
        return ids;
    }

    public static TalkSession.TalkProfile makeTalkProfile(String json) {
        JSONObject profile = json(json);
        return profile == null ? null : new TalkSession.TalkProfile(profile);
    }

    public static ChannelTalk.ChannelTalkRoom makeChannelTalkRoom(String json) {
        JSONObject room = json(json);
        return room == null ? null : new ChannelTalk.ChannelTalkRoom(room);
    }

    public static ChannelTalk.ChannelTalkMessage makeChannelTalkMessage(String json) {
        JSONObject message = json(json);
        return message == null ? null : new ChannelTalk.ChannelTalkMessage(message);
    }
}

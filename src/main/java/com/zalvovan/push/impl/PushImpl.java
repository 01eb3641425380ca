package com.zalvovan.push.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.pushnotification.LocalPushNotification;
import com.zalvovan.pushnotification.PushNotification;
import com.zalvovan.pushnotification.PushNotificationPayload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The work behind com.zalvovan.Push: the calls to the push server (the map's pushUrl) as the
 * signed-in player, and the hand-over of local notifications and allow settings to
 * pushnotification's LocalPushNotification and PushNotification.
 */
public class PushImpl {
    private static PushImpl instance;

    public static synchronized PushImpl getInstance() {
        if (instance == null)
            instance = new PushImpl();
        return instance;
    }

    private PushImpl() { }

    /** Calls the push server as the signed-in player; without a game token answers 196609 at once. */
    public void request(String method, String path, Map<String, String> params, final SessionImpl.ResponseListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        if (TextUtils.isEmpty(session.getGameToken())) {
            listener.onResponse(new Result(196609, "Not authenticated"), new JSONObject());
            return;
        }
        params.putAll(session.playerParams());
        new HttpAsyncTask(session.getUrl("pushUrl") + path, method).execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                JSONObject json = SessionImpl.parse(result, data);
                listener.onResponse(SessionImpl.serverResult(result, json), json);
            }
        });
    }

    public void sendPush(Context context, String message, List<String> playerIDList, Map<String, Object> extras, final Push.SendPushNotificationListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        params.put("playerIds", new JSONArray(playerIDList).toString());
        if (extras != null)
            params.put("extras", new JSONObject(extras).toString());
        request("POST", "/send", params, new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                listener.onSend(result);
            }
        });
    }

    public void setUseLocalPushNotification(Context context, boolean use, int id, Push.SetUsePushNotificationListener listener) {
        new PushDataManager(context).setUse(id, use);
        listener.onSet(new Result(0, "Success"));
    }

    public void getUseLocalPushNotificationList(Context context, Push.GetUsePushNotificationListListener listener) {
        PushDataManager dataManager = new PushDataManager(context);
        List<Push.UsePush> list = new ArrayList<Push.UsePush>();
        for (int id : dataManager.getUseIDs())
            list.add(new Push.UsePush(id, dataManager.getUse(id)));
        listener.onGet(new Result(0, "Success"), list);
    }

    public int setLocalNotificationWithJobScheduler(Context context, int sec, String message, int id, Map<String, Object> extras) {
        return setLocalNotification(context, sec, message, id, null, extras, true);
    }

    public int setLocalNotification(Context context, int sec, String message, int id, String iconResName, Map<String, Object> extras) {
        return setLocalNotification(context, sec, message, id, iconResName, extras, false);
    }

    private int setLocalNotification(Context context, int sec, String message, int id, String iconResName, Map<String, Object> extras, boolean withJobScheduler) {
        JSONObject data = extras == null ? new JSONObject() : new JSONObject(extras);
        int localNotificationID = LocalPushNotification.schedule(context, sec, id, new PushNotificationPayload(null, message, iconResName, data), withJobScheduler);
        return localNotificationID < 0 ? -1 : localNotificationID;
    }

    public boolean cancelLocalNotificationWithJobScheduler(int id) {
        return cancelLocalNotification(ActivityManager.getInstance().getApplicationContext(), id);
    }

    public boolean cancelLocalNotification(Context context, int id) {
        return LocalPushNotification.INSTANCE.cancelLocalNotification(context, id);
    }

    public void deleteAllNotification(Context context) {
        LocalPushNotification.deleteAllNotification(context);
    }

    public void requestUpdateAllowPush(Context context, String playerID, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice, String gameToken, final Push.SetAllowPushNotificationListener listener) {
        PushNotification.AllowTypes allowTypes = new PushNotification.AllowTypes(allowType(notice), allowType(game), allowType(nightNotice));
        PushNotification.INSTANCE.setAllowPushNotification(context, allowTypes, new Function1<Result, Unit>() {
            @Override
            public Unit invoke(Result result) {
                listener.onSet(result);
                return Unit.INSTANCE;
            }
        });
    }

    public void requestAllowPush(Context context, String playerID, final Push.GetAllowPushNotificationListener listener) {
        PushNotification.INSTANCE.getAllowPushNotification(context, new Function2<Result, PushNotification.AllowTypes, Unit>() {
            @Override
            public Unit invoke(Result result, PushNotification.AllowTypes allowTypes) {
                listener.onGet(result, allowPushNotification(allowTypes.getNotice()), allowPushNotification(allowTypes.getGame()), allowPushNotification(allowTypes.getNightNotice()));
                return Unit.INSTANCE;
            }
        });
    }

    public void requestUpdateWorldsAllowPush(Context context, List<Push.WorldAllowPushNotification> worldAllowPushNotificationList, final Push.SetWorldsAllowPushNotificationListener listener) {
        JSONArray worlds = new JSONArray();
        try {
            for (int i = 0; worldAllowPushNotificationList != null && i < worldAllowPushNotificationList.size(); i++) {
                Push.WorldAllowPushNotification world = worldAllowPushNotificationList.get(i);
                worlds.put(new JSONObject().put("worldId", world.getWorldID()).put("notice", allowType(world.getNotice()).name())
                        .put("game", allowType(world.getGame()).name()).put("nightNotice", allowType(world.getNightNotice()).name()));
            }
        } catch (Exception e) {
            listener.onSet(new Result(196613, e.toString()));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("worlds", worlds.toString());
        request("POST", "/worlds", params, new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                listener.onSet(result);
            }
        });
    }

    /** The list is never null: empty on failure. */
    public void requestWorldsAllowPush(Context context, final Push.GetWorldsAllowPushNotificationListener listener) {
        request("GET", "/worlds", new HashMap<String, String>(), new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                List<Push.WorldAllowPushNotification> list = new ArrayList<Push.WorldAllowPushNotification>();
                JSONArray worlds = json.optJSONArray("worlds");
                for (int i = 0; worlds != null && i < worlds.length(); i++) {
                    JSONObject world = worlds.optJSONObject(i);
                    list.add(new Push.WorldAllowPushNotification(world.optString("worldId"), Push.AllowPushNotification.valueOf(world.optString("notice")),
                            Push.AllowPushNotification.valueOf(world.optString("game")), Push.AllowPushNotification.valueOf(world.optString("nightNotice"))));
                }
                listener.onGet(result, list);
            }
        });
    }

    /** The com enums and pushnotification's share their constant names; null is NONE. */
    private static PushNotification.AllowType allowType(Push.AllowPushNotification value) {
        return value == null ? PushNotification.AllowType.NONE : PushNotification.AllowType.valueOf(value.name());
    }

    private static Push.AllowPushNotification allowPushNotification(PushNotification.AllowType value) {
        return Push.AllowPushNotification.valueOf(value.name());
    }
}

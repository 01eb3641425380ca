package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zalvovan.Configuration;
import com.zalvovan.Kakao;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Kakao channel on the Kakao SDK v1: signs the Kakao user in and links it to the player, and
 * serves com.zalvovan.Kakao's calls. ChannelManager registers it by its class name, which is also
 * how the net facade tells the SDK version of the build.
 */
public class KakaoImplVer1 implements IChannel {
    private static final String TAG = KakaoImplVer1.class.getSimpleName();
    private static final String SDK_CLASS = "com.kakao.api.Kakao";

    private com.kakao.api.Kakao kakao;

    private static class KakaoImplVer1Holder {
        static final KakaoImplVer1 instance = new KakaoImplVer1();
    }

    public static KakaoImplVer1 getInstance() {
        return KakaoImplVer1Holder.instance;
    }

    private KakaoImplVer1() {
    }

    /** The Kakao SDK's answer as a Result: 200 success, 401 not connected, 499 the user's cancel. */
    private static Result result(int status, JSONObject json) {
        if (status == 200)
            return new Result(0, "Success");
        if (status == 401)
            return new Result(196609, "Not connected to Kakao");
        if (status == 499)
            return new Result(131073, "Try kakao login, but user canceled.");
        return new Result(65538, status, json.optString("message"));
    }

    @Override
    public void print() {
        Log.d(TAG, "Kakao channel, code " + getCode() + ", SDK v1, token " + (kakao != null && kakao.hasTokens()));
    }

    @Override
    public String getCode() {
        return "2";
    }

    @Override
    public String getIdKey() {
        return "kakaoTalkKey";
    }

    @Override
    public String getName() {
        return "Kakao";
    }

    @Override
    public boolean checkConfiguration() {
        return Utils.containsClass(SDK_CLASS);
    }

    @Override
    public void initialize() {
        kakao = new com.kakao.api.Kakao(ActivityManager.getInstance().getApplicationContext());
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public void signIn(final Session.ConnectToChannelListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null || kakao == null) {
            listener.onConnect(new Result(196610, -109003, "Activity is null"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }
        kakao.login(activity, new com.kakao.api.Kakao.KakaoResponseHandler() {
            @Override
            public void onComplete(int status, JSONObject json) {
                if (status != 200) {
                    listener.onConnect(result(status, json), new ArrayList<Session.ChannelConnectOption>());
                    return;
                }
                ChannelDataManager.setChannelToken(activity, getName(), kakao.getAccessToken());
                ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), Long.toString(json.optLong("user_id")), listener);
            }
        });
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener listener) {
        kakao.localUser(new com.kakao.api.Kakao.KakaoResponseHandler() {
            @Override
            public void onComplete(int status, JSONObject json) {
                listener.onChannelSignIn(result(status, json), getName());
            }
        });
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        kakao.logout(new com.kakao.api.Kakao.KakaoResponseHandler() {
            @Override
            public void onComplete(int status, JSONObject json) {
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);
                if (listener != null)
                    listener.onDisconnect(result(status, json));
            }
        });
    }

    /** Links the signed-in Kakao user to the player on the auth server, with its access token. */
    @Override
    public void setChannel(String playerID, String channelID, String channelName, final Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("channelAccessToken", ChannelDataManager.getChannelToken(context, getName()));
        SessionImpl session = SessionImpl.getInstance();
        ChannelNetwork.setChannel(fields, session.getUrl("authUrl"), getCode(), channelName, Configuration.getGameCode(), playerID,
                session.getDeviceKey(), channelID, Utils.getAndroidID(context), new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String data) {
                        listener.onConnect(SessionImpl.serverResult(result, SessionImpl.parse(result, data)), new ArrayList<Session.ChannelConnectOption>());
                    }
                });
    }

    /** False, answering 401 (not connected), unless the player is connected to the Kakao channel. */
    private boolean connected(com.kakao.api.Kakao.KakaoResponseHandler handler) {
        boolean connected = kakao != null && ChannelManager.getInstance().getChannelID(getName()) != null;
        if (!connected)
            handler.onComplete(401, new JSONObject());
        return connected;
    }

    public void requestMyProfile(final Kakao.RequestMyProfileListener listener) {
        com.kakao.api.Kakao.KakaoResponseHandler handler = new com.kakao.api.Kakao.KakaoResponseHandler() {
            @Override
            public void onComplete(int status, JSONObject json) {
                Kakao.KakaoProfile profile = null;
                if (status == 200) {
                    profile = new Kakao.KakaoProfile(json);
                    profile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                }
                if (listener != null)
                    listener.onReceived(result(status, json), profile);
            }
        };
        if (connected(handler))
            kakao.localUser(handler);
    }

    /** The friends from Kakao; the auth server names the players linked to the app friends. */
    public void requestFriends(final Kakao.RequestFriendsListener listener) {
        com.kakao.api.Kakao.KakaoResponseHandler handler = new com.kakao.api.Kakao.KakaoResponseHandler() {
            @Override
            public void onComplete(int status, JSONObject json) {
                final List<Kakao.KakaoProfile> appBuddies = profiles(json.optJSONArray("app_friends_info"));
                final List<Kakao.KakaoProfile> buddies = profiles(json.optJSONArray("friends_info"));
                if (status != 200 || appBuddies.isEmpty()) {
                    if (listener != null)
                        listener.onReceived(result(status, json), appBuddies, buddies);
                    return;
                }
                List<String> ids = new ArrayList<String>();
                for (Kakao.KakaoProfile profile : appBuddies)
                    ids.add(profile.getKakaoID());
                SessionImpl session = SessionImpl.getInstance();
                ChannelNetwork.profiles(session.getUrl("authUrl"), session.getPlayerID(), getCode(), Configuration.getGameCode(), ids,
                        session.getGameToken(), new HttpAsyncTask.HttpAsyncTaskListener() {
                            @Override
                            public void onReceive(Result result, String data) {
                                JSONObject answer = SessionImpl.parse(result, data);
                                JSONObject resultData = answer.optJSONObject("resultData");
                                JSONArray players = resultData == null ? null : resultData.optJSONArray("players");
                                for (int i = 0; players != null && i < players.length(); i++) {
                                    for (Kakao.KakaoProfile profile : appBuddies) {
                                        if (profile.getKakaoID().equals(players.optJSONObject(i).optString(getIdKey())))
                                            profile.setPlayerID(players.optJSONObject(i).optString("playerId"));
                                    }
                                }
                                if (listener != null)
                                    listener.onReceived(SessionImpl.serverResult(result, answer), appBuddies, buddies);
                            }
                        });
            }
        };
        if (connected(handler))
            kakao.friends(handler);
    }

    private static List<Kakao.KakaoProfile> profiles(JSONArray users) {
        List<Kakao.KakaoProfile> profiles = new ArrayList<Kakao.KakaoProfile>();
        for (int i = 0; users != null && i < users.length(); i++)
            profiles.add(new Kakao.KakaoProfile(users.optJSONObject(i)));
        return profiles;
    }

    public void sendMessage(Kakao.KakaoProfile receiver, String templateID, Bitmap image, String executeUrl, Map<String, Object> tags,
                            final Kakao.SendMessageListener listener) {
        com.kakao.api.Kakao.KakaoResponseHandler handler = new com.kakao.api.Kakao.KakaoResponseHandler() {
            @Override
            public void onComplete(int status, JSONObject json) {
                if (listener != null)
                    listener.onSend(result(status, json));
            }
        };
        if (connected(handler))
            kakao.sendMessage(ActivityManager.getInstance().getApplicationContext(), handler, receiver == null ? null : receiver.getKakaoID(),
                    templateID, image, executeUrl, tags);
    }

    public void postStory(Bitmap image, String message, String executeUrl, final Kakao.PostStoryListener listener) {
        com.kakao.api.Kakao.KakaoResponseHandler handler = new com.kakao.api.Kakao.KakaoResponseHandler() {
            @Override
            public void onComplete(int status, JSONObject json) {
                if (listener != null)
                    listener.onPost(result(status, json));
            }
        };
        if (connected(handler))
            kakao.postStory(ActivityManager.getInstance().getActivity(), handler, image, message, executeUrl);
    }

    /** Unregisters from Kakao, then disconnects the Kakao channel from the player. */
    public void unregister(final Kakao.UnregisterListener listener) {
        final Session.DisconnectFromChannelListener disconnected = new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                if (listener != null)
                    listener.onUnregister(result);
            }
        };
        com.kakao.api.Kakao.KakaoResponseHandler handler = new com.kakao.api.Kakao.KakaoResponseHandler() {
            @Override
            public void onComplete(int status, JSONObject json) {
                if (status == 200)
                    ChannelManager.getInstance().disconnectFromChannel(getName(), disconnected);
                else
                    disconnected.onDisconnect(result(status, json));
            }
        };
        if (connected(handler))
            kakao.unregister(handler);
    }

    public String getAccessToken() {
        return kakao == null ? null : kakao.getAccessToken();
    }

    public com.kakao.api.Kakao getKakao() {
        return kakao;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }
}

package com.zalvovan.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The registry of channel plug-ins, by channel name, through which Session connects, selects,
 * disconnects and looks up channels. createSession registers each class of CHANNEL_CLASSES that
 * is present (it must have a static getInstance()) and whose configuration checks out.
 *
 * Auth server calls made here (the map's authUrl, a form post, JSON answer, channel code and ID in
 * the path): /channels/{code}/{id}/player {gameCode} answers the linked player's playerId and
 * region ("" when none); /load and /create {gameCode, deviceKey} answer a player as sign-in does;
 * /disconnect {gameCode, playerId, gameToken} unlinks.
 */
public class ChannelManager {
    private static final String TAG = ChannelManager.class.getSimpleName();

    /** The channel plug-ins that the SDK holds, by class name. */
    static final String[] CHANNEL_CLASSES = {"com.zalvovan.naver.NaverImpl", "com.zalvovan.unity.facebook.FacebookImpl", "com.zalvovan.kakao.KakaoImplVer1"};

    private final Map<String, IChannel> channels = new LinkedHashMap<String, IChannel>();

    private static ChannelManager instance;

    public static synchronized ChannelManager getInstance() {
        if (instance == null)
            instance = new ChannelManager();
        return instance;
    }

    private ChannelManager() { }

    /** Registers and initializes the plug-ins of CHANNEL_CLASSES once. */
    public void initialize() {
        for (String className : CHANNEL_CLASSES) {
            if (!Utils.containsClass(className))
                continue;
            try {
                IChannel channel = (IChannel) Class.forName(className).getMethod("getInstance").invoke(null);
                if (!channels.containsKey(channel.getName()) && channel.checkConfiguration()) {
                    channel.initialize();
                    register(channel);
                }
            } catch (Exception e) {
                Log.e(TAG, "channel " + className + " : " + e);
            }
        }
    }

    public void register(IChannel channel) {
        channels.put(channel.getName(), channel);
    }

    public Set<String> getChannelKeys() {
        return new LinkedHashSet<String>(channels.keySet());
    }

    public IChannel getChannel(String channelName) {
        return channelName == null ? null : channels.get(channelName);
    }

    /** The channel user ID connected on this device, or null. */
    public String getChannelID(String channelName) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return context == null || channelName == null ? null : ChannelDataManager.getConnectedChannelID(context, channelName);
    }

    private void setChannelID(String channelName, String channelID) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null)
            ChannelDataManager.setConnectedChannelID(context, channelName, channelID);
    }

    private static Result unknownChannel(String channelName) {
        return new Result(196610, "Unknown channel : " + channelName);
    }

    public void connectToChannel(String channelName, Session.ConnectToChannelListener listener) {
        IChannel channel = getChannel(channelName);
        Result error = channel == null ? unknownChannel(channelName)
                : !SessionImpl.getInstance().isSignedIn() ? SessionImpl.notAuthenticated() : null;
        if (error != null) {
            if (listener != null)
                listener.onConnect(error, new ArrayList<Session.ChannelConnectOption>());
            return;
        }
        channel.signIn(listener);
    }

    /**
     * After a plug-in's sign-in: links the channel user to the player when no player has it yet;
     * when another player has it, answers the options to choose from (or loads that player when
     * the channel offers no options).
     */
    public void requestPlayerInfoByChannelID(final String channelName, final String channelID, final Session.ConnectToChannelListener listener) {
        final IChannel channel = getChannel(channelName);
        final SessionImpl session = SessionImpl.getInstance();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("gameCode", Configuration.getGameCode());
        session.post(channelPath(channel, channelID) + "/player", params, new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                List<Session.ChannelConnectOption> options = new ArrayList<Session.ChannelConnectOption>();
                String linkedPlayerID = json.optString("playerId");
                if (!result.isSuccess()) {
                    listener.onConnect(result, options);
                } else if (TextUtils.isEmpty(linkedPlayerID)) {
                    channel.setChannel(session.getPlayerID(), channelID, channelName, storeOnSuccess(channelName, channelID, listener));
                } else if (linkedPlayerID.equals(session.getPlayerID())) {
                    setChannelID(channelName, channelID);
                    listener.onConnect(result, options);
                } else {
                    Session.ChannelConnectOption load = new Session.ChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection, linkedPlayerID, channelName, channelID, json.optString("region"));
                    if (!channel.provideOption()) {
                        selectChannelConnectOption(load, new Session.SelectChannelConnectOptionListener() {
                            @Override
                            public void onSelect(Result result) {
                                listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                            }
                        });
                        return;
                    }
                    options.add(load);
                    options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.UpdateChannelConnection, session.getPlayerID(), channelName, channelID, session.getRegion()));
                    if (channel.provideCancelOption())
                        options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.Cancel, session.getPlayerID(), channelName, channelID, session.getRegion()));
                    listener.onConnect(result, options);
                }
            }
        });
    }

    private Session.ConnectToChannelListener storeOnSuccess(final String channelName, final String channelID, final Session.ConnectToChannelListener listener) {
        return new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> options) {
                if (result.isSuccess())
                    setChannelID(channelName, channelID);
                if (listener != null)
                    listener.onConnect(result, options);
            }
        };
    }

    private static String channelPath(IChannel channel, String channelID) {
        return "/channels/" + channel.getCode() + "/" + channelID;
    }

    public void selectChannelConnectOption(final Session.ChannelConnectOption option, final Session.SelectChannelConnectOptionListener listener) {
        final IChannel channel = option == null ? null : getChannel(option.getChannelName());
        if (channel == null || option.getType() == null) {
            if (listener != null)
                listener.onSelect(channel == null ? unknownChannel(option == null ? null : option.getChannelName()) : new Result(196610, "Option type is null"));
            return;
        }
        final String channelName = option.getChannelName();
        final SessionImpl session = SessionImpl.getInstance();
        switch (option.getType()) {
            case UpdateChannelConnection:
                channel.setChannel(session.getPlayerID(), option.getChannelID(), channelName, storeOnSuccess(channelName, option.getChannelID(), new Session.ConnectToChannelListener() {
                    @Override
                    public void onConnect(Result result, List<Session.ChannelConnectOption> options) {
                        if (result.isSuccess())
                            UIView.onUpdatedSession(option.getType().getValue());
                        if (listener != null)
                            listener.onSelect(result);
                    }
                }));
                break;
            case LoadChannelConnection:
            case CreateChannelConnection:
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("gameCode", Configuration.getGameCode());
                params.put("deviceKey", session.getDeviceKey());
                String path = option.getType() == Session.ChannelConnectOptionType.LoadChannelConnection ? "/load" : "/create";
                session.post(channelPath(channel, option.getChannelID()) + path, params, new SessionImpl.ResponseListener() {
                    @Override
                    public void onResponse(Result result, JSONObject json) {
                        if (result.isSuccess()) {
                            session.applyPlayer(json);
                            setChannelID(channelName, option.getChannelID());
                            UIView.onUpdatedSession(option.getType().getValue());
                        }
                        if (listener != null)
                            listener.onSelect(result);
                    }
                });
                break;
            default:
                channel.signOut(new Session.DisconnectFromChannelListener() {
                    @Override
                    public void onDisconnect(Result result) {
                        if (listener != null)
                            listener.onSelect(new Result(0, "Canceled"));
                    }
                });
                break;
        }
    }

    public void disconnectFromChannel(final String channelName, final Session.DisconnectFromChannelListener listener) {
        final IChannel channel = getChannel(channelName);
        final String channelID = getChannelID(channelName);
        if (channel == null || channelID == null) {
            if (listener != null)
                listener.onDisconnect(channel == null ? unknownChannel(channelName) : new Result(196610, "Not connected : " + channelName));
            return;
        }
        final SessionImpl session = SessionImpl.getInstance();
        session.post(channelPath(channel, channelID) + "/disconnect", session.playerParams(), new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (!result.isSuccess()) {
                    if (listener != null)
                        listener.onDisconnect(result);
                    return;
                }
                setChannelID(channelName, null);
                channel.signOut(listener);
            }
        });
    }

    /** At sign-in, signs each channel connected on this device in again. */
    void autoSignIn() {
        for (IChannel channel : channels.values()) {
            if (getChannelID(channel.getName()) == null)
                continue;
            channel.autoSignIn(new Session.ChannelSignInListener() {
                @Override
                public void onChannelSignIn(Result result, String channelName) {
                    Session.ChannelSignInListener listener = SessionImpl.getInstance().getChannelSignInListener();
                    if (listener != null)
                        listener.onChannelSignIn(result, channelName);
                }
            });
        }
    }

    public void onResume() {
        for (IChannel channel : channels.values())
            channel.onResume();
    }

    public void onPause() {
        for (IChannel channel : channels.values())
            channel.onPause();
    }

    public void onStop() {
        for (IChannel channel : channels.values())
            channel.onStop();
    }

    public void onDestroy() {
        for (IChannel channel : channels.values())
            channel.onDestroy();
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        for (IChannel channel : channels.values())
            channel.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IChannel channel : channels.values())
            channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IChannel channel : channels.values())
            channel.onActivityResult(requestCode, resultCode, data);
    }
}

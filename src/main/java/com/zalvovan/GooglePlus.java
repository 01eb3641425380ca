package com.zalvovan;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Play games account: authenticate, the player's profile, and friends who play the
 * game (app buddies) or could be invited (buddies). The plus scope, when on, joins the next
 * authentication.
 */
public class GooglePlus {
    private static final String TAG = GooglePlus.class.getSimpleName();
    private static final Scope PLUS_SCOPE = new Scope("https://www.googleapis.com/auth/plus.login");
    private static final int INVITABLE_PAGE_SIZE = 25;

    private static boolean addPlusScope = false;
    private static GoogleApiClient googleApiClient;
    private static Bundle connectionHint;

    public interface AuthenticateListener {
        void onAuthenticated(Result result);
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, GooglePlusProfile googlePlusProfile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<GooglePlusProfile> appBuddies, List<GooglePlusProfile> buddies);
    }

    public static class GooglePlusProfile {
        private String playerID;
        private String googlePlusID;
        private String nickname;
        private String profileImageURL;

        public GooglePlusProfile(String playerID, Player player) {
            this.playerID = playerID;
            this.googlePlusID = player.getPlayerId();
            this.nickname = player.getDisplayName();
            this.profileImageURL = player.getIconImageUrl();
        }

        public String getPlayerID() { return playerID; }

        public String getGooglePlusID() { return googlePlusID; }

        public String getNickname() { return nickname; }

        public String getProfileImageURL() { return profileImageURL; }

        @Override
        public String toString() {
            return "GooglePlusProfile{PlayerID=" + playerID + ", GooglePlusID=" + googlePlusID + ", Nickname=" + nickname + "}";
        }
    }

    public static void setAddPlusScope(boolean add) {
        Log.APICalled("void GooglePlus.setAddPlusScope(boolean add)", String.valueOf(add));
        addPlusScope = add;
    }

    public static boolean getAddPlusScope() {
        return addPlusScope;
    }

    public static Bundle getConnectionHint() {
        return connectionHint;
    }

    public static GoogleApiClient getGoogleAPIClient() {
        return googleApiClient;
    }

    /** Connects the games client on the current activity; the listener hears the outcome. */
    public static void authenticate(final AuthenticateListener listener) {
        Log.APICalled("void GooglePlus.authenticate(AuthenticateListener listener)", null);
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            if (listener != null)
                listener.onAuthenticated(new Result(196610, -109003, "Activity is null"));
            return;
        }
        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity).addApi(Games.API).addScope(Games.SCOPE_GAMES);
        if (addPlusScope)
            builder.addScope(PLUS_SCOPE);
        googleApiClient = builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle hint) {
                connectionHint = hint;
                if (listener != null)
                    listener.onAuthenticated(new Result(0, "Success"));
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.w(TAG, "connection suspended : " + cause);
            }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                if (listener != null)
                    listener.onAuthenticated(new Result(65538, "Connection failed : " + result));
            }
        }).build();
        googleApiClient.connect();
    }

    private static boolean isConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    /** The signed-in games player, with the SDK player's ID. */
    public static void requestMyProfile(RequestMyProfileListener listener) {
        Log.APICalled("void GooglePlus.requestMyProfile(RequestMyProfileListener listener)", null);
        if (listener == null)
            return;
        Player player = isConnected() ? Games.Players.getCurrentPlayer(googleApiClient) : null;
        if (player == null)
            listener.onReceived(SessionImpl.notAuthenticated(), null);
        else
            listener.onReceived(new Result(0, "Success"), new GooglePlusProfile(SessionImpl.getInstance().getPlayerID(), player));
    }

    public static void requestFriends(final RequestFriendsListener listener) {
        Log.APICalled("void GooglePlus.requestFriends(RequestFriendsListener listener)", null);
        if (listener == null)
            return;
        if (!isConnected()) {
            listener.onReceived(SessionImpl.notAuthenticated(), new ArrayList<GooglePlusProfile>(), new ArrayList<GooglePlusProfile>());
            return;
        }
        Games.Players.loadConnectedPlayers(googleApiClient, false).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
            @Override
            public void onResult(Players.LoadPlayersResult connected) {
                final List<GooglePlusProfile> appBuddies = profiles(connected);
                if (!connected.getStatus().isSuccess()) {
                    listener.onReceived(loadFailed(connected), new ArrayList<GooglePlusProfile>(), new ArrayList<GooglePlusProfile>());
                    return;
                }
                Games.Players.loadInvitablePlayers(googleApiClient, INVITABLE_PAGE_SIZE, false).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
                    @Override
                    public void onResult(Players.LoadPlayersResult invitable) {
                        List<GooglePlusProfile> buddies = profiles(invitable);
                        if (!invitable.getStatus().isSuccess())
                            listener.onReceived(loadFailed(invitable), new ArrayList<GooglePlusProfile>(), new ArrayList<GooglePlusProfile>());
                        else
                            listener.onReceived(new Result(0, "Success"), appBuddies, buddies);
                    }
                });
            }
        });
    }

    private static Result loadFailed(Players.LoadPlayersResult result) {
        return new Result(65538, "Loading players failed : " + result.getStatus());
    }

    private static List<GooglePlusProfile> profiles(Players.LoadPlayersResult result) {
        List<GooglePlusProfile> list = new ArrayList<GooglePlusProfile>();
        try {
            for (Player player : result.getPlayers())
                list.add(new GooglePlusProfile(null, player));
        } finally {
            result.release();
        }
        return list;
    }
}

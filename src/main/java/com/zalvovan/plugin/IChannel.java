package com.zalvovan.plugin;

import android.content.Intent;

import com.zalvovan.Session;

/**
 * A channel plug-in: an outside sign-in service (Naver, Facebook, ...) that a player can connect to
 * the SDK player. core.ChannelManager keeps them by name and drives them for Session.
 */
public interface IChannel {
    /** Logs the plug-in's state. */
    void print();

    /** The channel's numeric code as a string, for example "7". */
    String getCode();

    /** The key under which the channel's user ID is sent, for example "naverKey". */
    String getIdKey();

    /** The channel's name, for example "Naver". */
    String getName();

    /** Whether the app carries what the channel's SDK needs (its classes and settings). */
    boolean checkConfiguration();

    void initialize();

    /** Whether connecting may answer with options to choose from. */
    boolean provideOption();

    /** Whether the options include Cancel. */
    boolean provideCancelOption();

    /** Signs in to the channel and then links its user to the player. */
    void signIn(Session.ConnectToChannelListener connectToChannelListener);

    /** Signs in again without asking the user, at session sign-in. */
    void autoSignIn(Session.ChannelSignInListener channelSignInListener);

    void signOut(Session.DisconnectFromChannelListener disconnectFromChannelListener);

    /** Links the channel's user to a player on the server. */
    void setChannel(String playerID, String channelID, String channelName, Session.ConnectToChannelListener connectToChannelListener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(android.content.res.Configuration newConfig);
}

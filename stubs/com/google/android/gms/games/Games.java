/*
 * Stand-in for Google Play games' Games entry point (outside the project): the API, its scope and
 * the players client, and signing out.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;

public class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();

    /** Signs the player out of the game; the client must be connected. */
    public static PendingResult<Boolean> signOut(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return new PendingResult<Boolean>(Boolean.TRUE);
    }
}

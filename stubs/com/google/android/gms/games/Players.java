/*
 * Stand-in for Google Play games' players client (outside the project). The signed-in player and
 * the player's friends who play the game (connected) or could be invited are the stand-in's state,
 * which a test or the example may fill. A load on a client that is not connected ends with
 * SIGN_IN_REQUIRED and no players.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Players {
    public static Player currentPlayer = new Player("g0000000001", "Stand-in Player", null);
    public static final List<Player> connectedPlayers = new ArrayList<Player>();
    public static final List<Player> invitablePlayers = new ArrayList<Player>();

    public interface LoadPlayersResult {
        Status getStatus();

        PlayerBuffer getPlayers();

        void release();
    }

    /** The signed-in player, or null while the client is not connected. */
    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.isConnected() ? currentPlayer : null;
    }

    public PendingResult<LoadPlayersResult> loadConnectedPlayers(GoogleApiClient client, boolean forceReload) {
        return load(client, connectedPlayers);
    }

    public PendingResult<LoadPlayersResult> loadInvitablePlayers(GoogleApiClient client, int pageSize, boolean forceReload) {
        return load(client, invitablePlayers);
    }

    private static PendingResult<LoadPlayersResult> load(GoogleApiClient client, List<Player> players) {
        final boolean connected = client.isConnected();
        final PlayerBuffer buffer = new PlayerBuffer(connected ? new ArrayList<Player>(players) : new ArrayList<Player>());
        return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
            @Override
            public Status getStatus() {
                return new Status(connected ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED);
            }

            @Override
            public PlayerBuffer getPlayers() {
                return buffer;
            }

            @Override
            public void release() {
                buffer.release();
            }
        });
    }
}

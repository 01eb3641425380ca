/*
 * Stand-in for Google Play games' players client (outside the project). The signed-in player and
 * the player's friends who play the game (connected) or could be invited are the stand-in's state,
 * which a test or the example may fill.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class Players {
    public static Player currentPlayer = new Player("g0000000001", "Stand-in Player", null);
    public static final List<Player> connectedPlayers = new ArrayList<Player>();
    public static final List<Player> invitablePlayers = new ArrayList<Player>();

    public interface LoadPlayersResult {
        PlayerBuffer getPlayers();

        void release();
    }

    /** The signed-in player, or null while the client is not connected. */
    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.isConnected() ? currentPlayer : null;
    }

    public PendingResult<LoadPlayersResult> loadConnectedPlayers(GoogleApiClient client, boolean forceReload) {
        return load(connectedPlayers);
    }

    public PendingResult<LoadPlayersResult> loadInvitablePlayers(GoogleApiClient client, int pageSize, boolean forceReload) {
        return load(invitablePlayers);
    }

    private static PendingResult<LoadPlayersResult> load(List<Player> players) {
        final PlayerBuffer buffer = new PlayerBuffer(new ArrayList<Player>(players));
        return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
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

/*
 * Stand-in for Google Play games' PlayerBuffer (outside the project): a list of players.
 */
package com.google.android.gms.games;

import java.util.Iterator;
import java.util.List;

public class PlayerBuffer implements Iterable<Player> {
    private final List<Player> players;

    PlayerBuffer(List<Player> players) {
        this.players = players;
    }

    @Override
    public Iterator<Player> iterator() {
        return players.iterator();
    }

    /** Empties the buffer, as the real one frees its data. */
    public void release() {
        players.clear();
    }
}

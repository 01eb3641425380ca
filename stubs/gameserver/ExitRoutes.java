/*
 * The game server stand-in's exit view, which the marblePopUrl answer (PromotionRoutes) carries
 * beside the promotion's popups: the game that a game's operator promotes on its exit view (here
 * the tests and the example, through promote()), with the link that the view opens and its image,
 * a PNG of the promoted game's own colour (CalendarRoutes draws it).
 */
package gameserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ExitRoutes {
    /** The promoted game and its link by game code. */
    private static final Map<String, String[]> promoted = new HashMap<String, String[]>();

    /** Promotes the target game, opened by the link, on the game's exit view. */
    public static synchronized void promote(String gameCode, String targetGameCode, String link) {
        promoted.put(gameCode, new String[] {targetGameCode, link});
    }

    public static synchronized void clear() {
        promoted.clear();
    }

    /** The game's exit view: {game: {imgUrl, link, seq}}, or {} when it promotes none. */
    static synchronized JSONObject exitView(String gameCode) throws Exception {
        String[] game = promoted.get(gameCode);
        if (game == null)
            return new JSONObject();
        String colour = String.format("%06X", game[0].hashCode() & 0x7F7F7F);
        return new JSONObject().put("game", new JSONObject().put("imgUrl", CalendarRoutes.image(240, 320, colour))
                .put("link", game[1]).put("seq", Math.abs(game[0].hashCode() % 1000)));
    }
}

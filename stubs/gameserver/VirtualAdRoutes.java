/*
 * Stand-in for the virtual advertising service, an outside ad service: the page of each game's ad
 * slot (virtualAdUrl/{gameCode}/{slot}) with the ad that an advertiser booked there (book()), a
 * solid block with its text, or an empty page for a slot with none.
 */
package gameserver;

import java.util.HashMap;
import java.util.Map;

public class VirtualAdRoutes {
    /** The booked ads' texts by "gameCode/slot". */
    private static final Map<String, String> ads = new HashMap<String, String>();

    static void register(GameServer server) {
        server.url("virtualAdUrl", "/vad");
        server.route("/vad/", VirtualAdRoutes::page);
    }

    public static synchronized void book(String gameCode, int slot, String text) {
        ads.put(gameCode + "/" + slot, text);
    }

    private static synchronized GameServer.Response page(GameServer.Request request) {
        String slot = request.path.substring("/vad/".length());
        String ad = ads.containsKey(slot) ? "<div style=\"background:#2E7D32;color:#FFFFFF;padding:24px\">"
                + ads.get(slot).replace("&", "&amp;").replace("<", "&lt;") + "</div>" : "";
        return new GameServer.Response(200, "text/html; charset=utf-8", "<html><body>" + ad + "</body></html>");
    }
}

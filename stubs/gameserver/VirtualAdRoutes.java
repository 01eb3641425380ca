/*
 * Stand-in for the virtual advertising service, an outside ad service: the page of each game's ad
 * slot (virtualAdUrl/{gameCode}/{slot}), with no ad booked in it.
 */
package gameserver;

public class VirtualAdRoutes {
    static void register(GameServer server) {
        server.url("virtualAdUrl", "/vad");
        server.route("/vad/", request -> new GameServer.Response(200, "text/html; charset=utf-8", "<html><body></body></html>"));
    }
}

/*
 * The game server stand-in's exit view (under marblePopUrl, which the SDK asks after each
 * sign-in): the game that a game's operator promotes on its exit view (here the tests and the
 * example, through promote()), with the link that the view opens and its image, a PNG of the
 * promoted game's colour served under /marblepop/image/. The same answer lists the game's
 * promotion popups (PromotionRoutes).
 */
package gameserver;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ExitRoutes {
    /** The promoted game and its link by game code. */
    private static final Map<String, String[]> promoted = new HashMap<String, String[]>();

    static void register(GameServer server) {
        server.url("marblePopUrl", "/marblepop");
        server.route("/marblepop", request -> {
            String[] game = promotion(request.param("gameCode"));
            JSONObject exitView = new JSONObject();
            if (game != null)
                exitView.put("game", new JSONObject().put("imgUrl", server.getUrl() + "/marblepop/image/" + game[0] + ".png")
                        .put("link", game[1]).put("seq", Math.abs(game[0].hashCode() % 1000)));
            return GameServer.ok(new JSONObject().put("exitView", exitView).put("webView", PromotionRoutes.webView(request.param("gameCode"))));
        });
        server.route("/marblepop/image/", ExitRoutes::image);
    }

    /** Promotes the target game, opened by the link, on the game's exit view. */
    public static synchronized void promote(String gameCode, String targetGameCode, String link) {
        promoted.put(gameCode, new String[] {targetGameCode, link});
    }

    public static synchronized void clear() {
        promoted.clear();
    }

    private static synchronized String[] promotion(String gameCode) {
        return promoted.get(gameCode);
    }

    /** GET /marblepop/image/{gameCode}.png: a 240x320 image of the game's colour. */
    private static GameServer.Response image(GameServer.Request request) throws Exception {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (!name.endsWith(".png"))
            return GameServer.error(404, 404, "No image : " + request.path);
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        int colour = name.hashCode() & 0x7F7F7F;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new GameServer.Response(200, "image/png", png.toByteArray());
    }
}

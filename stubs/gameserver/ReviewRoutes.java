/*
 * The game server stand-in's review server for the SDK's GameReview kit: each game's review
 * campaign (open or not, and every how many calls a device asks, set with campaign()), the review
 * info and the one reward per player while the campaign is open (under reviewInfoUrl: GET and
 * POST /v2/goodReview, the player's game token in the gameToken header), and the page where a
 * player writes a review (under reviewUrl: /reply/{gameCode}/99, whose form goes to .../result).
 */
package gameserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReviewRoutes {
    /** Each game's campaign: {open, accessCount}; a game without one is open, asking every 3rd call. */
    private static final Map<String, int[]> campaigns = new HashMap<String, int[]>();
    /** The players (gameCode/playerId) rewarded. */
    private static final Set<String> rewarded = new HashSet<String>();

    static void register(GameServer server) {
        server.url("reviewInfoUrl", "/review/info");
        server.url("reviewUrl", "/review");
        server.route("/review/info/v2/goodReview", ReviewRoutes::goodReview);
        server.route("/review/reply/", ReviewRoutes::reply);
    }

    public static synchronized void campaign(String gameCode, boolean open, int accessCount) {
        campaigns.put(gameCode, new int[] {open ? 1 : 0, accessCount});
    }

    public static synchronized void clear() {
        campaigns.clear();
        rewarded.clear();
    }

    /** GET: the review info for the player; POST: the player's reward, once. */
    private static synchronized GameServer.Response goodReview(GameServer.Request request) throws Exception {
        String gameCode = request.param("serviceCode");
        GameServer.Player player = GameServer.get().players.get(request.param("userKey"));
        if (player == null || !player.gameCode.equals(gameCode) || !player.gameToken.equals(request.headers.getFirst("gameToken")))
            return GameServer.error(401, 401, "Not signed in");
        String key = gameCode + "/" + player.playerId;
        int[] campaign = campaigns.containsKey(gameCode) ? campaigns.get(gameCode) : new int[] {1, 3};
        if ("POST".equals(request.method)) {
            if (campaign[0] != 1 || !rewarded.add(key))
                return GameServer.error(200, 3001, campaign[0] != 1 ? "Closed" : "Already rewarded");
            return GameServer.ok(new JSONObject().put("rewardCode", "review_reward_" + gameCode));
        }
        JSONObject game = GameServer.get().games.get(gameCode);
        return GameServer.ok(new JSONObject().put("title", "Enjoying the game?").put("description", "Tell us what you think.")
                .put("buttonMarket", "Rate it").put("buttonOpinion", "Write a review").put("buttonLater1", "Later")
                .put("buttonLater2", "Don't ask again").put("rewardTitle", "Thank you!").put("rewardDesc", "Your reward is in your mailbox.")
                .put("buttonClose", "Close").put("marketUrl", new JSONObject().put("googlePackage", game.optString("packageName")).put("tStorePackage", ""))
                .put("open", campaign[0] == 1).put("accessCount", campaign[1]).put("rewarded", rewarded.contains(key)));
    }

    /** /reply/{gameCode}/99: the review form, sent to .../result. */
    private static GameServer.Response reply(GameServer.Request request) throws Exception {
        String[] parts = request.path.split("/");
        boolean result = parts.length == 6 && "result".equals(parts[5]);
        if (!result && (parts.length != 5 || !"99".equals(parts[4])))
            return GameServer.error(404, 404, "No review page : " + request.path);
        return GameServer.page("Review", result ? "Thank you!"
                : "<form action='" + request.path + "/result'><textarea name='review'></textarea><input type='submit' value='Send'></form>");
    }
}

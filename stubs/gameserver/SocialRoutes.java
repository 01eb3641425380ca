/*
 * The game server stand-in's social routes (auth server, form posts from signed-in players): the
 * SDK's own accounts (EveryZalvovan), the profile and friends of the account that a player links
 * under emailIdKey, the friends split into players of the game and others (the accounts and
 * friendships are this stand-in's state: account() makes one).
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SocialRoutes {
    /** EveryZalvovan accounts by cn, and each account's friends. */
    public static final Map<String, JSONObject> accounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public static final Map<String, Set<String>> friends = Collections.synchronizedMap(new LinkedHashMap<String, Set<String>>());

    private final GameServer server;

    static void register(GameServer server) {
        SocialRoutes routes = new SocialRoutes(server);
        server.route("/auth/everyZalvovan/", routes::everyZalvovan);
    }

    private SocialRoutes(GameServer server) {
        this.server = server;
    }

    /** A new account (a friend of friendOf, if given); answers its cn. */
    public static String account(String nickname, String friendOf) throws Exception {
        String cn = "ez" + (accounts.size() + 1);
        accounts.put(cn, new JSONObject().put("cn", cn).put("nickname", nickname).put("introduceText", "Hi, I am " + nickname)
                .put("profileImage", "https://ez.example/" + cn + ".png").put("profileThumbnailImage", "https://ez.example/" + cn + "_s.png"));
        friends.put(cn, new HashSet<String>());
        if (friendOf != null) {
            friends.get(friendOf).add(cn);
            friends.get(cn).add(friendOf);
        }
        return cn;
    }

    /** /auth/everyZalvovan/profile and /friends. */
    private GameServer.Response everyZalvovan(GameServer.Request request) throws Exception {
        GameServer.Player player = server.signedIn(request);
        if (player == null)
            return GameServer.error(401, 1001, "Invalid game token");
        String cn = player.channels.optString("emailIdKey", null);
        if (cn == null || !accounts.containsKey(cn))
            return GameServer.error(404, 4004, "No EveryZalvovan account is linked to " + player.playerId);
        if (request.path.endsWith("/profile"))
            return GameServer.ok(new JSONObject(accounts.get(cn).toString()).put("playerId", player.playerId));
        JSONArray appBuddies = new JSONArray();
        JSONArray buddies = new JSONArray();
        for (String friend : new ArrayList<String>(friends.get(cn))) {
            JSONObject profile = new JSONObject(accounts.get(friend).toString());
            for (GameServer.Player other : new ArrayList<GameServer.Player>(server.players.values())) {
                if (other.gameCode.equals(player.gameCode) && friend.equals(other.channels.optString("emailIdKey")))
                    profile.put("playerId", other.playerId);
            }
            (profile.has("playerId") ? appBuddies : buddies).put(profile);
        }
        return GameServer.ok(new JSONObject().put("appBuddies", appBuddies).put("buddies", buddies));
    }
}

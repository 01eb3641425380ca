/*
 * The game server stand-in's social routes (auth server, form posts from signed-in players): the
 * SDK's own accounts (EveryZalvovan), the profile and friends of the account that a player links
 * under emailIdKey, the friends split into players of the game and others (the accounts and
 * friendships are this stand-in's state: account() makes one); and the Facebook invitations that
 * players record (inviter and invited Facebook users), the inviters of a Facebook user, and
 * deleting them.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialRoutes {
    /** EveryZalvovan accounts by cn, and each account's friends. */
    public static final Map<String, JSONObject> accounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public static final Map<String, Set<String>> friends = Collections.synchronizedMap(new LinkedHashMap<String, Set<String>>());

    private final GameServer server;
    /** Facebook invitations: {gameCode, playerId, facebookId, name, invited}. */
    private final List<JSONObject> invitations = new ArrayList<JSONObject>();

    static void register(GameServer server) {
        SocialRoutes routes = new SocialRoutes(server);
        server.route("/auth/everyZalvovan/", routes::everyZalvovan);
        server.route("/auth/facebook/", routes::facebook);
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
            GameServer.Player linked = ChannelRoutes.linkedPlayer(server, player.gameCode, "emailIdKey", friend);
            if (linked != null)
                profile.put("playerId", linked.playerId);
            (profile.has("playerId") ? appBuddies : buddies).put(profile);
        }
        return GameServer.ok(new JSONObject().put("appBuddies", appBuddies).put("buddies", buddies));
    }

    /** /auth/facebook/invitations {name, invited}, /inviters and /inviters/delete {playerIds}, for the player's facebookId. */
    private synchronized GameServer.Response facebook(GameServer.Request request) throws Exception {
        GameServer.Player player = server.signedIn(request);
        String me = request.param("facebookId");
        if (player == null || me == null)
            return GameServer.error(401, 1001, "Invalid game token or no facebookId");
        if (request.path.endsWith("/invitations")) {
            JSONArray invited = new JSONArray(request.param("invited"));
            for (int i = 0; i < invited.length(); i++)
                invitations.add(new JSONObject().put("gameCode", player.gameCode).put("playerId", player.playerId).put("facebookId", me)
                        .put("name", request.param("name")).put("invited", invited.getString(i)));
            return GameServer.ok(new JSONObject());
        }
        Set<String> deleted = new HashSet<String>();
        JSONArray ids = new JSONArray(request.path.endsWith("/delete") ? request.param("playerIds") : "[]");
        for (int i = 0; i < ids.length(); i++)
            deleted.add(ids.getString(i));
        Set<String> listed = new HashSet<String>();
        JSONArray inviters = new JSONArray();
        for (JSONObject invitation : new ArrayList<JSONObject>(invitations)) {
            String inviter = invitation.getString("playerId");
            if (!invitation.getString("gameCode").equals(player.gameCode) || !invitation.getString("invited").equals(me))
                continue;
            if (deleted.contains(inviter))
                invitations.remove(invitation);
            else if (listed.add(inviter))
                inviters.put(invitation);
        }
        return GameServer.ok(new JSONObject().put("inviters", inviters));
    }
}

/*
 * The game server stand-in's community (forum) server: each game's official community (its cafe
 * ID and the operator's articles, set with openCafe() and postOfficial()) and its guilds. A
 * signed-in player keeps its game player (forum profile) and game characters; a character masters
 * the guilds it makes, joins and leaves guilds and writes on their boards; the news of a character
 * are the articles that others wrote on its community's board since it last asked. Form posts
 * under forumUrl, named as ForumGuild's calls; the community pages that the forum kit shows are
 * GET official?gameCode= and guild?gameCode=&guildId=.
 */
package gameserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForumRoutes {
    private static final long OFFICIAL_BBS = 1;
    private static final Map<String, Community> communities = new HashMap<String, Community>();
    private static long lastArticleId;
    private static long lastBbsId = OFFICIAL_BBS;

    private static class Community {
        String cafeId;
        final Map<String, JSONObject> players = new HashMap<String, JSONObject>();
        /** Characters by ID, and the player of each. */
        final Map<String, JSONObject> characters = new HashMap<String, JSONObject>();
        final Map<String, String> owners = new HashMap<String, String>();
        final Map<String, Guild> guilds = new HashMap<String, Guild>();
        /** Every board's articles, oldest first: {articleId, bbsId, characterId, title, content}. */
        final List<JSONObject> articles = new ArrayList<JSONObject>();
        /** "characterId/bbsId" to the last article ID that isNews told the character of. */
        final Map<String, Long> seen = new HashMap<String, Long>();
    }

    private static class Guild {
        final JSONObject json;
        final long bbsId = ++lastBbsId;
        final List<String> members = new ArrayList<String>();
        int memberCount = 1;

        Guild(JSONObject json) {
            this.json = json;
        }

        String master() {
            return json.optString("masterCharacterId");
        }
    }

    static void register(GameServer server) {
        server.url("forumUrl", "/forum");
        server.route("/forum/", request -> forum(server, request));
    }

    private static Community community(String gameCode) {
        if (!communities.containsKey(gameCode))
            communities.put(gameCode, new Community());
        return communities.get(gameCode);
    }

    /** The game's official cafe (its community's ID). */
    public static synchronized void openCafe(String gameCode, String cafeId) {
        community(gameCode).cafeId = cafeId;
    }

    /** An operator's article on the game's official board; answers its ID. */
    public static synchronized long postOfficial(String gameCode, String title) throws Exception {
        return post(community(gameCode), OFFICIAL_BBS, null, new JSONObject().put("title", title));
    }

    private static long post(Community community, long bbsId, String characterId, JSONObject article) throws Exception {
        community.articles.add(article.put("articleId", ++lastArticleId).put("bbsId", bbsId).put("characterId", characterId));
        return lastArticleId;
    }

    /** The JSON object of the parameter, or null if it holds none. */
    private static JSONObject object(GameServer.Request request, String key) {
        try {
            return new JSONObject(request.param(key));
        } catch (Exception e) {
            return null;
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private static GameServer.Response noGuild(String guildId) throws Exception {
        return GameServer.error(404, 4005, "No guild " + guildId);
    }

    private static GameServer.Response noCharacter(String characterId) throws Exception {
        return GameServer.error(404, 4003, "No game character " + characterId);
    }

    private static synchronized GameServer.Response forum(GameServer server, GameServer.Request request) throws Exception {
        String action = request.path.substring("/forum/".length());
        Community community = community(request.param("gameCode"));
        if (request.method.equals("GET"))
            return page(community, action, community.guilds.get(request.param("guildId")));
        GameServer.Player player = server.requireSignedIn(request);
        JSONObject me = community.players.get(player.playerId);
        JSONObject given = object(request, "player");
        JSONObject characterGiven = object(request, "character");
        JSONObject guildGiven = object(request, "guild");
        JSONObject article = object(request, "article");
        String characterId = characterGiven != null ? characterGiven.optString("characterId")
                : article != null ? article.optString("characterId") : String.valueOf(request.param("characterId"));
        String guildId = guildGiven != null ? guildGiven.optString("guildId") : request.param("guildId") != null ? request.param("guildId")
                : characterGiven != null ? characterGiven.optString("guildId") : "";
        JSONObject character = player.playerId.equals(community.owners.get(characterId)) ? community.characters.get(characterId) : null;
        Guild guild = community.guilds.get(guildId);
        JSONObject answer = new JSONObject();
        switch (action) {
            case "officialCafeId":
                if (community.cafeId == null)
                    return GameServer.error(404, 4009, "No official cafe");
                answer.put("cafeId", community.cafeId);
                break;
            case "checkGuildExistence":
                answer.put("exists", guild != null);
                break;
            case "createGamePlayer":
                if (me != null)
                    return GameServer.error(409, 4002, "Game player exists");
                if (given == null)
                    return GameServer.error(400, 4000, "No player");
                community.players.put(player.playerId, given);
                break;
            case "updateGamePlayer":
            case "requestGamePlayer":
                if (me == null)
                    return GameServer.error(404, 4001, "No game player");
                if (given != null)
                    merge(me, given);
                answer.put("player", me);
                break;
            case "createGameCharacter":
                if (me == null)
                    return GameServer.error(404, 4001, "No game player");
                if (characterGiven == null || characterId.isEmpty() || community.characters.containsKey(characterId))
                    return GameServer.error(409, 4004, "Game character exists or has no ID : " + characterId);
                community.characters.put(characterId, characterGiven);
                community.owners.put(characterId, player.playerId);
                break;
            case "updateGameCharacter":
            case "requestGameCharacter":
                if (character == null)
                    return noCharacter(characterId);
                if (characterGiven != null)
                    merge(character, characterGiven);
                answer.put("character", character);
                break;
            case "deleteGameCharacter":
                if (character == null)
                    return noCharacter(characterId);
                community.characters.remove(characterId);
                community.owners.remove(characterId);
                for (Guild each : community.guilds.values())
                    each.members.remove(characterId);
                break;
            case "createGuild":
                if (guildGiven == null || guildId.isEmpty() || guild != null)
                    return GameServer.error(409, 4006, "Guild exists or has no ID : " + guildId);
                guild = new Guild(guildGiven);
                if (!player.playerId.equals(community.owners.get(guild.master())))
                    return noCharacter(guild.master());
                guild.members.add(guild.master());
                community.guilds.put(guildId, guild);
                break;
            case "updateGuild":
            case "closeGuild":
                if (guild == null)
                    return noGuild(guildId);
                if (!player.playerId.equals(community.owners.get(guild.master())) || action.equals("closeGuild") && !guild.master().equals(characterId))
                    return GameServer.error(403, 4007, "Not the guild master");
                if (guildGiven != null)
                    merge(guild.json, guildGiven);
                else
                    community.guilds.remove(guildId);
                break;
            case "createGuildMember":
            case "withdrawGuildMember":
            case "createGuildArticle":
                if (guild == null)
                    return noGuild(guildId);
                if (character == null && !action.equals("withdrawGuildMember"))
                    return noCharacter(characterId);
                if (action.equals("createGuildMember")) {
                    if (!guild.members.contains(characterId))
                        guild.members.add(characterId);
                } else if (!guild.members.contains(characterId)) {
                    return GameServer.error(403, 4008, "Not a member of the guild : " + characterId);
                } else if (action.equals("withdrawGuildMember")) {
                    guild.members.remove(characterId);
                } else {
                    answer.put("articleId", post(community, guild.bbsId, characterId, article)).put("bbsId", guild.bbsId);
                }
                if (request.param("guildMemberCount") != null)
                    guild.memberCount = Integer.parseInt(request.param("guildMemberCount"));
                break;
            case "isNews":
                if (character == null)
                    return noCharacter(characterId);
                news(community, characterId, request.param("type").equals("GUILD"), answer);
                break;
            default:
                return GameServer.error(404, 404, "No route : " + request.path);
        }
        return GameServer.ok(answer);
    }

    /** The articles that others wrote on the character's board since it last asked, and whether the latest is its own. */
    private static void news(Community community, String characterId, boolean guild, JSONObject answer) throws Exception {
        long bbsId = guild ? -1 : OFFICIAL_BBS;
        for (Guild each : community.guilds.values())
            bbsId = guild && each.members.contains(characterId) ? each.bbsId : bbsId;
        String key = characterId + "/" + bbsId;
        long seen = community.seen.containsKey(key) ? community.seen.get(key) : 0;
        int count = 0;
        JSONObject latest = null;
        for (JSONObject article : community.articles) {
            if (article.getLong("bbsId") != bbsId)
                continue;
            latest = article;
            if (article.getLong("articleId") > seen && !characterId.equals(article.optString("characterId")))
                count++;
        }
        community.seen.put(key, latest == null ? seen : latest.getLong("articleId"));
        answer.put("count", count).put("isLikeLatest", latest != null && characterId.equals(latest.optString("characterId")));
    }

    /** GET official or guild (guildId): the board's articles as a page. */
    private static GameServer.Response page(Community community, String page, Guild guild) throws Exception {
        long bbsId = page.equals("official") ? OFFICIAL_BBS : guild != null && page.equals("guild") ? guild.bbsId : -1;
        guild = bbsId == OFFICIAL_BBS ? null : guild;
        if (bbsId < 0)
            return noGuild(page);
        String title = guild == null ? "Official" : guild.json.optString("name") + " (" + guild.memberCount + " members)";
        StringBuilder html = new StringBuilder("<ul>");
        for (JSONObject article : community.articles) {
            if (article.getLong("bbsId") == bbsId)
                html.append("<li>").append(GameServer.escape(article.optString("title"))).append("</li>");
        }
        return GameServer.page(title.replace("<", "&lt;"), html.append("</ul>").toString());
    }
}

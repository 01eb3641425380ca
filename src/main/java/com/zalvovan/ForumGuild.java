package com.zalvovan;

import com.zalvovan.core.SessionImpl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's community (forum) server, as the signed-in player (form posts to the URL map's
 * forumUrl, each call under its own name): the player's game player and game characters, guilds
 * (made and closed by their master character), their members and articles, the news of a
 * character's community and the official cafe's ID. Each listener may be null; without a sign-in
 * it hears 196609.
 */
public class ForumGuild {
    /** A call that answers its result alone. */
    interface ResultListener {
        void onReceived(Result result);
    }

    public interface IsNewsListener {
        /** newsCount: the articles that others wrote since the character last asked; isLikeLatest: the latest is its own. */
        void onReceived(Result result, int newsCount, boolean isLikeLatest);
    }

    public interface CreateArticleListener {
        void onReceived(Result result, long articleId, long bbsId);
    }

    public interface RequestGamePlayerListener {
        void onReceived(Result result, ForumPlayerParameter player);
    }

    public interface RequestGameCharacterListener {
        void onReceived(Result result, ForumCharacterParameter character);
    }

    public interface CheckGuildExistenceListener {
        void onReceived(Result result, boolean isGuildExist);
    }

    public interface OfficialCafeIdListener {
        void onReceived(Result result, String cafeId);
    }

    public interface CreateGamePlayerListener extends ResultListener {
    }

    public interface UpdateGamePlayerListener extends ResultListener {
    }

    public interface CreateGuildMemberListener extends ResultListener {
    }

    public interface WithdrawUserListener extends ResultListener {
    }

    public interface CreateGuildListener extends ResultListener {
    }

    public interface UpdateGuildInfoListener extends ResultListener {
    }

    public interface CloseGuildListener extends ResultListener {
    }

    public interface CreateGameCharacterListener extends ResultListener {
    }

    public interface UpdateGameCharacterListener extends ResultListener {
    }

    public interface DeleteGameCharacterListener extends ResultListener {
    }

    /** The form parameters (key, value, ...), each value as text. */
    private static Map<String, String> params(Object... keyValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2)
            params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        return params;
    }

    private static void post(String action, Map<String, String> params, SessionImpl.ResponseListener answer) {
        Log.APICalled("void ForumGuild." + action + "()", params.toString());
        SessionImpl session = SessionImpl.getInstance();
        session.postAsPlayer(session.getUrl("forumUrl") + "/" + action, params, answer);
    }

    private static void post(String action, Map<String, String> params, final ResultListener listener) {
        post(action, params, new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onReceived(result);
            }
        });
    }

    public static void isNews(ForumCommunityType type, String characterId, final IsNewsListener listener) {
        post("isNews", params("type", type, "characterId", characterId), new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onReceived(result, json.optInt("count"), json.optBoolean("isLikeLatest"));
            }
        });
    }

    public static void createGuildArticle(String guildId, ForumArticleParameter article, final CreateArticleListener listener) {
        post("createGuildArticle", params("guildId", guildId, "article", article.toJSONObject()), new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onReceived(result, json.optLong("articleId"), json.optLong("bbsId"));
            }
        });
    }

    public static void createGamePlayer(ForumPlayerParameter player, CreateGamePlayerListener listener) {
        post("createGamePlayer", params("player", player.toJSONObject()), listener);
    }

    public static void updateGamePlayer(ForumPlayerParameter player, UpdateGamePlayerListener listener) {
        post("updateGamePlayer", params("player", player.toJSONObject()), listener);
    }

    /** The player's game player; on failure a parameter that holds none. */
    public static void requestGamePlayer(final RequestGamePlayerListener listener) {
        post("requestGamePlayer", params(), new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onReceived(result, new ForumPlayerParameter(json.optJSONObject("player")));
            }
        });
    }

    /** The character joins the guild of its "guildId"; guildMemberCount: the guild's members in the game. */
    public static void createGuildMember(ForumCharacterParameter character, int guildMemberCount, CreateGuildMemberListener listener) {
        post("createGuildMember", params("character", character.toJSONObject(), "guildMemberCount", guildMemberCount), listener);
    }

    public static void withdrawGuildMember(String guildId, String characterId, int guildMemberCount, WithdrawUserListener listener) {
        post("withdrawGuildMember", params("guildId", guildId, "characterId", characterId, "guildMemberCount", guildMemberCount), listener);
    }

    public static void checkGuildExistence(String guildId, final CheckGuildExistenceListener listener) {
        post("checkGuildExistence", params("guildId", guildId), new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onReceived(result, json.optBoolean("exists"));
            }
        });
    }

    /** Makes the guild, mastered by its "masterCharacterId", one of the player's characters. */
    public static void createGuild(ForumGuildParameter guild, CreateGuildListener listener) {
        post("createGuild", params("guild", guild.toJSONObject()), listener);
    }

    public static void updateGuild(ForumGuildParameter guild, UpdateGuildInfoListener listener) {
        post("updateGuild", params("guild", guild.toJSONObject()), listener);
    }

    public static void closeGuild(String guildId, String guildMasterCharacterId, CloseGuildListener listener) {
        post("closeGuild", params("guildId", guildId, "characterId", guildMasterCharacterId), listener);
    }

    public static void createGameCharacter(ForumCharacterParameter character, CreateGameCharacterListener listener) {
        post("createGameCharacter", params("character", character.toJSONObject()), listener);
    }

    public static void updateGameCharacter(ForumCharacterParameter character, UpdateGameCharacterListener listener) {
        post("updateGameCharacter", params("character", character.toJSONObject()), listener);
    }

    public static void deleteGameCharacter(String characterId, DeleteGameCharacterListener listener) {
        post("deleteGameCharacter", params("characterId", characterId), listener);
    }

    /** One of the player's characters; on failure a parameter that holds none. */
    public static void requestGameCharacter(String characterId, final RequestGameCharacterListener listener) {
        post("requestGameCharacter", params("characterId", characterId), new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onReceived(result, new ForumCharacterParameter(json.optJSONObject("character")));
            }
        });
    }

    public static void officialCafeId(final OfficialCafeIdListener listener) {
        post("officialCafeId", params(), new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onReceived(result, result.isSuccess() ? json.optString("cafeId") : null);
            }
        });
    }
}

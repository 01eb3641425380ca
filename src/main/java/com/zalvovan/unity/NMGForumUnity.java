/*
 * Bridges string- and int-based calls into the forum library. Each nmg_forum_* method logs its
 * arguments, parses any JSON parameter string into a Forum*Parameter object, and calls the
 * matching ForumGuild or ForumUIView method. A handlerNum of 0 passes a null listener, so no reply
 * is produced. Any other value installs a listener that packs the Result and the returned fields
 * into an NMGMessage tagged with that handlerNum and posts it through NMGUnityPlayer.sendMessage.
 * The view-configuration methods use the same parse-with-fallback scheme as the customer-support
 * bridge, but with forum-specific fallback values.
 */
package com.zalvovan.unity;

import com.zalvovan.ForumArticleParameter;
import com.zalvovan.ForumCharacterParameter;
import com.zalvovan.ForumCommunityType;
import com.zalvovan.ForumGuild;
import com.zalvovan.ForumGuildParameter;
import com.zalvovan.ForumPlayerParameter;
import com.zalvovan.ForumUIView;
import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGForumUnity {
  private static final String TAG = NMGForumUnity.class.getSimpleName();

  public static final String VERSION = "1.2.0.4100.1";

  /**
   * forumCommunityType is converted with getForumCommunityType, so 1 selects GUILD and 0 or any
   * unknown code selects OFFICIAL.
   */
  public static void nmg_forum_isNews(int forumCommunityType, String characterId, final int handlerNum) {
    Log.i(TAG, "nmg_forum_isNews (forumCommunityType: "+forumCommunityType+", characterId: "+characterId+")");

    if (handlerNum == 0) {
      ForumGuild.isNews(getForumCommunityType(forumCommunityType), characterId, null);
    } else {
      // The listener's reply is tagged with the same handlerNum the caller passed in, so the
      // caller can match the answer to this request.
      ForumGuild.isNews(getForumCommunityType(forumCommunityType), characterId, new ForumGuild.IsNewsListener() {
        @Override
        public void onReceived(Result result, int newsCount, boolean isLikeLatest) {
          // newsCount travels under "count" and the isLikeLatest flag under "isNews"; a receiver
          // must look up these exact key names.
          NMGMessage message = new NMGMessage(handlerNum, result);
          message.put("count", newsCount);
          message.put("isNews", isLikeLatest);
          NMGUnityPlayer.sendMessage(message);
        }
      });
    }
  }

  public static void nmg_forum_createGuildArticle(String guildId, String articleParameter, final int handlerNum) {
    Log.i(TAG, "nmg_forum_createGuildArticle (guildId: "+guildId+", forumArticleParameter: "+articleParameter+")");

    // jsonObject stays null when articleParameter is not valid JSON. The exception is only
    // printed, and the request still goes out with a ForumArticleParameter built from null.
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(articleParameter);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    ForumArticleParameter parameter = new ForumArticleParameter(jsonObject);
    // With handlerNum 0 the create call runs without a listener, so its outcome is not reported
    // back.
    if (handlerNum == 0) {
      ForumGuild.createGuildArticle(guildId, parameter, null);
    } else {
      ForumGuild.createGuildArticle(guildId, parameter, new ForumGuild.CreateArticleListener() {
        @Override
        public void onReceived(Result result, long articleId, long bbsId) {
          NMGMessage message = new NMGMessage(handlerNum, result);
          // articleId and bbsId are the long values the library returns, forwarded unchanged.
          message.put("articleId", articleId);
          message.put("bbsId", bbsId);
          NMGUnityPlayer.sendMessage(message);
        }
      });
    }
  }

  public static void nmg_forum_createGamePlayer(String playerParameter, final int handlerNum) {
    Log.i(TAG, "nmg_forum_createGamePlayer (forumPlayerParameter: "+playerParameter+")");

    // Same parse-or-null step as in nmg_forum_createGuildArticle: ForumPlayerParameter receives
    // null on malformed input.
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(playerParameter);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    ForumPlayerParameter parameter = new ForumPlayerParameter(jsonObject);
    if (handlerNum == 0) {
      ForumGuild.createGamePlayer(parameter, null);
    } else {
      ForumGuild.createGamePlayer(parameter, new ForumGuild.CreateGamePlayerListener() {
        @Override
        public void onReceived(Result result) {
          // Listeners that receive only a Result send a bare NMGMessage built from handlerNum and
          // that Result, with no extra keys.
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  public static void nmg_forum_updateGamePlayer(String playerParameter, final int handlerNum) {
    Log.i(TAG, "nmg_forum_updateGamePlayer (forumPlayerParameter: "+playerParameter+")");

    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(playerParameter);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Built the same way as in nmg_forum_createGamePlayer; only the ForumGuild call differs.
    ForumPlayerParameter parameter = new ForumPlayerParameter(jsonObject);
    if (handlerNum == 0) {
      ForumGuild.updateGamePlayer(parameter, null);
    } else {
      ForumGuild.updateGamePlayer(parameter, new ForumGuild.UpdateGamePlayerListener() {
        @Override
        public void onReceived(Result result) {
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  /**
   * Nothing is sent with the request; the player record comes back only through the listener, so
   * handlerNum 0 discards it.
   */
  public static void nmg_forum_requestGamePlayer(final int handlerNum) {
    Log.i(TAG, "nmg_forum_requestGamePlayer");

    if (handlerNum == 0) {
      ForumGuild.requestGamePlayer(null);
    } else {
      ForumGuild.requestGamePlayer(new ForumGuild.RequestGamePlayerListener() {
        @Override
        public void onReceived(Result result, ForumPlayerParameter forumPlayerParameter) {
          NMGMessage message = new NMGMessage(handlerNum, result);
          // The returned player is serialised again with toJSONObject and nested under the key
          // "player".
          message.put("player", forumPlayerParameter.toJSONObject());
          NMGUnityPlayer.sendMessage(message);
        }
      });
    }
  }

  /**
   * guildMemberCount is forwarded untouched to ForumGuild.createGuildMember, together with the
   * character parsed from characterParameter.
   */
  public static void nmg_forum_createGuildMember(String characterParameter, int guildMemberCount, final int handlerNum) {
    Log.i(TAG, "nmg_forum_createGuildMember (forumCharacterParameter: "+characterParameter+", guildMemberCount: "+guildMemberCount+")");

    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(characterParameter);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // ForumCharacterParameter receives null when characterParameter fails to parse.
    ForumCharacterParameter parameter = new ForumCharacterParameter(jsonObject);
    if (handlerNum == 0) {
      ForumGuild.createGuildMember(parameter, guildMemberCount, null);
    } else {
      ForumGuild.createGuildMember(parameter, guildMemberCount, new ForumGuild.CreateGuildMemberListener() {
        @Override
        public void onReceived(Result result) {
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  /**
   * No JSON is involved here; both ids and guildMemberCount are passed on exactly as given.
   */
  public static void nmg_forum_withdrawGuildMember(String guildId, String characterId, int guildMemberCount, final int handlerNum) {
    Log.i(TAG, "nmg_forum_withdrawGuildMember (guildId: "+guildId+", characterId: "+characterId+", guildMemberCount: "+guildMemberCount+")");

    if (handlerNum == 0) {
      ForumGuild.withdrawGuildMember(guildId, characterId, guildMemberCount, null);
    } else {
      ForumGuild.withdrawGuildMember(guildId, characterId, guildMemberCount, new ForumGuild.WithdrawUserListener() {
        @Override
        public void onReceived(Result result) {
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  public static void nmg_forum_checkGuildExistence(String guildId, final int handlerNum) {
    Log.i(TAG, "nmg_forum_checkGuildExistence (guildId: "+guildId+")");

    if (handlerNum == 0) {
      ForumGuild.checkGuildExistence(guildId, null);
    } else {
      ForumGuild.checkGuildExistence(guildId, new ForumGuild.CheckGuildExistenceListener() {
        @Override
        public void onReceived(Result result, boolean isGuildExist) {
          NMGMessage message = new NMGMessage(handlerNum, result);
          // The existence flag travels under the key "isGuild".
          message.put("isGuild", isGuildExist);
          NMGUnityPlayer.sendMessage(message);
        }
      });
    }
  }

  public static void nmg_forum_createGuild(String guildParameter, final int handlerNum) {
    Log.i(TAG, "nmg_forum_createGuild (forumGuildParameter: "+guildParameter+")");

    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(guildParameter);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // ForumGuildParameter receives null when guildParameter fails to parse; the create call is
    // made regardless.
    ForumGuildParameter parameter = new ForumGuildParameter(jsonObject);
    if (handlerNum == 0) {
      ForumGuild.createGuild(parameter, null);
    } else {
      ForumGuild.createGuild(parameter, new ForumGuild.CreateGuildListener() {
        @Override
        public void onReceived(Result result) {
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  public static void nmg_forum_updateGuild(String guildParameter, final int handlerNum) {
    Log.i(TAG, "nmg_forum_updateGuild (forumGuildParameter: "+guildParameter+")");

    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(guildParameter);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Parsed the same way as in nmg_forum_createGuild; only the ForumGuild method and listener
    // type differ.
    ForumGuildParameter parameter = new ForumGuildParameter(jsonObject);
    if (handlerNum == 0) {
      ForumGuild.updateGuild(parameter, null);
    } else {
      ForumGuild.updateGuild(parameter, new ForumGuild.UpdateGuildInfoListener() {
        @Override
        public void onReceived(Result result) {
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  public static void nmg_forum_closeGuild(String guildId, String guildMasterCharacterId, final int handlerNum) {
    // guildMasterCharacterId is logged under the label characterId but passed to closeGuild as its
    // second argument.
    Log.i(TAG, "nmg_forum_closeGuild (guildId: "+guildId+", characterId: "+guildMasterCharacterId+")");

    if (handlerNum == 0) {
      ForumGuild.closeGuild(guildId, guildMasterCharacterId, null);
    } else {
      ForumGuild.closeGuild(guildId, guildMasterCharacterId, new ForumGuild.CloseGuildListener() {
        @Override
        public void onReceived(Result result) {
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  public static void nmg_forum_createGameCharacter(String characterParameter, final int handlerNum) {
    Log.i(TAG, "nmg_forum_createGameCharacter (forumCharacterParameter: "+characterParameter+")");

    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(characterParameter);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The same character parameter type serves nmg_forum_createGuildMember, this create call and
    // nmg_forum_updateGameCharacter.
    ForumCharacterParameter parameter = new ForumCharacterParameter(jsonObject);
    if (handlerNum == 0) {
      ForumGuild.createGameCharacter(parameter, null);
    } else {
      ForumGuild.createGameCharacter(parameter, new ForumGuild.CreateGameCharacterListener() {
        @Override
        public void onReceived(Result result) {
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  public static void nmg_forum_updateGameCharacter(String characterParameter, final int handlerNum) {
    Log.i(TAG, "nmg_forum_updateGameCharacter (forumCharacterParameter: "+characterParameter+")");

    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(characterParameter);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    ForumCharacterParameter parameter = new ForumCharacterParameter(jsonObject);
    if (handlerNum == 0) {
      ForumGuild.updateGameCharacter(parameter, null);
    } else {
      ForumGuild.updateGameCharacter(parameter, new ForumGuild.UpdateGameCharacterListener() {
        @Override
        public void onReceived(Result result) {
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  public static void nmg_forum_deleteGameCharacter(String characterId, final int handlerNum) {
    Log.i(TAG, "nmg_forum_deleteGameCharacter (characterId: "+characterId+")");

    if (handlerNum == 0) {
      // Only the characterId string is sent; no parameter object is built for deletion.
      ForumGuild.deleteGameCharacter(characterId, null);
    } else {
      ForumGuild.deleteGameCharacter(characterId, new ForumGuild.DeleteGameCharacterListener() {
        @Override
        public void onReceived(Result result) {
          NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
        }
      });
    }
  }

  public static void nmg_forum_requestGameCharacter(String characterId, final int handlerNum) {
    Log.i(TAG, "nmg_forum_requestGameCharacter (characterId: "+characterId+")");

    if (handlerNum == 0) {
      ForumGuild.requestGameCharacter(characterId, null);
    } else {
      ForumGuild.requestGameCharacter(characterId, new ForumGuild.RequestGameCharacterListener() {
        @Override
        public void onReceived(Result result, ForumCharacterParameter forumCharacterParameter) {
          NMGMessage message = new NMGMessage(handlerNum, result);
          // The returned character is serialised with toJSONObject and nested under the key
          // "character".
          message.put("character", forumCharacterParameter.toJSONObject());
          NMGUnityPlayer.sendMessage(message);
        }
      });
    }
  }



  /**
   * The cafe id arrives as a String and is forwarded under "cafeId" without being parsed.
   */
  public static void nmg_forum_officialCafeId(final int handlerNum) {
    Log.i(TAG, "nmg_forum_officialCafeId");

    if (handlerNum == 0) {
      ForumGuild.officialCafeId(null);
    } else {
      ForumGuild.officialCafeId(new ForumGuild.OfficialCafeIdListener() {
        @Override
        public void onReceived(Result result, String cafeId) {
          NMGMessage message = new NMGMessage(handlerNum, result);
          message.put("cafeId", cafeId);
          NMGUnityPlayer.sendMessage(message);
        }
      });
    }
  }

  public static void nmg_forum_showForumWebView(final int handlerNum){
    Log.i(TAG, "nmg_forum_showForumWebView");

    if(handlerNum == 0) {
      ForumUIView.showForumWebView(null);
    }else{
      // Each UIViewListener callback sends a message whose only key is "uiviewState": 0 for
      // opened, 1 for closed, 2 for failed and 3 for rewarded. NMGMessage(handlerNum) is used
      // because these callbacks carry no Result.
      ForumUIView.showForumWebView(new UIView.UIViewListener() {
        @Override
        public void onOpened() {
          NMGMessage message = new NMGMessage(handlerNum);
          message.put("uiviewState", 0);
          NMGUnityPlayer.sendMessage(message);
        }

        @Override
        public void onClosed() {
          NMGMessage message = new NMGMessage(handlerNum);
          message.put("uiviewState", 1);
          NMGUnityPlayer.sendMessage(message);
        }

        @Override
        public void onFailed() {
          NMGMessage message = new NMGMessage(handlerNum);
          message.put("uiviewState", 2);
          NMGUnityPlayer.sendMessage(message);
        }

        @Override
        public void onRewarded() {
          NMGMessage message = new NMGMessage(handlerNum);
          message.put("uiviewState", 3);
          NMGUnityPlayer.sendMessage(message);
        }
      });
    }
  }

  public static void nmg_forum_showForumWebViewWithGuildId(String guildId, final int handlerNum){
    Log.i(TAG, "nmg_forum_showForumWebViewWithGuildId (guildId: "+guildId+")");

    if(handlerNum == 0) {
      // The two-argument showForumWebView overload also receives guildId; the state codes match
      // those in nmg_forum_showForumWebView.
      ForumUIView.showForumWebView(guildId, null);
    }else{
      ForumUIView.showForumWebView(guildId, new UIView.UIViewListener() {
        @Override
        public void onOpened() {
          NMGMessage message = new NMGMessage(handlerNum);
          message.put("uiviewState", 0);
          NMGUnityPlayer.sendMessage(message);
        }

        @Override
        public void onClosed() {
          NMGMessage message = new NMGMessage(handlerNum);
          message.put("uiviewState", 1);
          NMGUnityPlayer.sendMessage(message);
        }

        @Override
        public void onFailed() {
          NMGMessage message = new NMGMessage(handlerNum);
          message.put("uiviewState", 2);
          NMGUnityPlayer.sendMessage(message);
        }

        @Override
        public void onRewarded() {
          NMGMessage message = new NMGMessage(handlerNum);
          message.put("uiviewState", 3);
          NMGUnityPlayer.sendMessage(message);
        }
      });
    }
  }

  /**
   * Maps 0 to OFFICIAL and 1 to GUILD; any other value, such as 2, falls back to OFFICIAL, so
   * every code resolves to a ForumCommunityType.
   */
  private static ForumCommunityType getForumCommunityType(int type){
    switch (type){
      case 0:
        return ForumCommunityType.OFFICIAL;
      case 1:
        return ForumCommunityType.GUILD;
      default:
        return ForumCommunityType.OFFICIAL;
    }
  }

  public static void nmg_forum_setViewConfiguration(String str) {
    Log.i(TAG, "nmg_forum_setViewConfiguration  (configuration: "+str+")");

    // The forum fallbacks differ from the customer-support ones: both title bars off, stroke
    // colour "#006DCD", dim on and rotation off.
    boolean useTitleBar           = false;
    boolean useDetailTitleBar     = false;
    String strokeColor            = "#006DCD";
    boolean useDim                = true;
    boolean useFloatingBackButton = true;
    boolean useControllerBar      = false;
    ForumViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = new ForumViewConfiguration.ControllerBarConfiguration();
    boolean useRotation           = false;
    boolean useProgressBar        = true;
    boolean useNotShowToday       = false;
    boolean useLocalData          = false;
    ForumViewConfiguration.ImmersiveMode useImmersiveSticky = ForumViewConfiguration.ImmersiveMode.NONE;

    // Keys are read in order. A missing or mistyped key throws, which leaves that key and every
    // later one at its fallback while earlier ones keep their parsed values. For instance, a
    // missing "controllerBarConfiguration" object keeps useTitleBar through useControllerBar from
    // the JSON but leaves the controller-bar switches, useRotation and everything after at their
    // fallbacks.
    try {
      JSONObject jsonObject = new JSONObject(str);
      useTitleBar = jsonObject.getBoolean("useTitleBar");
      useDetailTitleBar = jsonObject.getBoolean("useDetailTitleBar");
      strokeColor = jsonObject.getString("strokeColor");
      useDim = jsonObject.getBoolean("useDim");
      useFloatingBackButton = jsonObject.getBoolean("useFloatingBackButton");
      useControllerBar = jsonObject.getBoolean("useControllerBar");

      JSONObject config = jsonObject.getJSONObject("controllerBarConfiguration");
      controllerBarConfiguration.setUseBack(config.getBoolean("useBack"));
      controllerBarConfiguration.setUseForward(config.getBoolean("useForward"));
      controllerBarConfiguration.setUseRefresh(config.getBoolean("useRefresh"));
      controllerBarConfiguration.setUseBrowser(config.getBoolean("useBrowser"));
      controllerBarConfiguration.setUseShare(config.getBoolean("useShare"));

      useRotation = jsonObject.getBoolean("useRotation");
      useProgressBar = jsonObject.getBoolean("useProgressBar");
      useNotShowToday = jsonObject.getBoolean("useNotShowToday");

      useLocalData = jsonObject.getBoolean("useLocalData");
      // The call resolves to this class's own getImmersiveMode, which yields the
      // ForumViewConfiguration enum that the forum builder expects.
      useImmersiveSticky = getImmersiveMode(jsonObject.getInt("useImmersiveSticky"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Built and handed to ForumUIView.setViewConfiguration whether or not parsing succeeded.
    ForumViewConfiguration configuration = new ForumViewConfiguration.Builder()
      .setUseTitleBar(useTitleBar)
      .setUseDetailTitleBar(useDetailTitleBar)
      .setStrokeColor(strokeColor)
      .setUseDim(useDim)
      .setUseFloatingBackButton(useFloatingBackButton)
      .setUseControllerBar(useControllerBar)
      .setControllerBarConfiguration(controllerBarConfiguration)
      .setUseRotation(useRotation)
      .setUseProgressBar(useProgressBar)
      .setUseNotShowToday(useNotShowToday)
      .setUseLocalData(useLocalData)
      .setUseImmersiveSticky(useImmersiveSticky)
      .build();

    ForumUIView.setViewConfiguration(configuration);
  }

  public static String nmg_forum_getDefaultValue(){
    // No setters are called, so the returned JSON holds the builder's own defaults, which are
    // independent of the fallback locals in nmg_forum_setViewConfiguration.
    ForumViewConfiguration configuration = new ForumViewConfiguration.Builder().build();

    String retval = configuration.toJSONObject().toString();
    Log.i(TAG, "nmg_forum_getDefaultValue  (configuration: "+retval+")");

    return retval;
  }

  /**
   * Maps 0 to NONE, 1 to USE and 2 to NOT_USE; any other value, such as 3, falls back to NONE.
   */
  private static ForumViewConfiguration.ImmersiveMode getImmersiveMode(int immersive){
    switch (immersive){
      case 0:
        return ForumViewConfiguration.ImmersiveMode.NONE;
      case 1:
        return ForumViewConfiguration.ImmersiveMode.USE;
      case 2:
        return ForumViewConfiguration.ImmersiveMode.NOT_USE;
      default:
        return ForumViewConfiguration.ImmersiveMode.NONE;
    }
  }
}

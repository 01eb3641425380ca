/*
 * Holds the fields of a store purchase request and turns them into a JSON string, or rebuilds a
 * partial object from one. Every constructor reads the game code and player id from the
 * configuration and session singletons, so both must be ready before an instance is made.
 * toJSONString always writes the four fixed keys, adds the optional ones only when they are set,
 * and then merges the extra params at the top level.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class SkuData {

    private String storeType = "";
    private String gameCode = "";


    private String platformId = "";
    private String worldId = "";
    /**
     * Defaults to "D", and source defaults to "store"; both keys are always written to the JSON.
     */
    private String kindType = "D";
    private String source = "store";
    private String characterId = "";
    /**
     * A revision of 0 counts as unset, so toJSONString leaves the key out.
     */
    private long revision = 0;


    /**
     * 추가 파라미터, toJSONString() 시 최상위 필드로 함께 기록됨
     **/
    private Map<String, String> params = new HashMap<String, String>();


    public SkuData() {
        storeType = "googleplay";
        gameCode = ConfigurationImpl.getInstance().getGameCode();
        platformId = SessionImpl.getInstance().getPlayerID();
    }

    public SkuData(String storeType) {
        this.storeType = storeType;
        gameCode = ConfigurationImpl.getInstance().getGameCode();
        platformId = SessionImpl.getInstance().getPlayerID();
    }

    @Deprecated
    public SkuData(String storeType, String jsonParam, String saasSignature) {
        this.storeType = storeType;
        gameCode = ConfigurationImpl.getInstance().getGameCode();
        platformId = SessionImpl.getInstance().getPlayerID();
    }

    @Deprecated
    public void setStoreType(StoreType storeType) {
        this.storeType = storeType.getType();
    }


    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setWorldId(String worldId) {
        this.worldId = worldId;
    }

    public void setKindType(String kindType) {
        this.kindType = kindType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Keeps the given map itself, so later changes to it show up in the JSON. A null map is
     * skipped by toJSONString.
     */
    public void setParam(Map<String, String> map) {
        params = map;
    }


    public String getStoreType() {
        return storeType;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getKindType() {
        return kindType;
    }


    public String getParam(String key) {
        return params.get(key);
    }

    public Map<String, String> getParams() {
        return params;
    }


    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {

            json.put("gameCode", gameCode);
            json.put("source", source);
            json.put("kindType", kindType);
            json.put("storeCd", storeType);

            if (!TextUtils.isEmpty(platformId)) {
                json.put("userKey", platformId);
            }

            if (!TextUtils.isEmpty(worldId)) {
                json.put("worldId", worldId);
            }

            if (!TextUtils.isEmpty(characterId)) {
                json.put("characterId", characterId);
            }

            if (revision != 0) {
                json.put("revision", revision);
            }

            // Params are written last and so overwrite the fixed keys. For example, params
            // {"source":"web"} makes the JSON hold "web" instead of "store".
            if (null != params && params.size() > 0) {
                Map<String, String> paramsMap = this.params;
                if (null != paramsMap) {
                    for (Map.Entry<String, String> iter : paramsMap.entrySet()) {
                        json.put(iter.getKey(), iter.getValue());
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null on failure instead of partial JSON, so callers must check for it.
            return null;
        }

        return json.toString();
    }


    /**
     * The game code and userKey come from the current session, not from the string. characterId,
     * revision and extra keys are ignored, and a missing storeCd, kindType or source becomes "",
     * which replaces the defaults. Throws if buyParam is not a valid JSON object.
     */
    public static SkuData getObject(String buyParam) throws JSONException {

        JSONObject params = new JSONObject(buyParam);
        SkuData object = new SkuData();
        object.setStoreType(params.optString("storeCd"));
        object.setKindType(params.optString("kindType"));
        object.setSource(params.optString("source"));
        // worldId is set only when the key is present; otherwise it stays empty and is left out of
        // the JSON.
        if (params.has("worldId")) {
            object.setWorldId(params.optString("worldId"));
        }
        return object;
    }


}

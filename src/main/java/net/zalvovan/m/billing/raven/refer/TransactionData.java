package net.zalvovan.m.billing.raven.refer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 트랜잭션 요청 정보, sent to the pay server to open a transaction.
 */
public class TransactionData {

    private final String storeType;
    private final String gameCode;
    private final String playerId;
    private String itemId = "";
    private String modeFlag = "";
    private String worldId = "";
    private final Map<String, String> params = new HashMap<String, String>();

    public TransactionData(String storeType, String gameCode, String playerId) {
        this.storeType = storeType;
        this.gameCode = gameCode;
        this.playerId = playerId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setModeFlag(String modeFlag) {
        this.modeFlag = modeFlag;
    }

    public void setWorldId(String worldId) {
        this.worldId = worldId;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject(params);
        json.put("storeType", storeType);
        json.put("gameCode", gameCode);
        json.put("playerId", playerId);
        json.put("itemId", itemId);
        json.put("modeFlag", modeFlag);
        json.put("worldId", worldId);
        return json;
    }
}

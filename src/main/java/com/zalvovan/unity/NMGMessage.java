package com.zalvovan.unity;

import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply to Unity, tagged with the handler number of the C# call that waits for it: the SDK's
 * result (if any) and the values put, a null value kept as JSON null. As JSON:
 * {"handlerNum":n, "result":{"domain","code","detailCode","message"}, key: value, ...}.
 */
public class NMGMessage {
    private final int handlerNum;
    private final Result result;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public NMGMessage(int handlerNum) {
        this(handlerNum, null);
    }

    public NMGMessage(int handlerNum, Result result) {
        this.handlerNum = handlerNum;
        this.result = result;
    }

    /** Maps and lists become JSON objects and arrays, nulls JSON null (also inside them). */
    public void put(String key, Object value) {
        values.put(key, value);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("handlerNum", handlerNum);
            if (result != null) {
                JSONObject resultJson = new JSONObject();
                resultJson.put("domain", result.getDomain());
                resultJson.put("code", result.getCode());
                resultJson.put("detailCode", result.getDetailCode());
                resultJson.put("message", result.getMessage() == null ? JSONObject.NULL : result.getMessage());
                json.put("result", resultJson);
            }
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = JSONObject.wrap(entry.getValue());
                json.put(entry.getKey(), value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

package com.zalvovan.uiview;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * How a web view shows: the keys of the kits' view configurations (useTitleBar, strokeColor,
 * useDim, useControllerBar, ...), which the contents hand to the kit that shows them.
 */
public class WebViewConfig {
    private final JSONObject values = new JSONObject();

    /** Takes each key of the JSON over (null changes nothing), and returns this config. */
    public WebViewConfig update(JSONObject config) {
        if (config != null) {
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    values.put(key, config.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    public JSONObject toJSONObject() {
        return values;
    }

    @Override
    public String toString() {
        return "WebViewConfig" + values;
    }
}

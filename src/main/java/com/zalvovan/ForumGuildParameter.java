package com.zalvovan;

import org.json.JSONObject;

/** A guild: {"guildId", "name", "masterCharacterId", ...}. */
public class ForumGuildParameter {
    private final JSONObject json;

    public ForumGuildParameter(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}

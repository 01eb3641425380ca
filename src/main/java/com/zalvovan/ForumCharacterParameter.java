package com.zalvovan;

import org.json.JSONObject;

/** A game character: {"characterId", "guildId" (its guild, when it joins one), "name", ...}. */
public class ForumCharacterParameter {
    private final JSONObject json;

    public ForumCharacterParameter(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}

package com.zalvovan;

import org.json.JSONObject;

/** A game player, the player's profile in the forum: {"nickname", ...}. */
public class ForumPlayerParameter {
    private final JSONObject json;

    public ForumPlayerParameter(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}

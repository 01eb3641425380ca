package com.zalvovan;

import org.json.JSONObject;

/** An article on a guild's board: {"characterId" (the writer), "title", "content"}. */
public class ForumArticleParameter {
    private final JSONObject json;

    public ForumArticleParameter(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}

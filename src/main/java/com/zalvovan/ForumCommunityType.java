package com.zalvovan;

/** The forum's communities: the game's official community and the guilds' ones. */
public enum ForumCommunityType {
    OFFICIAL,
    GUILD
}

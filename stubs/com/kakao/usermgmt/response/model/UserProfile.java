/*
 * Stand-in for the Kakao SDK v2's user model (outside the project): the getters that the net
 * Kakao facade reads. The project ships the v1 SDK, so nothing here fills one.
 */
package com.kakao.usermgmt.response.model;

public class UserProfile {
    private long serviceUserId;
    private long id;
    private String nickname;
    private String profileImagePath;
    private String uuid;

    public long getServiceUserId() {
        return serviceUserId;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public String getUUID() {
        return uuid;
    }
}

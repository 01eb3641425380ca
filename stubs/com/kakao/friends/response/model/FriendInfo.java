/*
 * Stand-in for the Kakao SDK v2's friend model (outside the project): the getters that the net
 * Kakao facade reads. The project ships the v1 SDK, so nothing here fills one.
 */
package com.kakao.friends.response.model;

public class FriendInfo {
    private long serviceUserId;
    private long id;
    private String profileNickname;
    private String profileThumbnailImage;
    private String uuid;
    private boolean allowedMsg;

    public long getServiceUserId() {
        return serviceUserId;
    }

    public long getId() {
        return id;
    }

    public String getProfileNickname() {
        return profileNickname;
    }

    public String getProfileThumbnailImage() {
        return profileThumbnailImage;
    }

    public String getUUID() {
        return uuid;
    }

    public boolean isAllowedMsg() {
        return allowedMsg;
    }
}

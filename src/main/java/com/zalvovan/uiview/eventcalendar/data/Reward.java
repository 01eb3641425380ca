package com.zalvovan.uiview.eventcalendar.data;

/**
 * A reward of a quest or winners event: its code (what a claim names), title and thumbnail, and
 * whether the player has received it.
 */
public class Reward {

    private String code;
    private String title;
    private String thumbnailImageUrl;
    private boolean received;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }
}

package com.zalvovan.uiview.eventcalendar.data;

/**
 * One task of a quest: its code and title, how far the player is (currentCount of
 * completeCount), and whether and when it was completed.
 */
public class QuestTask {

    private String code;
    private String title;
    private boolean complete;
    private int completeCount;
    private int currentCount;
    private String completeDate;

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }
}

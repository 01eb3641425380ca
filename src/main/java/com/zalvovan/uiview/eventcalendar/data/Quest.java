/*
 * Plain data holder for one quest of a quest event. It holds flags for whether the quest and its
 * reward claim are complete, two int counts, two long numbers, and the lists of its tasks and
 * rewards. QuestEvent.parseDetail fills the two completion flags and both lists from the server's
 * detail, and QuestEvent's reward claim later rewrites rewardComplete.
 */
package com.zalvovan.uiview.eventcalendar.data;

import java.util.List;

public class Quest {

    /**
     * QuestEvent.parseDetail never sets questNo, taskSelectCount, rewardSelectCount or
     * userRewardNo, so after a detail fetch they stay 0 unless set through their setters.
     */
    private long questNo;
    private boolean questComplete;
    private boolean rewardComplete;
    private int taskSelectCount;
    private int rewardSelectCount;
    private long userRewardNo;
    /**
     * Both lists are null until set. The getters return the stored list itself, so callers that
     * change it change the Quest.
     */
    private List<QuestTask> questTaskList;
    private List<Reward> rewardList;

    public long getQuestNo() {
        return questNo;
    }

    public void setQuestNo(long questNo) {
        this.questNo = questNo;
    }

    public boolean isQuestComplete() {
        return questComplete;
    }

    public void setQuestComplete(boolean questComplete) {
        this.questComplete = questComplete;
    }

    public boolean isRewardComplete() {
        return rewardComplete;
    }

    public void setRewardComplete(boolean rewardComplete) {
        this.rewardComplete = rewardComplete;
    }

    public int getTaskSelectCount() {
        return taskSelectCount;
    }

    public void setTaskSelectCount(int taskSelectCount) {
        this.taskSelectCount = taskSelectCount;
    }

    public int getRewardSelectCount() {
        return rewardSelectCount;
    }

    public void setRewardSelectCount(int rewardSelectCount) {
        this.rewardSelectCount = rewardSelectCount;
    }

    public long getUserRewardNo() {
        return userRewardNo;
    }

    public void setUserRewardNo(long userRewardNo) {
        this.userRewardNo = userRewardNo;
    }

    public List<QuestTask> getQuestTaskList() {
        return questTaskList;
    }

    public void setQuestTaskList(List<QuestTask> questTaskList) {
        this.questTaskList = questTaskList;
    }

    public List<Reward> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<Reward> rewardList) {
        this.rewardList = rewardList;
    }
}

package com.zalvovan.uiview.eventcalendar.event;

import com.zalvovan.uiview.eventcalendar.data.Reward;

import java.util.List;

/**
 * A winners event carrying its reward list and its reward-complete flag.
 */
public class WinnersEvent extends Event {

    private boolean isProcessingReward = false;
    private boolean rewardComplete;
    private List<Reward> rewardList;

    @Override
    protected void requestDetailImpl(EventDetailCallback listener) {

    }

    /**
     * 보상 받기 (Winners 이벤트 상세 보상 받기)
     */
    @Override
    public boolean requestReward(List<String> questTaskIdList, final OnRewardCallback listener) {
        // Guards against overlapping reward requests. Nothing here clears the flag, so after the
        // first call returns true every later call on this instance returns false.
        if (isProcessingReward) {
            return false;
        }
        isProcessingReward = true;

        return true;
    }

    @Override
    public EventType getType() {
        return EventType.WINNERS;
    }

    public boolean isRewardComplete() {
        return rewardComplete;
    }

    public void setRewardComplete(boolean rewardComplete) {
        this.rewardComplete = rewardComplete;
    }

    public List<Reward> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<Reward> rewardList) {
        this.rewardList = rewardList;
    }
}

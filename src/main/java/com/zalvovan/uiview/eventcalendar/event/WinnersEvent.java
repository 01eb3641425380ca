package com.zalvovan.uiview.eventcalendar.event;

import com.zalvovan.uiview.eventcalendar.data.Reward;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A winners event carrying its reward list and its reward-complete flag, which its detail fetches
 * from the server for the player and its reward claim updates.
 */
public class WinnersEvent extends Event {

    private boolean isProcessingReward = false;
    private boolean rewardComplete;
    private List<Reward> rewardList;

    @Override
    protected void requestDetailImpl(EventDetailCallback listener) {
        requestDetailFromServer(listener);
    }

    @Override
    protected void parseDetail(JSONObject json) throws JSONException {
        rewardComplete = json.getBoolean("rewardComplete");
        rewardList = parseRewards(json.getJSONArray("rewardList"));
    }

    /**
     * 보상 받기 (Winners 이벤트 상세 보상 받기)
     */
    @Override
    public boolean requestReward(List<String> questTaskIdList, final OnRewardCallback listener) {
        // Guards against overlapping reward requests; the flag clears when the server answers.
        if (isProcessingReward || rewardList == null) {
            return false;
        }
        isProcessingReward = true;

        claimRewards(questTaskIdList, rewardList, new OnRewardCallback() {
            @Override
            public void onResponse(Error error) {
                isProcessingReward = false;
                rewardComplete = isAllReceived(rewardList);
                listener.onResponse(error);
            }
        });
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

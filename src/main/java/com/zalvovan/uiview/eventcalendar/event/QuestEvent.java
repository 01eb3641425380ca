package com.zalvovan.uiview.eventcalendar.event;

import com.zalvovan.uiview.eventcalendar.data.Quest;

import java.util.List;

/**
 * A quest event that wraps a Quest object. The detail and reward methods here do nothing.
 */
public class QuestEvent extends Event {

    private Quest quest;
    private boolean isProcessingReward = false;

    @Override
    protected void requestDetailImpl(EventDetailCallback listener) {
    }

    @Override
    public boolean requestReward(List<String> questTaskIdList, final OnRewardCallback listener) {
        return false;
    }

    @Override
    public EventType getType() {
        // Returns null, not EventType.QUEST, so callers that switch on getType() must handle null.
        return null;
    }

    public Quest getQuest() {
        return quest;
    }

    public void setQuest(Quest quest) {
        this.quest = quest;
    }

}

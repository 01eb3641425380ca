/*
 * Quest-type event. Its detail is fetched through requestDetailFromServer and parsed into a new
 * Quest, which replaces the old one only after every field has parsed. Reward claims go through
 * claimRewards over the quest's reward list, one claim at a time. After each answer, the quest's
 * rewardComplete flag is recomputed from the Reward objects.
 */
package com.zalvovan.uiview.eventcalendar.event;

import com.zalvovan.uiview.eventcalendar.data.Quest;
import com.zalvovan.uiview.eventcalendar.data.QuestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A quest event that wraps a Quest object: the player's tasks and their rewards, which its detail
 * fetches from the server and its reward claim updates.
 */
public class QuestEvent extends Event {

    private Quest quest;
    /**
     * Set when a claim is sent and cleared in its callback. While it is set, requestReward returns
     * false and sends nothing.
     */
    private boolean isProcessingReward = false;

    @Override
    protected void requestDetailImpl(EventDetailCallback listener) {
        requestDetailFromServer(listener);
    }

    @Override
    protected void parseDetail(JSONObject json) throws JSONException {
        // Built locally and assigned only at the end, so a JSONException partway leaves the
        // previous quest in place.
        Quest quest = new Quest();
        quest.setQuestComplete(json.getBoolean("questComplete"));
        quest.setRewardComplete(json.getBoolean("rewardComplete"));

        List<QuestTask> questTaskList = new ArrayList<>();
        JSONArray array = json.getJSONArray("questTaskList");
        for (int i = 0; i < array.length(); i++) {
            JSONObject taskJson = array.getJSONObject(i);
            QuestTask questTask = new QuestTask();
            questTask.setCode(taskJson.getString("code"));
            questTask.setTitle(taskJson.getString("title"));
            questTask.setComplete(taskJson.getBoolean("complete"));
            questTask.setCompleteCount(taskJson.getInt("completeCount"));
            questTask.setCurrentCount(taskJson.getInt("currentCount"));
            // completeDate is optional and null when absent. Every other task field is required
            // and throws JSONException if missing.
            questTask.setCompleteDate(taskJson.optString("completeDate", null));
            questTaskList.add(questTask);
        }
        quest.setQuestTaskList(questTaskList);
        quest.setRewardList(parseRewards(json.getJSONArray("rewardList")));
        this.quest = quest;
    }

    /** Claims the rewards of completed tasks (null: all of them); one claim at a time. */
    @Override
    public boolean requestReward(List<String> questTaskIdList, final OnRewardCallback listener) {
        // Also refuses before any detail has loaded, when quest is still null.
        if (isProcessingReward || quest == null) {
            return false;
        }
        isProcessingReward = true;

        claimRewards(questTaskIdList, quest.getRewardList(), new OnRewardCallback() {
            @Override
            public void onResponse(Error error) {
                isProcessingReward = false;
                // The flag is recomputed from the Reward objects, not read from the server. With
                // two rewards, one already received and the other returned by the server, it
                // becomes true. On error no reward is marked, so the flag keeps its earlier value.
                quest.setRewardComplete(isAllReceived(quest.getRewardList()));
                listener.onResponse(error);
            }
        });
        return true;
    }

    @Override
    public EventType getType() {
        return EventType.QUEST;
    }

    public Quest getQuest() {
        return quest;
    }

    public void setQuest(Quest quest) {
        this.quest = quest;
    }

}

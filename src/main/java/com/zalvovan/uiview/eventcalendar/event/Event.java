/*
 * Base class for calendar events. It holds the fields of the event list (ids, dates, display text,
 * button) and the open and close timing used in logs, and it defines the detail and reward flows
 * that subclasses plug into. requestDetail records the open time and click option, then calls the
 * subclass's requestDetailImpl. Quest and winners events route that to requestDetailFromServer,
 * which fetches through EventCalendarNetwork and passes the JSON to the overridable parseDetail.
 * claimRewards sends a claim, then marks the returned codes received on the shared Reward objects.
 * onClose logs how long the detail stayed open.
 */
package com.zalvovan.uiview.eventcalendar.event;

import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.eventcalendar.EventCalendarLogManager;
import com.zalvovan.uiview.eventcalendar.EventCalendarNetwork;
import com.zalvovan.uiview.eventcalendar.EventCalendarUtils;
import com.zalvovan.uiview.eventcalendar.data.Reward;
import com.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Event {

    /**
     * Numbers run 0 to 3. getType matches a string case-insensitively against the constant names,
     * so "Quest" gives QUEST and anything else gives NONE. A null string throws
     * NullPointerException, because equalsIgnoreCase is called on it.
     */
    public enum EventType {
        NONE(0),
        NOTICE(1),
        QUEST(2),
        WINNERS(3);

        int number;

        EventType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static EventType getType(String eventType) {
            if (eventType.equalsIgnoreCase(EventType.NOTICE.name())) {
                return EventType.NOTICE;
            } else if (eventType.equalsIgnoreCase(EventType.QUEST.name())) {
                return EventType.QUEST;
            } else if (eventType.equalsIgnoreCase(EventType.WINNERS.name())) {
                return EventType.WINNERS;
            }
            return EventType.NONE;
        }
    }

    /**
     * Same rules as EventType.getType: "image" gives IMAGE, and an unknown string gives NONE.
     */
    public enum ContentType {
        NONE(0),
        IMAGE(1),
        TEXT(2);

        int number;

        ContentType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static ContentType getType(String contentType) {
            if (contentType.equalsIgnoreCase(ContentType.IMAGE.name())) {
                return ContentType.IMAGE;
            } else if (contentType.equalsIgnoreCase(ContentType.TEXT.name())) {
                return ContentType.TEXT;
            }
            return ContentType.NONE;
        }
    }

    public enum ButtonType {
        NONE(0),
        URL(1),
        DEEPLINK(2),
        GAME_START(3);

        int number;

        ButtonType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * The whole constant name must match, so "game_start" gives GAME_START but "gamestart"
         * gives NONE.
         */
        public static ButtonType getType(String buttonType) {
            if (buttonType.equalsIgnoreCase(ButtonType.URL.name())) {
                return ButtonType.URL;
            } else if (buttonType.equalsIgnoreCase(ButtonType.DEEPLINK.name())) {
                return ButtonType.DEEPLINK;
            } else if (buttonType.equalsIgnoreCase(ButtonType.GAME_START.name())) {
                return ButtonType.GAME_START;
            }
            return ButtonType.NONE;
        }
    }

    protected String eventId;
    protected int dispOrder;
    protected String eventStartDate;
    protected String eventEndDate;
    protected String displayStartDate;
    protected String displayEndDate;
    protected boolean useUserTimeZone;			// 내 타임존 사용 여부
    protected String locale;

    protected String thumbnailImageUrl;
    protected String title;
    protected ContentType contentType;
    protected String content;
    protected String contentImageUrl;
    protected ButtonType buttonType;
    protected String buttonText;
    protected String buttonTargetLink;

    // 간이 날짜 포맷
    protected String startDateText;
    protected String endDateText;
    // 이벤트 닫힌 상태 타이틀
    protected String closedTitle;
    // 배지
    protected String badge;

    /**
     * Subclass hook that requestDetail calls after the open timestamps are set. Implementations
     * report back through the listener.
     */
    protected abstract void requestDetailImpl(EventDetailCallback listener);
    public interface EventDetailCallback {
        public void onResponse(Error error, Event event);
    }
    public abstract EventType getType();
    /**
     * Returns whether a claim was started. The subclasses here return false without calling the
     * listener when no claim is sent.
     */
    public abstract boolean requestReward(List<String> questTaskIdList, OnRewardCallback listener);
    public interface OnRewardCallback {
        public void onResponse(Error error);
    }

    /**
     * Stays 0 until the first requestDetail. onClose never resets it, so a later close measures
     * from the most recent requestDetail.
     */
    private long openDateTimeMillis = 0;
    private String openDateTime;
    /**
     * Holds the option passed to the last requestDetail and is logged by onClose.
     */
    private boolean clickOption = false;

    public void onClose() {
        long currentTime = Utils.getCurrentTimeMillis();
        long openTime = 0;
        // With no detail request, the open time is set to now and the duration logged is 0.
        // Otherwise, opened at 1000 ms and closed at 4500 ms gives 3500, and a negative difference
        // is clamped to 0.
        if (openDateTimeMillis == 0) {
            // 상세 호출 없이 닫을 경우
            openDateTime = EventCalendarUtils.getDateAndTimeUTC();
            openTime = 0;
        } else {
            openTime = currentTime - openDateTimeMillis;
            if (0 > openTime) {
                openTime = 0;
            }
        }

        EventCalendarLogManager.getInstance().sendEventDetailCloseLog(this, clickOption, openDateTime, openTime);
    }

    /**
     * Quest and winners events: the player's part of the event from the server, read by
     * parseDetail; the listener hears an error when it can't be had.
     */
    protected void requestDetailFromServer(final EventDetailCallback listener) {
        // The type name is lowercased with Locale.ENGLISH, so QUEST becomes "quest" in the path.
        // Under a Turkish default locale, "WINNERS" would otherwise lowercase to a dotless-i form.
        EventCalendarNetwork.requestEventDetail(eventId, getType().name().toLowerCase(Locale.ENGLISH), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                Error error = null;
                try {
                    // The error stays null only when the result succeeds and parseDetail throws
                    // nothing. A failed result gives an Error from result.toString(), and a
                    // JSONException gives one from its message.
                    if (result.isSuccess()) {
                        parseDetail(new JSONObject(body));
                    } else {
                        error = new Error(result.toString());
                    }
                } catch (JSONException e) {
                    error = new Error(e.getMessage());
                }
                // The listener is called once per response, with this same instance in every case,
                // filled only when parsing succeeded.
                listener.onResponse(error, Event.this);
            }
        });
    }

    /** Reads the detail that requestDetailFromServer has. */
    protected void parseDetail(JSONObject json) throws JSONException {
    }

    /**
     * Each element needs "code", "title" and "received", and a missing one throws JSONException
     * from the getter. "thumbnailImageUrl" is optional and becomes null when absent. An empty
     * array gives an empty list.
     */
    protected static List<Reward> parseRewards(JSONArray array) throws JSONException {
        List<Reward> rewards = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Reward reward = new Reward();
            reward.setCode(json.getString("code"));
            reward.setTitle(json.getString("title"));
            reward.setThumbnailImageUrl(json.optString("thumbnailImageUrl", null));
            reward.setReceived(json.getBoolean("received"));
            rewards.add(reward);
        }
        return rewards;
    }

    /**
     * An empty list returns true, since no reward is left unreceived.
     */
    protected static boolean isAllReceived(List<Reward> rewards) {
        for (Reward reward : rewards) {
            if (!reward.isReceived()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Claims the rewards named (null: every reward the player can claim) of a quest or winners
     * event, logs the claim, and marks the rewards the server gave as received before the
     * listener hears the result.
     */
    protected void claimRewards(List<String> rewardCodeList, final List<Reward> rewards, final OnRewardCallback listener) {
        // A null code list is expanded only for the log, into the codes of unreceived rewards.
        // With A received and B and C not, the log gets [B, C]. The request itself still gets the
        // caller's list, null included.
        List<String> claimed = rewardCodeList;
        if (claimed == null) {
            claimed = new ArrayList<>();
            for (Reward reward : rewards) {
                if (!reward.isReceived()) {
                    claimed.add(reward.getCode());
                }
            }
        }
        EventCalendarLogManager.getInstance().sendEventClickRewardLog(this, claimed);

        EventCalendarNetwork.requestReward(eventId, rewardCodeList, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                Error error = null;
                try {
                    if (result.isSuccess()) {
                        // A successful body must hold "rewardCodeList". Each returned code marks
                        // every reward with that code received, and unknown codes are ignored. If
                        // the key is missing, a JSONException turns into the error and no reward
                        // is marked.
                        JSONArray received = new JSONObject(body).getJSONArray("rewardCodeList");
                        for (int i = 0; i < received.length(); i++) {
                            for (Reward reward : rewards) {
                                if (reward.getCode().equals(received.getString(i))) {
                                    reward.setReceived(true);
                                }
                            }
                        }
                    } else {
                        error = new Error(result.toString());
                    }
                } catch (JSONException e) {
                    error = new Error(e.getMessage());
                }
                // Called once per server answer, after the Reward objects have been updated.
                listener.onResponse(error);
            }
        });
    }

    /**
     * Clicking the link only logs. Opening the target is left to the caller.
     */
    public void onLink() {
        EventCalendarLogManager.getInstance().sendEventClickLinkLog(this);
    }

    /**
     * The timestamps are taken before the subclass call so onClose can measure from here. Calling
     * this again restarts the timer and replaces the click option.
     */
    public void requestDetail(boolean clickOption, EventDetailCallback listener) {
        openDateTime = EventCalendarUtils.getDateAndTimeUTC();
        openDateTimeMillis = EventCalendarUtils.getMillis(openDateTime);
        this.clickOption = clickOption;
        requestDetailImpl(listener);
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getDispOrder() {
        return dispOrder;
    }

    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }

    public String getEventStartDate() {
        return eventStartDate;
    }

    public void setEventStartDate(String eventStartDate) {
        this.eventStartDate = eventStartDate;
    }

    public String getEventEndDate() {
        return eventEndDate;
    }

    public void setEventEndDate(String eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public String getDisplayStartDate() {
        return displayStartDate;
    }

    public void setDisplayStartDate(String displayStartDate) {
        this.displayStartDate = displayStartDate;
    }

    public String getDisplayEndDate() {
        return displayEndDate;
    }

    public void setDisplayEndDate(String displayEndDate) {
        this.displayEndDate = displayEndDate;
    }

    public boolean getUseUserTimeZone() {
        return useUserTimeZone;
    }

    public void setUseUserTimeZone(boolean useUserTimeZone) {
        this.useUserTimeZone = useUserTimeZone;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentImageUrl() {
        return contentImageUrl;
    }

    public void setContentImageUrl(String contentImageUrl) {
        this.contentImageUrl = contentImageUrl;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonTargetLink() {
        return buttonTargetLink;
    }

    public void setButtonTargetLink(String buttonTargetLink) {
        this.buttonTargetLink = buttonTargetLink;
    }

    public String getStartDateText() {
        return startDateText;
    }

    public void setStartDateText(String startDateText) {
        this.startDateText = startDateText;
    }

    public String getEndDateText() {
        return endDateText;
    }

    public void setEndDateText(String endDateText) {
        this.endDateText = endDateText;
    }

    public String getClosedTitle() {
        return closedTitle;
    }

    public void setClosedTitle(String closedTitle) {
        this.closedTitle = closedTitle;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

}

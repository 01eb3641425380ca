package com.zalvovan.uiview.eventcalendar.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * A notice event gets all its data from the list response, so its detail step only hands itself
 * back.
 */
public class NoticeEvent extends Event {

    /**
     * 공지 이벤트는 Network 통신을 통한 추가 데이터가 없다.
     * 목록 리스트(GET /v1/events)에서 한꺼번에 받는다.
     */
    @Override
    protected void requestDetailImpl(final EventDetailCallback callback) {
        // Posting to the main looper makes the callback always asynchronous and on the UI thread,
        // even though no request is made. The callback must not be null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(null, NoticeEvent.this);
            }
        });
    }

    @Override
    public EventType getType() {
        return EventType.NOTICE;
    }

    /**
     * 공지 이벤트는 별도의 보상 요청이 필요 없다.
     */
    @Override
    public boolean requestReward(List<String> questTaskIdList, OnRewardCallback listener) {
        return false;
    }
}

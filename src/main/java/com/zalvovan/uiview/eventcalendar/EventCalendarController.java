/*
 * Fetches the event calendar from the server, turns each JSON entry into a typed Event, sorts the
 * list by display order, stores it as the controller's current list and then hands it to the
 * caller's callback. requestEventCalendar posts to the main looper, resets both cache states to
 * NONE and then starts the network request. The response handler sets each cache state to SUCCESS
 * only when the list holds no event of the matching type. The badge-count and read-mark requests
 * are static and use no instance state. makeMockForEventCalendar builds a fixed three-event list
 * without any network call.
 */
package com.zalvovan.uiview.eventcalendar;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.EventCalendar;
import com.zalvovan.uiview.eventcalendar.data.Quest;
import com.zalvovan.uiview.eventcalendar.data.QuestTask;
import com.zalvovan.uiview.eventcalendar.data.Reward;
import com.zalvovan.uiview.eventcalendar.event.Event;
import com.zalvovan.uiview.eventcalendar.event.NoticeEvent;
import com.zalvovan.uiview.eventcalendar.event.QuestEvent;
import com.zalvovan.uiview.eventcalendar.event.WinnersEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCalendarController {

    private static final String TAG = EventCalendarController.class.getName();

    /**
     * Holds the last fully parsed and sorted event list. It is replaced as a whole on each
     * successful parse and left untouched when the request fails, parsing fails or the body has no
     * events key.
     */
    private List<Event> eventCalendarList = new ArrayList<>();

    String lastImpressDateTime = "";

    /**
     * Loading progress for per-type detail data; within this class only NONE and SUCCESS are ever
     * assigned.
     */
    private enum CacheState {
        NONE,
        DOING,
        FAILURE,
        SUCCESS
    }

    /**
     * Both states are reset to NONE at the start of every calendar request. Each one becomes
     * SUCCESS after parsing only when no event of its type came back.
     */
    CacheState winnersCacheState = CacheState.NONE;
    CacheState questCacheState = CacheState.NONE;

    Event waitEvent = null;
    Event.EventDetailCallback waitCallback = null;

    /**
     * The reset and the request run on the main thread, so callers may invoke this from any
     * thread. The callback fires later from the network listener.
     */
    public void requestEventCalendar( final EventCalendar.EventCalendarCallback callback ) {

        Handler mainThreadHandler = new Handler( Looper.getMainLooper() );
        mainThreadHandler.post( new Runnable() {
            @Override
            public void run() {
                // Reset before the request is issued, so states left by an earlier calendar do not
                // carry over into this one's parse.
                winnersCacheState = CacheState.NONE;
                questCacheState = CacheState.NONE;

                requestEventCalendarFromServer( callback );
            }
        });
    }

    public void requestReward( final Event event, final List<String> rewardCodeList, final Event.OnRewardCallback callback ) {
        Handler mainThreadHandler = new Handler( Looper.getMainLooper() );
        mainThreadHandler.post( new Runnable() {
            @Override
            public void run() {
                Event.EventType type = event.getType();
                if( type != Event.EventType.QUEST ) {

                    type = event.getType();
                    if( type == Event.EventType.WINNERS ) {
                    }

                    return;
                }
            }
        });
    }
    
    /**
     * Asks the server for the number of new events. The count passed on is -1 whenever it could
     * not be read: after a transport failure, a JSON error or a non-zero errorCode. A body with no
     * errorCode key also gives -1, paired with the original successful result.
     */
    public static void requestBageCount( final EventCalendar.BadgeCountCallback callback ) {
        EventCalendarNetwork.requestBadgeCount( new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive( Result result, String body ) {
                if( result.isSuccess() ) {

                    try {
                        JSONObject json = new JSONObject( body );
                        int newEventCount = -1;

                        // The count is read only when errorCode is present and 0. For example,
                        // {"errorCode":0,"newEventCount":3} reports 3, while a non-zero errorCode
                        // swaps in a result built from the server's errorMessage and keeps -1.
                        if( json.has( "errorCode" ) ) {
                            int errorCode = json.getInt( "errorCode" );
                            if( errorCode == 0 ) {
                                newEventCount = json.getInt( "newEventCount" );
                            } else {
                                String errorMessage = json.getString( "errorMessage" );
                                // The server's message replaces the transport result, so the
                                // caller sees the server-side error text.
                                result = new Result( 65538, errorMessage );
                            }
                        }

                        // This single call covers both the success branch and the server-error
                        // branch, so each parsed response triggers the callback once.
                        callback.onResponse( result, newEventCount );
                    } catch( JSONException e ) {
                     e.printStackTrace();

                        // A malformed body, or a missing newEventCount or errorMessage key, lands
                        // here and is reported as a JSON error with count -1.
                        result = new Result( 196613, "json exception occurred" );
                        callback.onResponse( result, -1 );
                    }
                } else {
                    callback.onResponse( result, -1 );
                }
            }
        } );
    }

    /**
     * Sends a one-way notice that an event was read. The outcome is only logged, and nothing is
     * reported back to the caller.
     */
    public static void requestReadEvent( int eventId ) {
        EventCalendarNetwork.requestReadEvent( eventId, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive( Result result, String body ) {
                if( result.isSuccess() ) {
                    Log.v( TAG, "requestReadEvent Success" );
                } else {
                    Log.v( TAG, "requestReadEvent Fail" );
                }
            }
        } );
    }

    /*****************************************************************
     * Inner Methods
     *****************************************************************/
    private void requestEventCalendarFromServer( final EventCalendar.EventCalendarCallback callback ) {
        // Callers must handle three outcomes: a missing events key gives an empty list, a full
        // parse gives the sorted list, and any transport or JSON failure gives a null list.
        EventCalendarNetwork.requestEventCalendar( new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive( Result result, String body ) {

                if( result.isSuccess() ) {

                    try {
                        // A body that is not a JSON object throws here and is caught by the outer
                        // handler.
                        JSONObject json = new JSONObject( body );
                        // This early return leaves eventCalendarList unchanged and both cache
                        // states at NONE.
                        if( !json.has( "events" ) ) {
                            List<Event> emptyList = new ArrayList<>();
                            callback.onResponse( result, emptyList );
                            return;
                        }

                        // This catch covers per-event parsing. A single bad entry aborts the whole
                        // list, so no partial list is ever stored or returned.
                        try {

                            List<Event> eventList = new ArrayList<>();
                            boolean waitingRewardEvent = false;
                            boolean waitingWinnersEvent = false;

                            JSONArray array = json.getJSONArray( "events" );
                            for( int i = 0; i < array.length(); ++i ) {
                                JSONObject eventJson = array.getJSONObject( i );

                                Event.EventType type = Event.EventType.getType( eventJson.getString( "eventType" ) );
                                // Any type without its own case in createEvent becomes a
                                // NoticeEvent.
                                Event event = createEvent( type );

                                parseEvent( event, eventJson );

                                // These flags record whether any quest or winners event is
                                // present. After the callback, they decide which cache states
                                // become SUCCESS.
                                if( type == Event.EventType.QUEST ) {
                                    waitingRewardEvent = true;

                                } else if( type == Event.EventType.WINNERS ) {
                                    waitingWinnersEvent = true;
                                }

                                eventList.add( event );
                            }

                            // sort by orders
                            Collections.sort( eventList, new EventComparator() );

                            // save to eventList;
                            eventCalendarList.clear();
                            // The list is stored before the callback, so the controller already
                            // holds the same events the caller receives.
                            eventCalendarList.addAll( eventList );

                            // response to user
                            callback.onResponse( result, eventList );

                            // With no quest event there is nothing to load, so the quest state is
                            // marked done at once; otherwise it stays NONE. For example, a list
                            // with one notice and one winners event sets questCacheState to
                            // SUCCESS and leaves winnersCacheState at NONE.
                            if( !waitingRewardEvent ) {
                                questCacheState = CacheState.SUCCESS;
                            }

                            if( !waitingWinnersEvent ) {
                                winnersCacheState = CacheState.SUCCESS;
                            }

                        } catch( JSONException e ) {
                            e.printStackTrace();

                            result = new Result( 196613, "json exception occurred" );
                            callback.onResponse( result, null );
                        }
                    } catch( JSONException e ) {
                        e.printStackTrace();

                        result = new Result( 196613, "json exception occurred" );
                        callback.onResponse( result, null );
                    }
                } else {
                    // Transport failures pass the original result through unchanged.
                    callback.onResponse( result, null );
                }
            }
        });
    }

    /**
     * Maps each event type to its subclass; NOTICE and any other type both produce a NoticeEvent.
     */
    private Event createEvent( Event.EventType type ) {

        Event event = null;
        switch( type ) {
            case WINNERS:
                event = new WinnersEvent();
                break;

            case QUEST:
                event = new QuestEvent();
                break;

            case NOTICE:
                event = new NoticeEvent();
                break;

            default:
                event = new NoticeEvent();
                break;
        }

        return event;
    }

    /**
     * Copies one JSON entry onto the event. Keys read with get are required and throw
     * JSONException when absent, which aborts the whole list. Keys read with opt default to an
     * empty string: the event dates, thumbnail, button text and link, and the start and end date
     * texts.
     */
    private void parseEvent( Event event, JSONObject json ) throws JSONException {

        String eventId = json.getString( "eventId" );
        int dispOrder = json.getInt( "dispOrder" );
        String eventStartDate = json.optString( "eventStartDate" );
        String eventEndDate = json.optString( "eventEndDate" );
        String dispStartDate = json.getString( "dispStartDate" );
        String dispEndDate = json.getString( "dispEndDate" );
        String badge = json.getString( "badge" );
        // Only "y" or "Y" counts as true; any other value gives false.
        boolean useUserTimeZoneYn = json.getString( "useUserTimeZoneYn" ).equalsIgnoreCase( "y" );

        JSONObject eventContextJson = json.getJSONObject( "eventContent" );
        Event.ContentType contentType = Event.ContentType.getType( eventContextJson.getString( "contentType" ) );
        String thumbnailImageUrl = eventContextJson.optString( "thumbnailImageUrl" );
        String title = eventContextJson.getString( "title" );
        String content = eventContextJson.getString( "content" );
        String contentImageUrl = eventContextJson.getString( "contentImageUrl" );

        // buttonType is read only when buttonUseYn is y, and otherwise stays NONE even if a
        // buttonType key is sent. buttonText and buttonTargetLink are still copied either way.
        Event.ButtonType buttonType = Event.ButtonType.NONE;
        if( eventContextJson.getString( "buttonUseYn" ).equalsIgnoreCase( "y" ) ) {
            buttonType = Event.ButtonType.getType( eventContextJson.getString( "buttonType" ) );
        }

        String buttonText = eventContextJson.optString( "buttonText" );
        String buttonTargetLink = eventContextJson.optString( "buttonTargetLink" );
        String startDateText = eventContextJson.optString( "startDateText" );
        String endDateText = eventContextJson.optString( "endDateText" );
        // The endEventText key supplies the closed title.
        String closedTitle = eventContextJson.getString( "endEventText" );
        String language = eventContextJson.getString( "language" );

        event.setEventId( eventId );
        event.setDispOrder( dispOrder );
        event.setEventStartDate( eventStartDate );
        event.setEventEndDate( eventEndDate );
        event.setDisplayStartDate( dispStartDate );
        event.setDisplayEndDate( dispEndDate );
        event.setUseUserTimeZone( useUserTimeZoneYn );
        event.setBadge( badge );

        event.setContentType( contentType );
        event.setThumbnailImageUrl( thumbnailImageUrl );
        event.setTitle( title );
        event.setContent( content );
        event.setContentImageUrl( contentImageUrl );
        event.setButtonType( buttonType );
        event.setButtonText( buttonText );
        event.setButtonTargetLink( buttonTargetLink );
        event.setStartDateText( startDateText );
        event.setEndDateText( endDateText );
        event.setClosedTitle( closedTitle );
        // The language value becomes the event's locale, which the log manager later sends as
        // LocaleCd.
        event.setLocale( language );
    }

    /**
     * Delivers a fixed notice, quest and winners event synchronously through the callback. It does
     * no network access or sorting and does not change eventCalendarList or the cache states.
     */
    public void makeMockForEventCalendar( EventCalendar.EventCalendarCallback callback ) {

        List<Event> eventList = new ArrayList<>();

        NoticeEvent notice1 = new NoticeEvent();
        notice1.setEventId( "1" );
        notice1.setDispOrder( 1 );
        notice1.setEventStartDate( "2016-06-02T00:00:00.000Z" );
        notice1.setEventEndDate( "2016-06-06T00:00:00.000Z" );
        notice1.setDisplayStartDate( "2016-06-01T00:00:00.000Z" );
        notice1.setDisplayEndDate( "2016-06-31T00:00:00.000Z" );
        notice1.setLocale( "ko_KR" );

        notice1.setContentType( Event.ContentType.IMAGE );
        notice1.setThumbnailImageUrl( "http://imagepath" );
        notice1.setTitle( "타이틀" );
        notice1.setContent( "http://imagepath" );

        notice1.setButtonType( Event.ButtonType.URL );
        notice1.setButtonText( "바로가기" );
        notice1.setButtonTargetLink( "http://m.portal.example" );
        notice1.setClosedTitle( "이벤트가 종료되었습니다." );

        QuestEvent quest1 = new QuestEvent();
        quest1.setEventId( "2" );
        quest1.setDispOrder( 1 );
        quest1.setEventStartDate( null );
        quest1.setEventEndDate( null );
        quest1.setDisplayStartDate( "2016-01-01T00:00:00.000Z" );
        quest1.setDisplayEndDate( "2016-01-31T00:00:00.000Z" );
        quest1.setLocale( "ko_KR" );

        quest1.setContentType( Event.ContentType.TEXT );
        quest1.setThumbnailImageUrl( "http://imagepath" );
        quest1.setTitle( "퀘스트" );
        quest1.setContent( "퀘스트 이벤트입니다. 퀘스트를 달성하세요." );
        quest1.setButtonType( Event.ButtonType.NONE );
        quest1.setButtonText( null );
        quest1.setButtonTargetLink( null );
        quest1.setClosedTitle( "이벤트가 종료되었습니다." );
        quest1.setEndDateText( "다음 업데이트까지" );
        quest1.setStartDateText( "별도공지시부터" );

        // The mock quest carries one task and one reward, with a reward select count of 1.
        Quest quest = new Quest();
        quest.setQuestNo( 1234L );
        quest.setQuestComplete( false );
        quest.setRewardComplete( false );
        quest.setRewardSelectCount( 1 );

        List<QuestTask> questTaskList = new ArrayList<>();
        QuestTask questTask1 = new QuestTask();
        questTask1.setCode( "columbus_quest_task_1" );
        questTask1.setComplete( false );
        questTask1.setCompleteCount( 5 );
        questTask1.setCompleteDate( null );
        questTask1.setCurrentCount( 1 );
        questTask1.setTitle( "모험" );
        questTaskList.add( questTask1 );

        List<Reward> questRewardList = new ArrayList<>();
        Reward reward = new Reward();
        reward.setCode( "crystal_10" );
        reward.setReceived( false );
        reward.setThumbnailImageUrl( "http://imagepath" );
        reward.setTitle( "크리스탈 10개" );
        questRewardList.add( reward );

        quest.setQuestTaskList( questTaskList );
        quest.setRewardList( questRewardList );

        quest1.setQuest( quest );

        WinnersEvent winner1 = new WinnersEvent();
        winner1.setEventId( "3" );
        winner1.setDispOrder( 2 );
        winner1.setEventStartDate( "2016-01-10T00:00:00.000Z" );
        winner1.setEventEndDate( "2016-01-31T00:00:00.000Z" );
        winner1.setDisplayStartDate( "2016-01-10T00:00:00.000Z" );
        winner1.setDisplayEndDate( "2016-01-31T00:00:00.000Z" );
        winner1.setLocale( "ko_KR" );

        winner1.setContentType( Event.ContentType.TEXT );
        winner1.setThumbnailImageUrl( "http://imagepath" );
        winner1.setTitle( "당첨자발표" );
        winner1.setContent( "당첨되신 것을 축하드립니다." );
        winner1.setButtonType( Event.ButtonType.NONE );
        winner1.setButtonText( null );
        winner1.setButtonTargetLink( null );
        winner1.setClosedTitle( "이벤트가 종료되었습니다." );

        List<Reward> winnerRewardList = new ArrayList<>();

        Reward winnerReward1 = new Reward();
        winnerReward1.setCode( "crystal_10" );
        winnerReward1.setReceived( false );
        winnerReward1.setThumbnailImageUrl( "http://imagepath" );
        winnerReward1.setTitle( "크리스탈 10개" );

        Reward winnerReward2 = new Reward();
        winnerReward2.setCode( "key_100" );
        winnerReward2.setReceived( false );
        winnerReward2.setThumbnailImageUrl( "http://imagepath" );
        winnerReward2.setTitle( "열쇠 100개" );

        winnerRewardList.add( winnerReward1 );
        winnerRewardList.add( winnerReward2 );

        winner1.setRewardComplete( false );
        winner1.setRewardList( winnerRewardList );

        eventList.add( notice1 );
        eventList.add( quest1 );
        eventList.add( winner1 );

        callback.onResponse( new Result( 0, "Success" ), eventList );
    }

    /**************************************************************
     * Comparator Inner Class
     **************************************************************/
    static class EventComparator implements Comparator<Event> {
         /**
          * Sorts in ascending dispOrder, comparing values directly rather than subtracting them,
          * so extreme int values cannot overflow. Equal orders return 0, and because
          * Collections.sort is stable those events keep their server order. For example, orders 2,
          * 1, 1 become the two 1s in arrival order, then 2.
          */
         @Override
        public int compare( Event left, Event right ) {

            if( left.getDispOrder() < right.getDispOrder() ) {
                return -1;
            } else if( left.getDispOrder() > right.getDispOrder() ) {
                return 1;
            }

            return 0;
        }
    }
}

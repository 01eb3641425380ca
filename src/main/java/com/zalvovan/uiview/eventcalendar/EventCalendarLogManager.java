/*
 * Builds key-value maps for event calendar analytics and hands each one to LogImpl.sendPlatformLog
 * with a numeric category and action. A single lazily created instance keeps a transaction id that
 * sendEventCalendarImpressLog regenerates. The close, link and reward logs reuse that id, so
 * unless the impression log is sent first they carry null or an earlier calendar's id.
 * sendNewVersion is static and logs under its own category.
 */
package com.zalvovan.uiview.eventcalendar;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.eventcalendar.event.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class EventCalendarLogManager {

    public static final int SDK_VERSION = 6;

    /**
     * Assigned in this class only by sendEventCalendarImpressLog, and null until that runs.
     */
    String tid;
    /**
     * Pattern for incoming UTC timestamps with milliseconds and a literal Z suffix.
     */
    private static String COLUMBUS_DATE_FORMAT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Holder idiom: the instance is created the first time this method touches the holder class,
     * and JVM class initialization makes that thread-safe.
     */
    public static EventCalendarLogManager getInstance() {
        return EventCalendarLogManagerHolder.instance;
    }

    /**
     * Parses dateString in UTC with the given pattern and reformats it in the device's default
     * time zone as yyyy-MM-dd HH:mm:ss:SSS. For example, midnight UTC becomes 09:00:00:000 on the
     * same day in a UTC+9 zone. If parsing fails, the input string is returned unchanged.
     */
    private String convertToZalvovanDateTime( String dateString, String format ) {

        // A fresh formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat( format );
        sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

        try {

            Date date = sdf.parse( dateString );
            // The pattern and zone are switched only after parsing, so the same formatter reads
            // UTC and writes local time.
            sdf.applyPattern( "yyyy-MM-dd HH:mm:ss:SSS" );
            sdf.setTimeZone( TimeZone.getDefault() );

            String zalvovanTzString = sdf.format( date );

            return zalvovanTzString;

        } catch( ParseException e ) {
            e.printStackTrace();
        }

        return dateString;
    }

    public void sendEventCalendarImpressLog() {

        // Gives 32 uppercase hex characters: the random UUID without its hyphens.
        tid = UUID.randomUUID().toString().replace( "-", "" ).toUpperCase( Locale.ENGLISH );
        String gameCode = Configuration.getGameCode();

        Map<String, Object> map = new HashMap<>();
        map.put( "GameCode", gameCode );
        map.put( "TransactionId", tid );

        LogImpl.getInstance().sendPlatformLog( 5, 1, map );
    }

    public void sendEventDetailCloseLog( Event event, boolean clicked, final String impressDateTime, long impressedTime ) {

        String gameCode = Configuration.getGameCode();
        String locale = event.getLocale();
        String impressTime = convertToZalvovanDateTime( impressDateTime, COLUMBUS_DATE_FORMAT_MILLIS );
        String eventId = event.getEventId();
        // The event type is logged as its lowercase enum name; for example, QUEST becomes quest.
        String eventType = event.getType().name().toLowerCase( Locale.ENGLISH );

        Map<String, Object> map = new HashMap<>();
        map.put( "GameCode", gameCode );
        map.put( "TransactionId", tid );
        map.put( "LocaleCd", locale );
        map.put( "ImpressTime", impressTime );
        // The display duration is logged exactly as the caller passes it.
        map.put( "ImpressedMilliseconds", impressedTime );
        map.put( "EventId", eventId );
        map.put( "EventType", eventType );
        map.put( "Clicked", clicked ? "y" : "n" );

        LogImpl.getInstance().sendPlatformLog( 5, 2, map );
    }

    public void sendEventClickLinkLog( Event event ) {

        String gameCode = Configuration.getGameCode();
        String locale = event.getLocale();
        String eventId = event.getEventId();
        String linkUrl = event.getButtonTargetLink();

        // Events with no target link send no link log at all.
        if( linkUrl == null || linkUrl.length() == 0 ) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put( "GameCode", gameCode );
        map.put( "TransactionId", tid );
        map.put( "LocaleCd", locale );
        map.put( "EventId", eventId );
        map.put( "LinkUrl", linkUrl );

        LogImpl.getInstance().sendPlatformLog( 5, 3, map );
    }

    public void sendEventClickRewardLog( Event event, List<String> rewardCodeList ) {

        String gameCode = Configuration.getGameCode();
        String locale = event.getLocale();
        String eventId = event.getEventId();

        // Joins the codes with commas and no spaces, so crystal_10 and key_100 become
        // crystal_10,key_100. An empty list logs an empty string.
        StringBuilder rewardCodes = new StringBuilder();
        for( String code : rewardCodeList ) {
            if( rewardCodes.length() != 0 ) {
                rewardCodes.append( "," );
            }

            rewardCodes.append( code );
        }

        Map<String, Object> map = new HashMap<>();
        map.put( "GameCode", gameCode );
        map.put( "TransactionId", tid );
        map.put( "LocaleCd", locale );
        map.put( "EventId", eventId );
        map.put( "RewardCodeList", rewardCodes.toString() );

        LogImpl.getInstance().sendPlatformLog( 5, 4, map );
    }

    /**
     * Static and independent of tid; reports a kit name, version and game code under its own
     * category.
     */
    public static void sendNewVersion( String kitName, String version, String gameCode ) {

        Map<String, Object> map = new HashMap<>();
        map.put( "kitName", kitName );
        map.put( "version", version );
        map.put( "gameCode", gameCode );

        LogImpl.getInstance().sendPlatformLog( 6, 1, map );
    }

    /**************************************************************
     * Internal Singleton Class
     **************************************************************/
    private static class EventCalendarLogManagerHolder {
        static final EventCalendarLogManager instance = new EventCalendarLogManager();
    }
}

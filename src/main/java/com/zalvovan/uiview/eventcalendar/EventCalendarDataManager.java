/*
 * Stores a single version string in a private SharedPreferences file. The preferences are opened
 * lazily on first use and the handle is shared statically across all calls.
 */
package com.zalvovan.uiview.eventcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class EventCalendarDataManager {

    static final String TAG = "EventCalendarDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.EventCalendar";
    public static final String KEY_VERSION = "ZalvovanS.EventCalendarVersion";

    /**
     * Opened once and reused for the life of the process; the first non-null context passed in
     * decides which preferences object is kept.
     */
    private static SharedPreferences preferences;

    /**
     * Creates the shared preferences instance on first use.
     *
     * @param context	                Context used to open the preferences.
     */
    static void createPreference( Context context ) {
        if( preferences == null ) {
            preferences = context.getSharedPreferences( SETTING_FILENAME, Context.MODE_PRIVATE );
        }
    }

    /**
     * A null context is ignored. An empty or null version removes the key, so later reads fall
     * back to the default. commit writes synchronously on the calling thread.
     */
    public static void setVersion( Context context, String version ) {

        if( context == null ) {
            return;
        }

        createPreference( context );
        SharedPreferences.Editor editor = preferences.edit();

        if( TextUtils.isEmpty( version ) ) {
            editor.remove( KEY_VERSION );
        } else {
            editor.putString( KEY_VERSION, version );
        }

        editor.commit();
    }

    /**
     * Returns null for a null context, and a fixed default version when nothing has been stored.
     */
    public static String getVersion( Context context ) {

        if( context == null ) {
            return null;
        }

        createPreference( context );

        String version = preferences.getString( KEY_VERSION, "1.0.0.4000" );
        return version;
    }

}

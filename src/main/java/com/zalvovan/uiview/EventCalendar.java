/*
 * Shows an event calendar dialog as a UI view plugin driven through the IUIView callbacks, and
 * offers a static badge-count request. show fetches events through EventCalendarController, then
 * builds and shows an EventCalendarDialog on the UI thread, reporting to the caller's
 * UIViewListener through onFailed, onOpened and onClosed. The stored listener doubles as a busy
 * marker: it is set when a request starts and cleared on failure, dismissal or close, and a second
 * show while it is set fails at once. Lifecycle callbacks reach the dialog only while one exists,
 * and session creation sends a log when the plugin version has changed.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.eventcalendar.EventCalendarController;
import com.zalvovan.uiview.eventcalendar.EventCalendarDataManager;
import com.zalvovan.uiview.eventcalendar.EventCalendarDialog;
import com.zalvovan.uiview.eventcalendar.EventCalendarLogManager;
import com.zalvovan.uiview.eventcalendar.event.Event;

import java.util.List;

public class EventCalendar implements IUIView {

    public interface EventCalendarCallback {
        void onResponse(Result result, List<Event> eventList);
    }

    public interface BadgeCountCallback {
        void onResponse(Result result, int badgeCount);

    }


    private static final String TAG = EventCalendar.class.getName();

    /**
     * Compared with the version saved by EventCalendarDataManager to detect the first run of this
     * plugin version.
     */
    private static final String VERSION = "1.0.1.4000";

    /**
     * Static and written by setLocation, so it holds the last location set; it is 0 until then.
     */
    public static int EVENT_CALENDAR;

    /**
     * Non-null while a calendar request or dialog is in progress; showEventCalendar rejects new
     * requests until it is cleared.
     */
    private UIView.UIViewListener uiViewListener;

    private EventCalendarDialog eventCalendarDialog;
    private EventCalendarController eventCalendarController;

    private EventCalendar() {
        android.util.Log.i(TAG, "[Plug-in Version] EventCalendar : " + VERSION);

        eventCalendarController = new EventCalendarController();
    }

    /**
     * Holder idiom: the JVM creates the instance once, when EventCalendarHolder is first
     * initialized on the first call.
     */
    public static EventCalendar getInstance() {
        return EventCalendarHolder.instance;
    }

    /**
     * Stores location in the static EVENT_CALENDAR id; extra is ignored.
     */
    @Override
    public void setLocation(int location, int extra) {
        EVENT_CALENDAR = location;
    }

    @Override
    public void show(int id, UIView.UIViewListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();

        showEventCalendar(activity, id, listener);
    }

    /**
     * Acts only while the dialog is showing; otherwise uiViewListener stays as it is.
     */
    @Override
    public void close() {
        if (null != eventCalendarDialog && eventCalendarDialog.isShowing()) {
            eventCalendarDialog.dismiss();
            uiViewListener = null;
        }
    }

    @Override
    public void onResume() {
        if (null != eventCalendarDialog && eventCalendarDialog.isShowing()) {
            eventCalendarDialog.onResume();
        }
    }

    @Override
    public void onPause() {

    }


    @Override
    public void onStop() {

    }

    /**
     * Unlike close, dismisses the dialog whenever one was created, showing or not, and clears the
     * listener.
     */
    @Override
    public void onDestroy() {
        if (null != eventCalendarDialog) {
            eventCalendarDialog.dismiss();
            uiViewListener = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null != eventCalendarDialog && eventCalendarDialog.isShowing()) {
            eventCalendarDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {

    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onCreatedSession() {
        // isNewVersion also saves VERSION, so the log goes out only on the first session created
        // after a version change.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            EventCalendarLogManager.sendNewVersion("EventCalendar", EventCalendar.VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onUpdatedSession(int updateType) {

    }

    @Override
    public void onSignedSession() {

    }

    /**
     * Returns true and records VERSION when the saved version differs from it, so the next call
     * returns false.
     */
    boolean isNewVersion(Context context) {
        String version = EventCalendarDataManager.getVersion(context);
        if (!version.equals(VERSION)) {
            EventCalendarDataManager.setVersion(context, VERSION);

            return true;
        }

        return false;
    }
    /**
     * Fails through uvListener at once when there is no activity or when another request is in
     * progress; in the busy case the current listener is left alone.
     */
    private void showEventCalendar(final Activity activity, int location, UIView.UIViewListener uvListener) {
        if (null == activity) {
            Log.e(TAG, "Activity is null");

            if (null != uvListener) {
                uvListener.onFailed();
            }

            return;
        }

        if (null != uiViewListener) {
            Log.e(TAG,"EventCalendar view is progress.");

            if (null != uvListener) {
                uvListener.onFailed();
            }
            return;
        }

        // Marks the view busy before the asynchronous request, so overlapping show calls are
        // rejected.
        uiViewListener = uvListener;

        eventCalendarController.requestEventCalendar(new EventCalendarCallback() {
            @Override
            public void onResponse(Result result, final List<Event> eventList) {
                if (result.isSuccess()) {
                    // The dialog is built on the UI thread, and the activity may have finished
                    // while the request ran.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // isDestroyed is checked only from API 17, where Activity gained it;
                            // on older devices only isFinishing guards.
                            if (activity.isFinishing() || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                                if (null != uiViewListener) {
                                    uiViewListener.onFailed();

                                    uiViewListener = null;
                                }
                                return;
                            }

                            // The dialog receives the same listener object that the field holds.
                            eventCalendarDialog = new EventCalendarDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, eventList, uiViewListener);

                            // Dismissal by any means reports onClosed and clears the busy marker,
                            // so the next show can proceed; the null check keeps onClosed from
                            // firing twice.
                            eventCalendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (null != uiViewListener) {
                                        uiViewListener.onClosed();

                                        uiViewListener = null;
                                    }
                                }
                            });

                            eventCalendarDialog.show();

                            // The impression log is sent only when a listener is present at this
                            // point.
                            if (null != uiViewListener) {
                                uiViewListener.onOpened();

                                EventCalendarLogManager.getInstance().sendEventCalendarImpressLog();
                            }
                        }
                    });
                } else {
                    // A failed request reports onFailed and clears the busy marker.
                    if (null != uiViewListener) {
                        uiViewListener.onFailed();

                        uiViewListener = null;
                    }
                }
            }
        });
    }

    private void showEventCalendar(Activity activity, List<Event> eventList) {

    }

    /**
     * Static, so it works without getInstance; it logs the API call and passes the callback
     * unchanged to EventCalendarController.
     */
    public static void requestBadgeCount(BadgeCountCallback callback) {
        Log.APICalled("void EventCalendar.requestBadgeCount()", null);

        EventCalendarController.requestBageCount(callback);
    }

    private static class EventCalendarHolder {
        static final EventCalendar instance = new EventCalendar();
    }
}

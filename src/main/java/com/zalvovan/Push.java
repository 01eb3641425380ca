/*
 * Static entry point for sending remote pushes, scheduling local notifications and reading or
 * changing push-permission settings; every public method first gets the current Activity from
 * ActivityManager and forwards the real work to the PushImpl singleton. Listener-based methods
 * check their inputs one after another, and the first failed check builds a Result with a domain
 * and a detail code. That Result is logged, passed to reportResult and given to the caller's
 * listener. On success they wrap the caller's listener in an internal one that does the same
 * logging and reporting, then posts the real callback to the UI thread. Local-notification methods
 * return their outcome directly and pick a different PushImpl call on Android O and later.
 */
package com.zalvovan;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.push.impl.PushImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for Push
 */
@Deprecated
public class Push {

  /**
   * Evaluates to the fully qualified class name, so every log line from this class carries the
   * same tag.
   */
  private static final String TAG = Push.class.getName();
  /**
   * Reserved notification id. The checks `NOTICE_PUSH >= id` and `id <= NOTICE_PUSH` reject it
   * along with every negative id, so 0 and -5 fail while 1 passes. It is never reassigned in this
   * class.
   */
  private static int NOTICE_PUSH = 0;

  /**
   * Returned by setLocalNotification for every validation failure, and already used as the
   * starting value of the id that PushImpl would otherwise replace.
   */
  static final int SET_LOCAL_NOTIFICATION_FAIL = -1;
  /**
   * Upper bound for the delay in seconds given to setLocalNotification. The product is
   * 1,892,160,000, which is below Integer.MAX_VALUE (2,147,483,647), so the int multiplication
   * does not overflow.
   */
  static final int MAX_SEC = 86400 * 365 * 60;


  /**
   * Sends push message. (without extras)
   * @param message             Message to send
   * @param playerIDList        {@code List<String>} of players who receive the message
   * @param listener            A receiver of response
   */
  @Deprecated
  public static void sendPushNotification(final String message, final List<String> playerIDList, final SendPushNotificationListener listener) {
    // Fixed label shared by the entry log, every callback log and the wrapping listener below, so
    // all records of one call can be matched up.
    final String PUSH_LOG_METHOD = "void Push.sendPushNotification()";
    String valueLog = "Parameters" + "\n" + "message : " + message + "\n" + "playerIDList : " + playerIDList + "\n" + "listener : " + listener;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    // The Activity gives both the application context handed to PushImpl and the thread used for
    // callbacks; without it neither can be obtained.
    final Activity activity = ActivityManager.getInstance().getActivity();
    // With no Activity there is no UI thread to post to, so this branch calls the listener
    // directly on the caller's thread. Every later failure posts through runOnUiThread instead.
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called");
      final Result errorResult = new Result(196610,
          -109003,
          "Activity is null");
      valueLog = errorResult.toString();
      Log.d(TAG, "sendPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("sendPushNotification", errorResult);
      if (listener != null) {
        listener.onSend(errorResult);
      }
      return;
    }
    // TextUtils.isEmpty is true for both null and "", so either input gives detail code -109100.
    if (TextUtils.isEmpty(message)) {
      Log.e(TAG, "message is null");
      final Result errorResult = new Result(196610,
          -109100,
          "message is null");
      valueLog = errorResult.toString();
      Log.d(TAG, "sendPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("sendPushNotification", errorResult);
      if (listener != null) {
        // Posting keeps error callbacks on the same thread as the success callbacks that the
        // wrapping listener delivers.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onSend(errorResult);
          }
        });
      }
      return;
    }
    // An empty list counts the same as null. Each entry is passed on to PushImpl unchanged.
    if (playerIDList == null || playerIDList.size() == 0) {
      Log.e(TAG, "playerIDList is null or empty");
      final Result errorResult = new Result(196610,
          -109101,
          "playerIDList is null or empty");
      valueLog = errorResult.toString();
      Log.d(TAG, "sendPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("sendPushNotification", errorResult);
      if (listener != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onSend(errorResult);
          }
        });
      }
      return;
    }
    // An empty or missing game token means the session has no login. This is the only check here
    // that uses domain 196609 instead of 196610, so callers can tell it apart by domain alone.
    String gameToken = SessionImpl.getInstance().getGameToken();
    if (TextUtils.isEmpty(gameToken)) {
      Log.e(TAG, "Not authenticated");
      final Result errorResult = new Result(196609,
          -109001,
          "Not authenticated");
      valueLog = errorResult.toString();
      Log.d(TAG, "sendPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("sendPushNotification", errorResult);
      if (listener != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onSend(errorResult);
          }
        });
      }
      return;
    }

    // Wrapper given to PushImpl. It logs and reports whatever Result comes back, then moves the
    // caller's callback onto the UI thread, whatever thread PushImpl answers on. The Activity
    // captured here is the one looked up at call time.
    SendPushNotificationListener listenerImpl = new SendPushNotificationListener() {

      @Override
      public void onSend(final Result result) {
        String valueLog = result.toString();
        Log.d(TAG, "sendPushNotification_callback " + valueLog);
        Log.APICallback(PUSH_LOG_METHOD, valueLog);
        reportResult("sendPushNotification", result);
        if (listener != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              listener.onSend(result);
            }
          });
        }
      }
    };

    // Null extras mark this overload as having no notification id. Only the overload below fills
    // the map.
    PushImpl.getInstance().sendPush(activity.getApplicationContext(), message, playerIDList, null, listenerImpl);
  }

  /**
   * Sends push message. (with extras)
   * @param message             Message to send
   * @param notificationID      Notification id, must be greater than 0
   * @param playerIDList        {@code List<String>} of players who receive the message
   * @param listener            A receiver of response
   */
  @Deprecated
  public static void sendPushNotification(final String message, final int notificationID, final List<String> playerIDList, final SendPushNotificationListener listener) {
    // Same label as the overload without extras, so log records of the two overloads look alike
    // and only the listed parameters tell them apart.
    final String PUSH_LOG_METHOD = "void Push.sendPushNotification()";
    String valueLog = "Parameters" + "\n" + "message : " + message + "\n" + "notificationID : " + notificationID + "\n" + "playerIDList : " + playerIDList + "\n" + "listener : " + listener;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called");
      final Result errorResult = new Result(196610,
          -109003,
          "Activity is null");
      valueLog = errorResult.toString();
      Log.d(TAG, "sendPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("sendPushNotification", errorResult);
      if (listener != null) {
        listener.onSend(errorResult);
      }
      return;
    }
    if (TextUtils.isEmpty(message)) {
      Log.e(TAG, "message is null");
      final Result errorResult = new Result(196610,
          -109100,
          "message is null");
      valueLog = errorResult.toString();
      Log.d(TAG, "sendPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("sendPushNotification", errorResult);
      if (listener != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onSend(errorResult);
          }
        });
      }
      return;
    }
    // The id check runs after the message check and before the player-list check. A call with an
    // empty message and id 0 therefore fails with -109100, not -109102.
    if (NOTICE_PUSH >= notificationID) {
      Log.e(TAG, "notificationId is wrong." +
          "\n 0 : notice push" +
          "\n can not be less than 0." +
          "\n notificationId : " + notificationID);
      final Result errorResult = new Result(196610,
          -109102,
          "notificationID is wrong");
      valueLog = errorResult.toString();
      Log.d(TAG, "sendPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("sendPushNotification", errorResult);
      if (listener != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onSend(errorResult);
          }
        });
      }
      return;
    }
    if (playerIDList == null || playerIDList.size() == 0) {
      Log.e(TAG, "playerIDList is null or empty");
      final Result errorResult = new Result(196610,
          -109101,
          "playerIDList is null or empty");
      valueLog = errorResult.toString();
      Log.d(TAG, "sendPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("sendPushNotification", errorResult);
      if (listener != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onSend(errorResult);
          }
        });
      }
      return;
    }
    // The login check comes last, so bad input is reported even when no session exists.
    String gameToken = SessionImpl.getInstance().getGameToken();
    if (TextUtils.isEmpty(gameToken)) {
      Log.e(TAG, "Not authenticated");
      final Result errorResult = new Result(196609,
          -109001,
          "Not authenticated");
      valueLog = errorResult.toString();
      Log.d(TAG, "sendPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("sendPushNotification", errorResult);
      if (listener != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onSend(errorResult);
          }
        });
      }
      return;
    }

    SendPushNotificationListener listenerImpl = new SendPushNotificationListener() {
      @Override
      public void onSend(final Result result) {
        String valueLog = result.toString();
        Log.d(TAG, "sendPushNotification_callback " + valueLog);
        Log.APICallback(PUSH_LOG_METHOD, valueLog);
        reportResult("sendPushNotification", result);
        if (listener != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              listener.onSend(result);
            }
          });
        }
      }
    };
    // The id travels to PushImpl inside the extras map under the key "notificationID", boxed as an
    // Integer, and not as its own argument.
    Map<String, Object> extras = new HashMap<String, Object>();
    extras.put("notificationID", notificationID);
    PushImpl.getInstance().sendPush(activity.getApplicationContext(), message, playerIDList, extras, listenerImpl);
  }

  /**
   * Sets whether to allow push notification.
   * @param use     Whether to receive push notification
   * @param id      Notification id
   * @param listener A receiver of response
   */
  public static void setUseLocalPushNotification(final boolean use, final int id, final SetUsePushNotificationListener listener) {
    // The log label and callback tag say setUsePushNotification, while reportResult below uses the
    // public name setUseLocalPushNotification.
    final String PUSH_LOG_METHOD = "void Push.setUsePushNotification()";
    String valueLog = "Parameters" + "\n" + "use : " + use + "\n" + "notificationID : " + id + "\n" + "listener : " + listener;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called");
      final Result errorResult = new Result(196610,
          -114003,
          "Activity is null");
      valueLog = errorResult.toString();
      Log.d(TAG, "setUsePushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("setUseLocalPushNotification", errorResult);
      if (listener != null) {
        listener.onSet(errorResult);
      }
      return;
    }
    // An id of 0 or below fails with detail code -114101. No login check follows, so this setting
    // can be changed without a game token.
    if (NOTICE_PUSH >= id) {
      Log.e(TAG, "notificationId is wrong." +
          "\n 0 : notice push" +
          "\n can not be less than 1." +
          "\n notificationId : " + id);
      valueLog = "notificationID <= 0";
      Log.d(TAG, "setUsePushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      // Unlike the other error branches, here the Result is created and reported inside the posted
      // Runnable. With a null listener nothing is reported to reportResult at all, and with a
      // listener the report happens on the UI thread after onSet returns.
      if (listener != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Result errorResult = new Result(196610, -114101, "notificationID <= 0");
            (listener).onSet(errorResult);
            reportResult("setUseLocalPushNotification", errorResult);
          }
        });
      }
      return;
    }

    // Same wrapping pattern as sendPushNotification: log, report, then post onSet to the UI
    // thread.
    SetUsePushNotificationListener listenerImpl = new SetUsePushNotificationListener() {

      @Override
      public void onSet(final Result result) {
        String valueLog = result.toString();
        Log.d(TAG, "setUsePushNotification_callback " + valueLog);
        Log.APICallback(PUSH_LOG_METHOD, valueLog);
        reportResult("setUseLocalPushNotification", result);
        if (listener != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              listener.onSet(result);
            }
          });
        }
      }
    };
    // Passes `use` and `id` through unchanged. How the setting is stored is left to PushImpl.
    PushImpl.getInstance().setUseLocalPushNotification(activity.getApplicationContext(), use, id, listenerImpl);
  }

  /**
   * Gets {@link UsePush} list
   * @param listener A receiver of response
   */
  public static void getUseLocalPushNotificationList(final GetUsePushNotificationListListener listener) {
    // Reads the per-id settings that setUseLocalPushNotification writes. Only the Activity is
    // checked; no session or token is needed.
    final String PUSH_LOG_METHOD = "void Push.getUsePushNotificationList()";
    String valueLog = "Parameters" + "\n" + "listener : " + listener;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called");
      final Result errorResult = new Result(196610,
          -115003,
          "Activity is null");
      // On failure the listener gets a fresh empty list, not null, so callers can loop over it
      // without a null check.
      final List<UsePush> usePushList = new ArrayList<UsePush>();
      valueLog = errorResult + "\n" + "usePushList : " + usePushList;
      Log.d(TAG, "getUsePushNotificationList_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("getUseLocalPushNotificationList", errorResult);
      if (listener != null) {
        listener.onGet(errorResult, usePushList);
      }
      return;
    }

    // Forwards PushImpl's list to the caller as received, after logging it through the list's
    // toString, which prints each UsePush.
    GetUsePushNotificationListListener listenerImpl = new GetUsePushNotificationListListener() {

      @Override
      public void onGet(final Result result, final List<UsePush> usePushList) {
        String valueLog = result + "\n" + "usePushList : " + usePushList;
        Log.d(TAG, "getUsePushNotificationList_callback " + valueLog);
        Log.APICallback(PUSH_LOG_METHOD, valueLog);
        reportResult("getUseLocalPushNotificationList", result);
        if (listener != null) {
          activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              listener.onGet(result, usePushList);
            }
          });
        }
      }
    };
    PushImpl.getInstance().getUseLocalPushNotificationList(activity.getApplicationContext(), listenerImpl);
  }

  /**
   * Schedules a local notification.
   * @return the local notification id, or -1 on failure
   */
  public static int setLocalNotification(int sec, String message, int id, String iconResName, Map<String, Object> extras) {
    // Checks run in a fixed order: Activity, sec at least 1, sec at most MAX_SEC, non-empty
    // message, id at least 1. The first failure returns -1. For example, sec = 0 with an empty
    // message fails on sec, and so does sec = 1,892,160,001.
    final String PUSH_LOG_METHOD = "void Push.setLocalNotification()";
    // iconResName is printed under the label "soundFileName" in this parameter log.
    String valueLog = "Parameters" + "\n" + "sec : " + sec + "\n" + "message : " + message + "\n" + "notificationID : " + id + "\n" + "soundFileName: " + iconResName + "\n" + "extras: " + extras;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called");
      valueLog = "Activity is null\nlocalNotificationID : " + SET_LOCAL_NOTIFICATION_FAIL;
      Log.d(TAG, valueLog);
      Log.APIReturn(PUSH_LOG_METHOD, valueLog);
      return SET_LOCAL_NOTIFICATION_FAIL;
    }
    // Delays of 0 or negative seconds are refused, so the shortest schedulable delay is one
    // second.
    if (sec < 1) {
      Log.e(TAG, "sec is less than 1");
      valueLog = "sec is less than 1" + "\n" + "localNotificationID : " + SET_LOCAL_NOTIFICATION_FAIL;
      Log.d(TAG, valueLog);
      Log.APIReturn(PUSH_LOG_METHOD, valueLog);
      return SET_LOCAL_NOTIFICATION_FAIL;
    }
    if (sec > MAX_SEC) {
      Log.e(TAG, "sec is greater than " + MAX_SEC);
      valueLog = "sec is greater than " + MAX_SEC + "\n" + "localNotificationID : " + SET_LOCAL_NOTIFICATION_FAIL;
      Log.d(TAG, valueLog);
      Log.APIReturn(PUSH_LOG_METHOD, valueLog);
      return SET_LOCAL_NOTIFICATION_FAIL;
    }
    if (TextUtils.isEmpty(message)) {
      Log.e(TAG, "message is null or empty");
      valueLog = "message is null or empty" + "\n" + "localNotificationID : " + SET_LOCAL_NOTIFICATION_FAIL;
      Log.d(TAG, valueLog);
      Log.APIReturn(PUSH_LOG_METHOD, valueLog);
      return SET_LOCAL_NOTIFICATION_FAIL;
    }
    // The same reserved-id rule as the listener methods, written the other way round: 0 and
    // negatives give -1.
    if (id <= NOTICE_PUSH) {
      Log.e(TAG, "notificationId is wrong." +
          "\n 0 : notice push" +
          "\n can not be less than 1." +
          "\n notificationId : " + id);
      valueLog = "notificationID is less than 0" + "\n" + "localNotificationID: " + SET_LOCAL_NOTIFICATION_FAIL;
      Log.d(TAG, valueLog);
      Log.APIReturn(PUSH_LOG_METHOD, valueLog);
      return SET_LOCAL_NOTIFICATION_FAIL;
    }

    PushImpl push = PushImpl.getInstance();

    // The -1 here is replaced on both branches below. What is returned is whatever PushImpl gives
    // back, which callers later pass to cancelLocalNotification.
    int deviceNotificationID = -1;

    // On API 26 and later the WithJobScheduler variant is used, and iconResName is not passed to
    // it. On older versions the plain variant receives the icon name as well.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      deviceNotificationID = push.setLocalNotificationWithJobScheduler(activity.getApplicationContext(), sec, message, id, extras);
    }
    else {
      deviceNotificationID = push.setLocalNotification(activity.getApplicationContext(), sec, message, id, iconResName, extras);
    }
    // The value is returned as PushImpl gave it. No check here turns a PushImpl failure into
    // SET_LOCAL_NOTIFICATION_FAIL.
    valueLog = "localNotificationID : " + deviceNotificationID;
    Log.d(TAG, valueLog);
    Log.APIReturn(PUSH_LOG_METHOD, valueLog);
    return deviceNotificationID;
  }

  /**
   * Cancels local push notification.
   * @param id local notification id to cancel
   * @return whether the notification was canceled
   */
  public static boolean cancelLocalNotification(int id) {
    // Returns false on a missing Activity or an id of 0 or below, without reaching PushImpl.
    // Otherwise it returns PushImpl's own answer.
    final String PUSH_LOG_METHOD = "boolean Push.cancelLocalNotification()";
    String valueLog = "Parameters" + "\n" + "localPushID : " + id;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");
      valueLog = "Activity is null\nreturn : " + false;
      Log.d(TAG, valueLog);
      Log.APIReturn(PUSH_LOG_METHOD, valueLog);
      return false;
    }
    // The same rule as setLocalNotification. An id that method accepted always passes here,
    // because both reject exactly the values at or below NOTICE_PUSH.
    if (NOTICE_PUSH >= id) {
      Log.e(TAG, "localNotificationID is wrong." +
          "\n 0 : notice push" +
          "\n can not be less than 1." +
          "\n localNotificationID : " + id);
      valueLog = "localPushID less than 1\nreturn : " + false;
      Log.d(TAG, valueLog);
      Log.APIReturn(PUSH_LOG_METHOD, valueLog);
      return false;
    }

    PushImpl push = PushImpl.getInstance();

    boolean ret = false;
    // The version split mirrors setLocalNotification. A notification scheduled on one branch is
    // cancelled through the matching branch on the same device. The API 26+ variant takes only the
    // id, not a context.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ret = push.cancelLocalNotificationWithJobScheduler(id);
    }
    else {
      ret = push.cancelLocalNotification(activity.getApplicationContext(), id);
    }
    valueLog = "return : " + ret;
    Log.d(TAG, valueLog);
    Log.APIReturn(PUSH_LOG_METHOD, valueLog);
    return ret;
  }

  /**
   * Clears all notifications
   */
  public static void deleteAllNotification() {
    // Takes no listener and returns nothing, so callers get no sign of success or failure. Because
    // valueLog is null, the entry log carries no parameter text.
    final String PUSH_LOG_METHOD = "void Push.deleteAllNotification()";
    String valueLog = null;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    // A missing Activity only logs an error. Nothing is returned or reported.
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");
      return;
    }
    // Which notifications count as "all" is decided inside PushImpl.
    PushImpl.getInstance().deleteAllNotification(activity.getApplicationContext());
  }

  /**
   * To allow push notification.
   * @param notice      Whether to receive notification for news.
   * @param game        Whether to receive notification for game.
   * @param nightNotice Whether to receive notification during night.
   * @param listener    A receiver of response
   */
  public static void setAllowPushNotification(final AllowPushNotification notice, final AllowPushNotification game, final AllowPushNotification nightNotice, final SetAllowPushNotificationListener listener) {
    // The parameter log joins "game" and "nightNotice" to their values with no separator, unlike
    // the other fields.
    final String PUSH_LOG_METHOD = "void Push.setAllowPushNotification()";
    String valueLog = "Parameters" + "\n" + "notice : " + notice + "\n" + "game" + game + "\n" + "nightNotice" + nightNotice + "\n" + "listener : " + listener;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called");
      final Result errorResult = new Result(196610,
          -110003,
          "Activity is null");
      valueLog = errorResult.toString();
      Log.d(TAG, "setAllowPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("setAllowPushNotification", errorResult);
      if (listener != null) {
        listener.onSet(errorResult);
      }
      return;
    }
    // A game token is required here but not in getAllowPushNotification. The token read here is
    // passed to PushImpl together with the player id.
    String gameToken = SessionImpl.getInstance().getGameToken();
    if (TextUtils.isEmpty(gameToken)) {
      Log.e(TAG, "Not authenticated");
      final Result errorResult = new Result(196609,
          -110001,
          "Not authenticated");
      valueLog = errorResult.toString();
      Log.d(TAG, "setAllowPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("setAllowPushNotification", errorResult);
      if (listener != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onSet(errorResult);
          }
        });
      }
      return;
    }

    SetAllowPushNotificationListener listenerImpl = new SetAllowPushNotificationListener() {

      @Override
      public void onSet(final Result result) {
        String valueLog = result.toString();
        Log.d(TAG, "setAllowPushNotification_callback " + valueLog);
        Log.APICallback(PUSH_LOG_METHOD, valueLog);
        reportResult("setAllowPushNotification", result);
        if (listener != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              listener.onSet(result);
            }
          });
        }
      }
    };

    // The player id is read after the token check without its own validation, so PushImpl gets
    // whatever SessionImpl holds.
    String playerID = SessionImpl.getInstance().getPlayerID();
    PushImpl.getInstance().requestUpdateAllowPush(activity.getApplicationContext(), playerID, notice, game, nightNotice, gameToken, listenerImpl);
  }

  /**
   * Get information whether to receive push notification.
   * @param listener A receiver of response
   */
  public static void getAllowPushNotification(final GetAllowPushNotificationListener listener) {
    // Unlike the setter, this reads settings without a token check. Only the Activity is required
    // before PushImpl is called with the session's player id.
    final String PUSH_LOG_METHOD = "void Push.getAllowPushNotification()";
    String valueLog = "Parameters" + "\n" + "listener : " + listener;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called");
      final Result errorResult = new Result(196610,
          -111003,
          "Activity is null");
      // On this failure path all three settings are reported as OFF, never NONE or null, so the
      // listener always gets non-null values.
      AllowPushNotification errorNotice = AllowPushNotification.OFF,
          errorGame = AllowPushNotification.OFF,
          errorNightNotice = AllowPushNotification.OFF;

      valueLog = errorResult + "\n" +
          "Notice : " + errorNotice + "\n" +
          "Game : " + errorGame + "\n" +
          "NightNotice : " + errorNightNotice;
      Log.d(TAG, "getAllowPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("getAllowPushNotification", errorResult);
      if (listener != null) {
        listener.onGet(errorResult, errorNotice, errorGame, errorNightNotice);
      }
      return;
    }

    // Forwards the three values from PushImpl unchanged. The log prints each through the enum's
    // toString.
    GetAllowPushNotificationListener listenerImpl = new GetAllowPushNotificationListener() {
      @Override
      public void onGet(final Result result, final AllowPushNotification notice, final AllowPushNotification game, final AllowPushNotification nightNotice) {
        String valueLog = result + "\n" +
            "Notice : " + notice + "\n" +
            "Game : " + game + "\n" +
            "NightNotice : " + nightNotice;
        Log.d(TAG, "getAllowPushNotification_callback " + valueLog);
        Log.APICallback(PUSH_LOG_METHOD, valueLog);
        reportResult("getAllowPushNotification", result);
        if (listener != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              listener.onGet(result, notice, game, nightNotice);
            }
          });
        }
      }
    };

    // The player id is fetched at call time. If the session changes while the request is in
    // flight, the answer still belongs to the id read here.
    String playerID = SessionImpl.getInstance().getPlayerID();
    PushImpl.getInstance().requestAllowPush(activity.getApplicationContext(), playerID, listenerImpl);
  }

  /**
   * To allow push notification of worlds.
   * @param worldAllowPushNotificationList Settings per world
   * @param listener A receiver of response
   */
  public static void setWorldsAllowPushNotification(final List<WorldAllowPushNotification> worldAllowPushNotificationList, final SetWorldsAllowPushNotificationListener listener) {
    // The label "listener" in this parameter log has no ": " separator before the value.
    final String PUSH_LOG_METHOD = "void Push.setWorldsAllowPushNotification()";
    String valueLog = "Parameters" + "\n" + "worldAllowPushNotifications : " + worldAllowPushNotificationList + "\n" + "listener" + listener;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called");
      final Result errorResult = new Result(196610,
          -112003,
          "Activity is null");
      valueLog = errorResult.toString();
      Log.d(TAG, "setWorldsAllowPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("setWorldsAllowPushNotification", errorResult);
      if (listener != null) {
        listener.onSet(errorResult);
      }
      return;
    }
    // The same token rule as setAllowPushNotification. Unlike that method, the token and player id
    // are not passed to PushImpl; only the list and context are.
    String gameToken = SessionImpl.getInstance().getGameToken();
    if (TextUtils.isEmpty(gameToken)) {
      Log.e(TAG, "Not authenticated");
      final Result errorResult = new Result(196609,
          -112001,
          "Not authenticated");
      valueLog = errorResult.toString();
      Log.d(TAG, "setWorldsAllowPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("setWorldsAllowPushNotification", errorResult);
      if (listener != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onSet(errorResult);
          }
        });
      }
      return;
    }

    SetWorldsAllowPushNotificationListener listenerImpl = new SetWorldsAllowPushNotificationListener() {
      @Override
      public void onSet(final Result result) {
        String valueLog = result.toString();
        Log.d(TAG, "setWorldsAllowPushNotification_callback " + valueLog);
        Log.APICallback(PUSH_LOG_METHOD, valueLog);
        reportResult("setWorldsAllowPushNotification", result);
        if (listener != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              listener.onSet(result);
            }
          });
        }
      }
    };
    // The list is forwarded as given. This method checks neither its size nor its entries.
    PushImpl.getInstance().requestUpdateWorldsAllowPush(activity.getApplicationContext(), worldAllowPushNotificationList, listenerImpl);
  }

  /**
   * Gives you information about allow push notification of worlds.
   * @param listener A receiver of response
   */
  public static void getWorldsAllowPushNotification(final GetWorldsAllowPushNotificationListener listener) {
    // As with getAllowPushNotification, no token check comes before the request.
    final String PUSH_LOG_METHOD = "void Push.getWorldsAllowPushNotification()";
    String valueLog = "Parameters" + "\n" + "listener : " + listener;
    Log.APICalled(PUSH_LOG_METHOD, valueLog);
    Log.d(TAG, valueLog);
    final Activity activity = ActivityManager.getInstance().getActivity();
    if (activity == null) {
      Log.e(TAG, "Session.createSession(Activity activity) not called");
      final Result errorResult = new Result(196610,
          -113003,
          "Activity is null");
      valueLog = errorResult.toString();
      Log.d(TAG, "getWorldsAllowPushNotification_callback " + valueLog);
      Log.APICallback(PUSH_LOG_METHOD, valueLog);
      reportResult("getWorldsAllowPushNotification", errorResult);
      if (listener != null) {
        // On failure the world list is null, not empty, unlike getUseLocalPushNotificationList, so
        // listeners must handle null here.
        listener.onGet(errorResult, null);
      }
      return;
    }

    GetWorldsAllowPushNotificationListener listenerImpl = new GetWorldsAllowPushNotificationListener() {
      @Override
      public void onGet(final Result result, final List<WorldAllowPushNotification> worldAllowPushNotificationList) {
        String valueLog = result + "\n" + "worldAllowPushNotification : " + worldAllowPushNotificationList;
        Log.d(TAG, "getWorldsAllowPushNotification_callback " + valueLog);
        Log.APICallback(PUSH_LOG_METHOD, valueLog);
        reportResult("getWorldsAllowPushNotification", result);
        if (listener != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              listener.onGet(result, worldAllowPushNotificationList);
            }
          });
        }
      }
    };

    // Only the context and the wrapper are passed on. Which worlds are returned is up to PushImpl.
    PushImpl.getInstance().requestWorldsAllowPush(activity.getApplicationContext(), listenerImpl);
  }

  /**
   * Value type for the notice, game and night-notice settings in both the global and the per-world
   * calls. The no-Activity path of getAllowPushNotification uses OFF.
   */
  public enum AllowPushNotification {NONE, ON, OFF, AllowPushNotification}

  /**
   * Mutable holder of one world's three settings, used as the element type for both
   * setWorldsAllowPushNotification and its getter's callback.
   */
  public static class WorldAllowPushNotification {

    private String worldID;
    private AllowPushNotification notice;
    private AllowPushNotification game;
    private AllowPushNotification nightNotice;

    /**
     * Stores the arguments as given, so a WorldAllowPushNotification can hold null for any field.
     */
    public WorldAllowPushNotification(String worldId, AllowPushNotification notice,
                                      AllowPushNotification game,
                                      AllowPushNotification nightNotice) {
      this.worldID = worldId;
      this.notice = notice;
      this.game = game;
      this.nightNotice = nightNotice;
    }

    public String getWorldID() {
      return worldID;
    }

    public void setWorldID(String worldID) {
      this.worldID = worldID;
    }

    public AllowPushNotification getNotice() {
      return notice;
    }

    public void setNotice(AllowPushNotification notice) {
      this.notice = notice;
    }

    public AllowPushNotification getGame() {
      return game;
    }

    public void setGame(AllowPushNotification game) {
      this.game = game;
    }

    public AllowPushNotification getNightNotice() {
      return nightNotice;
    }

    public void setNightNotice(AllowPushNotification nightNotice) {
      this.nightNotice = nightNotice;
    }

    @Override
    public String toString() {
      // name() is called on notice, game and nightNotice, so toString needs all three to be
      // non-null. worldID can be null and is appended as "null".
      return new StringBuffer().append("WorldAllowPushNotification{")
          .append("worldID=")
          .append(worldID)
          .append(", notice=")
          .append(notice.name())
          .append(", game=")
          .append(game.name())
          .append(", nightNotice=")
          .append(nightNotice.name())
          .append("}")
          .toString();
    }
  }


  /**
   * Holds one notification id and whether it is in use, as delivered by
   * getUseLocalPushNotificationList.
   */
  public static class UsePush {

    /**
     * These defaults apply only to the no-argument constructor, which gives id 0 and isUse true.
     * Id 0 is the one the local-notification methods reject.
     */
    private int notificationID = 0;
    private boolean isUse = true;

    public UsePush(int notificationID, boolean isUse) {
      this.notificationID = notificationID;
      this.isUse = isUse;
    }

    /**
     * Leaves the field defaults in place, so a setter is needed before the object describes a real
     * notification.
     */
    public UsePush() {

    }

    public boolean isUse() {
      return isUse;
    }

    public void setUse(boolean isUse) {
      this.isUse = isUse;
    }

    public int getNotificationID() {
      return notificationID;
    }

    public void setNotificationID(int notificationID) {
      this.notificationID = notificationID;
    }

    @Override
    public String toString() {
      // Gives the text used when the UsePush list is logged in getUseLocalPushNotificationList,
      // for example "UsePush{notificationID=3, isUse=false}".
      return new StringBuffer().append("UsePush{")
          .append("notificationID=")
          .append(notificationID)
          .append(", isUse=")
          .append(isUse)
          .append("}")
          .toString();
    }
  }

  /**
   * Callback of Push.sendPushNotification()
   */
  public interface SendPushNotificationListener {

    /**
     * Called once per sendPushNotification call. Only the no-Activity failure runs on the caller's
     * thread; every other call runs on the UI thread.
     */
    void onSend(Result result);
  }

  /**
   * Callback of Push.setUseLocalPushNotification()
   */
  public interface SetUsePushNotificationListener {

    /**
     * Called on the UI thread, except when no Activity exists, in which case it runs on the
     * caller's thread. For an invalid id with a null listener nothing is invoked.
     */
    void onSet(Result result);
  }

  /**
   * Callback shape with a single isUse flag. No method in this class takes it.
   */
  public interface GetUsePushNotificationListener {

    /**
     * @param isUse Indicates whether receiving push notification
     */
    void onGet(Result result, boolean isUse);
  }

  /**
   * Callback of Push.getUseLocalPushNotificationList()
   */
  public interface GetUsePushNotificationListListener {

    /**
     * @param usePushList {@code List<UsePush>}
     */
    void onGet(Result result, List<UsePush> usePushList);
  }

  /**
   * Callback of Push.setAllowPushNotification()
   */
  public interface SetAllowPushNotificationListener {

    /**
     * The same threading as the other setters: direct on the no-Activity path, otherwise posted to
     * the UI thread.
     */
    void onSet(Result result);
  }

  /**
   * Callback of Push.getAllowPushNotification()
   */
  public interface GetAllowPushNotificationListener {

    /**
     * @param notice      News push notification receive information
     * @param game        Allows game push notification
     * @param nightNotice Receive the notification at night
     */
    void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice);
  }

  /**
   * Callback of Push.setWorldsAllowPushNotification()
   */
  public interface SetWorldsAllowPushNotificationListener {

    /**
     * Receives the Result of the per-world update. Failures of the Activity and token checks
     * arrive here before any request is made.
     */
    void onSet(Result result);
  }

  /**
   * Callback of Push.getWorldsAllowPushNotification()
   */
  public interface GetWorldsAllowPushNotificationListener {

    /**
     * @param worldAllowPushNotificationList {@code List<WorldAllowPushNotification>}
     */
    void onGet(Result result, List<WorldAllowPushNotification> worldAllowPushNotificationList);
  }

  // Reports failed results to the crash reporter, if it is present, via reflection
  private static void reportResult(String apiName, Result result) {
    // Both guards quietly skip reporting, so callers can pass a null Result without checking
    // first.
    if (TextUtils.isEmpty(apiName)) {
      return;
    }
    if (result == null) {
      return;
    }
    // Only failures are reported. A successful Result returns here without loading the reporter
    // class.
    if (!result.isSuccess()) {
      try {
        String CRASH_REPORTER_CLAZZ = "net.zalvovan.crash.CrashReporter";
        String CRASH_REPORTER_METHOD_REPORT_PLATFORM_LOG = "reportPlatformLog";
        // The class is looked up by name at run time, so the reporter is an optional dependency.
        // If it is absent, ClassNotFoundException is caught below.
        Class<?> cls = Class.forName(CRASH_REPORTER_CLAZZ);
        Method method = cls.getDeclaredMethod(CRASH_REPORTER_METHOD_REPORT_PLATFORM_LOG, String.class, String.class, int.class, String.class);
        // The null target means reportPlatformLog must be static. The arguments are the API name,
        // the Result's domain, its detail code and its message, matching the four parameter types
        // looked up above.
        method.invoke(null, apiName, result.getDomain(), result.getDetailCode(), result.getMessage());
      }
      catch (Exception e) {
      }
    }
  }

}

package net.zalvovan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push Class.
 */
public class Push {
    private static int NOTICE_PUSH = 0;

    /**
     * {@link #sendPushNotification(String, int, List, Push.SendPushNotificationListener)} Listener.
     */
    public interface SendPushNotificationListener {
        /**
         * onSend callback.
         *
         * @param result {@link Result}
         */
        public void onSend(Result result);
    }

    /**
     * Send a push to the players by using the game ID.
     *
     * @param message  Push message
     * @param playerID Target player ID
     * @param listener {@link #sendPushNotification(String, int, List, Push.SendPushNotificationListener)} Listener
     */
    public static void sendPushNotification(String message, List<String> playerID, final SendPushNotificationListener listener) {
        // The library result is wrapped in this class's Result before it is passed on, so callers
        // never see the library's Result type.
        com.zalvovan.Push.sendPushNotification(message, playerID, new com.zalvovan.Push.SendPushNotificationListener() {
            @Override
            public void onSend(com.zalvovan.Result result) {
                // A null listener is allowed; the push is still sent and the result is ignored.
                if (listener != null) {
                    listener.onSend(new Result(result));
                }
            }
        });
    }

    /**
     * Send a push to the players by using the notification ID and game ID.
     * <p>
     * The notification ID is an identifier that is used when a push message of similar type is sent.<br>
     * Push messages of similar types are overwritten on the notification by the notification ID.
     * </p>
     *
     * @param message        Push message
     * @param notificationID Notification ID<br>
     *                       Specify the unique value, if you don't want to overwrite same messages.
     * @param playerID       Target player ID
     * @param listener       {@link #sendPushNotification(String, int, List, SendPushNotificationListener)} Listener
     */
    public static void sendPushNotification(String message, int notificationID, List<String> playerID, final SendPushNotificationListener listener) {
        // The notificationID is passed through unchanged; using the same ID for similar messages
        // makes them overwrite one another.
        com.zalvovan.Push.sendPushNotification(message, notificationID, playerID, new com.zalvovan.Push.SendPushNotificationListener() {
            @Override
            public void onSend(com.zalvovan.Result result) {
                // A null listener is allowed here as well, and the result is then dropped.
                if (listener != null) {
                    listener.onSend(new Result(result));
                }
            }
        });
    }

    /**
     * Deprecated: does nothing and reports a deprecation error result to the listener.
     *
     * @param use      Ignored.
     * @param listener {@link #setUsePushNotification(boolean, Push.SetUsePushNotificationListener)} Listener.
     */
    public static void setUsePushNotification(boolean use, final SetUsePushNotificationListener listener) {
        // With a null listener this method has no effect at all.
        if (listener != null) {
            // A fixed error result is reported right away; no library call is made, so the use
            // argument has no effect.
            Result result = new Result(196611, "Deprecated at 3.9.2");
            listener.onSet(result);
        }
    }

    /**
     * It does not receive the notification from the push, ID of it is specified by the {@code notificationID}.<br>
     * e.g. Don't receive the notification of specific event (promotion…etc), but receive the notification of daily promotion.
     *
     * @param use            If the {@code use} is {@code true}, the system sends the push.
     * @param notificationID You can set the setting for each {@code pushID} by setting the ID in this parameter.
     * @param listener       {@link #setUsePushNotification(boolean, int, Push.SetUsePushNotificationListener)} Listener.
     */
    public static void setUsePushNotification(boolean use, int notificationID, final SetUsePushNotificationListener listener) {
        // This calls the library's local-push setting, so the per-ID flag applies to notifications
        // filtered by notificationID.
        com.zalvovan.Push.setUseLocalPushNotification(use, notificationID, new com.zalvovan.Push.SetUsePushNotificationListener() {
            @Override
            public void onSet(com.zalvovan.Result result) {
                // A null listener means the setting is still applied, but the result is not
                // reported.
                if (listener != null) {
                    listener.onSet(new Result(result));
                }
            }
        });
    }

    /**
     * {@link #setUsePushNotification(boolean, Push.SetUsePushNotificationListener)} Listener.
     */
    public interface SetUsePushNotificationListener {
        /**
         * onSet callback.
         *
         * @param result {@link Result}
         */
        public void onSet(Result result);
    }

    /**
     * Deprecated: reports a deprecation error result and {@code false} to the listener.
     *
     * @param listener {@link #getUsePushNotification(Push.GetUsePushNotificationListener)} Listener.
     */
    public static void getUsePushNotification(final GetUsePushNotificationListener listener) {
        if (listener != null) {
            // The reported use value is always false together with the deprecation result.
            Result result = new Result(196611, "Deprecated at 3.9.2");
            listener.onGet(result, false);
        }
    }

    /**
     * {@link #getUsePushNotification(Push.GetUsePushNotificationListener)} Listener.
     */
    public interface GetUsePushNotificationListener {
        /**
         * onGet callback.
         *
         * @param result {@link Result}
         * @param use    True: If push notification is used, False: If push notification is not used.
         */
        public void onGet(Result result, boolean use);
    }

    /**
     * Query which notifications are allowed.
     *
     * @param listener {@link #getUsePushNotificationList(Push.GetUsePushNotificationListListener)} Listener.
     */
    public static void getUsePushNotificationList(final GetUsePushNotificationListListener listener) {
        // This reads from the same local-push setting that setUsePushNotification(boolean, int,
        // listener) writes.
        com.zalvovan.Push.getUseLocalPushNotificationList(new com.zalvovan.Push.GetUsePushNotificationListListener() {
            @Override
            public void onGet(com.zalvovan.Result result, List<com.zalvovan.Push.UsePush> list) {
                if (listener != null) {
                    // A fresh list is built so the caller gets this class's UsePush objects, not
                    // the library's; the loop assumes the library always passes a non-null list.
                    List<UsePush> usePushList = new ArrayList<>();
                    for (com.zalvovan.Push.UsePush usePush : list) {
                        // Only the notification ID and the use flag are carried over into the new
                        // object.
                        usePushList.add(new UsePush(usePush.getNotificationID(),
                                usePush.isUse()));
                    }

                    // The result is wrapped the same way as in the other callbacks, before the
                    // list is handed over.
                    listener.onGet(new Result(result), usePushList);
                }
            }
        });
    }

    public static class UsePush {
        private int notificationID;
        private boolean isUse;

        /**
         * The default is notification ID 0 with use enabled.
         */
        public UsePush() {
            this.notificationID = 0;
            this.isUse = true;
        }

        public UsePush(int notificationID, boolean isUse) {
            this.notificationID = notificationID;
            this.isUse = isUse;
        }

        public boolean isUse() {
            return isUse;
        }

        public void setUse(boolean use) {
            this.isUse = use;
        }

        public int getNotificationID() {
            return notificationID;
        }

        public void setNotificationID(int id) {
            this.notificationID = id;
        }

        @Override
        public String toString() {
            // The output has the form "UsePush{notificationID=3, isUse=true}".
            StringBuffer sb = new StringBuffer();
            sb.append("UsePush{");
            sb.append("notificationID=");
            sb.append(notificationID);
            sb.append(", isUse=");
            sb.append(isUse);
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * {@link #getUsePushNotificationList(Push.GetUsePushNotificationListListener)} Listener.
     */
    public interface GetUsePushNotificationListListener {
        /**
         * onGet callback.
         *
         * @param result  {@link Result}
         * @param usePush [Array]{@link UsePush}
         */
        public void onGet(Result result, List<UsePush> usePush);
    }

    /**
     * Register a new local notification and return its ID.<br>
     * Set the time when it is broadcast in advance and notify with pop-up.
     *
     * @param second         Broadcast time period in seconds
     * @param message        Message to show when it is broadcast
     * @param notificationID Notification ID<br>
     *                       Set this value to deal with {@link #getUsePushNotificationList(Push.GetUsePushNotificationListListener)}.
     * @param soundFileName  Sound file name to play with the notification.
     * @param userInfo       Extra info, It is sent along with the notification so consider this value as user information when receiving the notification.
     * @return The registered local notification ID.
     */
    public static int setLocalNotification(int second, String message, int notificationID, String soundFileName, Map<String, Object> userInfo) {
        // The returned ID is the handle that cancelLocalNotification expects later.
        return com.zalvovan.Push.setLocalNotification(second, message, notificationID, soundFileName, userInfo);
    }

    /**
     * Cancel the local notification registered in advance.
     *
     * @param localNotificationID {@link #setLocalNotification(int, String, int, String, Map)}'s return value ID of the registered local notification.
     * @return The result of {@link #cancelLocalNotification(int)}.
     */
    public static boolean cancleLocalNotification(int localNotificationID) {
        // This keeps the older method name working; it behaves exactly like
        // cancelLocalNotification.
        return cancelLocalNotification(localNotificationID);
    }

    /**
     * Cancel the local notification registered in advance.
     *
     * @param localNotificationID {@link #setLocalNotification(int, String, int, String, Map)}'s return value ID of the registered local notification.
     * @return Whether the cancellation succeeded.
     */
    public static boolean cancelLocalNotification(int localNotificationID) {
        // The library's boolean is returned unchanged.
        return com.zalvovan.Push.cancelLocalNotification(localNotificationID);
    }

    /**
     * Every call goes straight to the library's deleteAllNotification, with no state kept here.
     */
    public static void deleteAllNotification() {
        com.zalvovan.Push.deleteAllNotification();
    }

    /**
     * Whether to allow push notifications.
     *
     * @param notice             Whether or not to allow system push notifications; null is treated as NONE
     * @param game               Whether to allow in-game push; null is treated as NONE
     * @param nightNotice        Whether to allow night push; null is treated as NONE
     * @param setAllowPingListener setAllowPingListener
     */

    public static void setAllowPushNotification(AllowPushNotification notice,
                                                AllowPushNotification game,
                                                AllowPushNotification nightNotice,
                                                final SetAllowPushNotificationListener setAllowPingListener) {
        // Each setting starts as NONE so that a null argument reaches the library as NONE rather
        // than as null.
        com.zalvovan.Push.AllowPushNotification notice_ = com.zalvovan.Push.AllowPushNotification.NONE;
        com.zalvovan.Push.AllowPushNotification game_ = com.zalvovan.Push.AllowPushNotification.NONE;
        com.zalvovan.Push.AllowPushNotification nightNotice_ = com.zalvovan.Push.AllowPushNotification.NONE;

        if (notice != null) {
            // Conversion goes by constant name, so this enum and the library's enum must keep
            // matching constant names; valueOf throws IllegalArgumentException for a name the
            // library enum does not declare.
            notice_ = com.zalvovan.Push.AllowPushNotification.valueOf(notice.name());
        }

        if (game != null) {
            game_ = com.zalvovan.Push.AllowPushNotification.valueOf(game.name());
        }

        if (nightNotice != null) {
            nightNotice_ = com.zalvovan.Push.AllowPushNotification.valueOf(nightNotice.name());
        }

        // The converted values are always non-null here, because each one is either NONE or a
        // name-matched constant.
        com.zalvovan.Push.setAllowPushNotification(notice_, game_, nightNotice_, new com.zalvovan.Push.SetAllowPushNotificationListener() {
            @Override
            public void onSet(com.zalvovan.Result result) {
                // The wrapper listener is always passed to the library, so a null caller listener
                // just means the result is dropped after the call completes.
                if (setAllowPingListener != null) {
                    setAllowPingListener.onSet(new Result(result));
                }
            }
        });

    }

    /**
     * Check if push notifications are allowed
     *
     * @param getAllowPingListener getAllowPingListener
     */

    public static void getAllowPushNotification(final GetAllowPushNotificationListener getAllowPingListener) {
        com.zalvovan.Push.getAllowPushNotification(new com.zalvovan.Push.GetAllowPushNotificationListener() {
            @Override
            public void onGet(com.zalvovan.Result result, com.zalvovan.Push.AllowPushNotification noticeAllowPushNotification, com.zalvovan.Push.AllowPushNotification gameAllowPushNotification, com.zalvovan.Push.AllowPushNotification nightNoticeAllowPushNotification) {
                if (getAllowPingListener != null) {
                    // Null values from the library become NONE, so the caller's listener never
                    // receives a null setting.
                    AllowPushNotification noticeAllowPushNotification_ = Push.AllowPushNotification.NONE;
                    AllowPushNotification gameAllowPushNotification_ = Push.AllowPushNotification.NONE;
                    AllowPushNotification nightNoticeAllowPushNotification_ = Push.AllowPushNotification.NONE;

                    if (noticeAllowPushNotification != null) {
                        // This maps the library enum back to this class's enum by name, which
                        // relies on both enums having the same constant names.
                        noticeAllowPushNotification_ = Push.AllowPushNotification.valueOf(noticeAllowPushNotification.name());
                    }

                    if (gameAllowPushNotification != null) {
                        gameAllowPushNotification_ = Push.AllowPushNotification.valueOf(gameAllowPushNotification.name());
                    }

                    if (nightNoticeAllowPushNotification != null) {
                        nightNoticeAllowPushNotification_ = Push.AllowPushNotification.valueOf(nightNoticeAllowPushNotification.name());
                    }

                    getAllowPingListener.onGet(new Result(result),
                            noticeAllowPushNotification_,
                            gameAllowPushNotification_,
                            nightNoticeAllowPushNotification_);
                }
            }
        });
    }

    /**
     * World-specific push notification allow settings
     *
     * @param worldAllowPushNotificationList WorldAllowPushNotification
     * @param setWorldsAllowPingListener     setWorldsAllowPingListener
     */

    public static void setWorldsAllowPushNotification(List<WorldAllowPushNotification> worldAllowPushNotificationList,
                                                      final SetWorldsAllowPushNotificationListener setWorldsAllowPingListener) {
        // An empty list is always built, so a null input list reaches the library as an empty list
        // rather than as null.
        List<com.zalvovan.Push.WorldAllowPushNotification> worldAllowPushNotificationList_ = new ArrayList<com.zalvovan.Push.WorldAllowPushNotification>();

        if (worldAllowPushNotificationList != null) {
            // Each entry is rebuilt as a library object with its world ID kept as is; a null entry
            // in the list would throw on the getNotice call.
            for (WorldAllowPushNotification worldAllowPushNotification: worldAllowPushNotificationList) {
                // Per-world settings get the same null-to-NONE rule as setAllowPushNotification.
                com.zalvovan.Push.AllowPushNotification noticeAllowPushNotification_ = com.zalvovan.Push.AllowPushNotification.NONE;
                com.zalvovan.Push.AllowPushNotification gameAllowPushNotification_ = com.zalvovan.Push.AllowPushNotification.NONE;
                com.zalvovan.Push.AllowPushNotification nightNoticeAllowPushNotification_ = com.zalvovan.Push.AllowPushNotification.NONE;

                AllowPushNotification noticeAllowPushNotification = worldAllowPushNotification.getNotice();
                AllowPushNotification gameAllowPushNotification = worldAllowPushNotification.getGame();
                AllowPushNotification nightNoticeAllowPushNotification = worldAllowPushNotification.getNightNotice();

                if (noticeAllowPushNotification != null) {
                    noticeAllowPushNotification_ = com.zalvovan.Push.AllowPushNotification.valueOf(noticeAllowPushNotification.name());
                }

                if (gameAllowPushNotification != null) {
                    gameAllowPushNotification_ = com.zalvovan.Push.AllowPushNotification.valueOf(gameAllowPushNotification.name());
                }

                if (nightNoticeAllowPushNotification != null) {
                    nightNoticeAllowPushNotification_ = com.zalvovan.Push.AllowPushNotification.valueOf(nightNoticeAllowPushNotification.name());
                }

                // The world ID is passed through unchanged, including null.
                com.zalvovan.Push.WorldAllowPushNotification worldAllowPushNotification_ = new com.zalvovan.Push.WorldAllowPushNotification(worldAllowPushNotification.getWorldID(),
                        noticeAllowPushNotification_,
                        gameAllowPushNotification_,
                        nightNoticeAllowPushNotification_);
                worldAllowPushNotificationList_.add(worldAllowPushNotification_);
            }
        }

        com.zalvovan.Push.setWorldsAllowPushNotification(worldAllowPushNotificationList_, new com.zalvovan.Push.SetWorldsAllowPushNotificationListener() {
            @Override
            public void onSet(com.zalvovan.Result result) {
                if (setWorldsAllowPingListener != null) {
                    setWorldsAllowPingListener.onSet(new Result(result));
                }
            }
        });
    }

    /**
     * Gets the push notification allow settings of the world
     *
     * @param getWorldsAllowPingListener getWorldsAllowPingListener
     */

    public static void getWorldsAllowPushNotification(final GetWorldsAllowPushNotificationListener getWorldsAllowPingListener) {
        com.zalvovan.Push.getWorldsAllowPushNotification(new com.zalvovan.Push.GetWorldsAllowPushNotificationListener() {
            @Override
            public void onGet(com.zalvovan.Result result, List<com.zalvovan.Push.WorldAllowPushNotification> worldAllowPushNotificationList) {
                if (getWorldsAllowPingListener != null) {
                    // The caller always receives a non-null list; a null list from the library
                    // gives an empty one.
                    List<WorldAllowPushNotification> worldAllowPushNotificationList_ = new ArrayList<WorldAllowPushNotification>();

                    if (worldAllowPushNotificationList != null) {
                        for (com.zalvovan.Push.WorldAllowPushNotification worldAllowPushNotification: worldAllowPushNotificationList) {
                            // Each library entry is copied through the converting constructor, so
                            // the caller never holds the library's own objects.
                            WorldAllowPushNotification worldAllowPushNotification_ = new WorldAllowPushNotification(worldAllowPushNotification);
                            worldAllowPushNotificationList_.add(worldAllowPushNotification_);
                        }
                    }

                    getWorldsAllowPingListener.onGet(new Result(result), worldAllowPushNotificationList_);
                }
            }
        });
    }

    /**
     * Per-world push settings as this class exposes them, with a world ID and notice, game and
     * night-notice values; the fields can be null when built from the public constructor or the
     * setters.
     */
    public static class WorldAllowPushNotification {

        private String worldID;
        private AllowPushNotification notice;
        private AllowPushNotification game;
        private AllowPushNotification nightNotice;

        /**
         * The values are stored as given with no null check; setWorldsAllowPushNotification later
         * treats null settings as NONE.
         */
        public WorldAllowPushNotification(String worldID,
                                          AllowPushNotification notice,
                                          AllowPushNotification game,
                                          AllowPushNotification nightNotice) {
            this.worldID = worldID;
            this.notice = notice;
            this.game = game;
            this.nightNotice = nightNotice;
        }

        /**
         * For a null source, every field stays null, including the three settings, unlike the NONE
         * defaults used elsewhere.
         */
        public WorldAllowPushNotification(com.zalvovan.Push.WorldAllowPushNotification worldAllowPushNotification) {
            if (worldAllowPushNotification != null) {
                // For a non-null source, null settings become NONE, which keeps this consistent
                // with the other conversions in this class.
                AllowPushNotification noticeAllowPushNotification_ = Push.AllowPushNotification.NONE;
                AllowPushNotification gameAllowPushNotification_ = Push.AllowPushNotification.NONE;
                AllowPushNotification nightNoticeAllowPushNotification_ = Push.AllowPushNotification.NONE;

                com.zalvovan.Push.AllowPushNotification noticeAllowPushNotification = worldAllowPushNotification.getNotice();
                com.zalvovan.Push.AllowPushNotification gameAllowPushNotification = worldAllowPushNotification.getGame();
                com.zalvovan.Push.AllowPushNotification nightNoticeAllowPushNotification = worldAllowPushNotification.getNightNotice();

                if (noticeAllowPushNotification != null) {
                    // The conversion is by name, so the two enums must keep the same constant
                    // names.
                    noticeAllowPushNotification_ = Push.AllowPushNotification.valueOf(noticeAllowPushNotification.name());
                }

                if (gameAllowPushNotification != null) {
                    gameAllowPushNotification_ = Push.AllowPushNotification.valueOf(gameAllowPushNotification.name());
                }

                if (nightNoticeAllowPushNotification != null) {
                    nightNoticeAllowPushNotification_ = Push.AllowPushNotification.valueOf(nightNoticeAllowPushNotification.name());
                }

                worldID = worldAllowPushNotification.getWorldID();
                notice = noticeAllowPushNotification_;
                game = gameAllowPushNotification_;
                nightNotice = nightNoticeAllowPushNotification_;
            }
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
            // The output has the form "WorldAllowPushNotification{worldID=w1, notice=ON, game=OFF,
            // nightNotice=NONE}"; null fields print as "null".
            StringBuffer sb = new StringBuffer();
            sb.append("WorldAllowPushNotification{");
            sb.append("worldID=");
            sb.append(worldID);
            sb.append(", notice=");
            sb.append(notice);
            sb.append(", game=");
            sb.append(game);
            sb.append(", nightNotice=");
            sb.append(nightNotice);
            sb.append("}");

            return sb.toString();
        }

    }

    /**
     * NONE is the value substituted for null in every conversion in this class; the constant names
     * must stay aligned with the library enum because mapping is done with name() and valueOf.
     */
    public static enum AllowPushNotification {
        NONE,
        ON,
        OFF
    }

    public interface SetAllowPushNotificationListener {

        public void onSet(Result result);

    }

    public interface GetAllowPushNotificationListener {

        public void onGet(Result result,
                          AllowPushNotification notice,
                          AllowPushNotification game,
                          AllowPushNotification nightNotice);

    }

    public interface SetWorldsAllowPushNotificationListener {

        public void onSet(Result result);

    }

    public interface GetWorldsAllowPushNotificationListener {

        public void onGet(Result result, List<WorldAllowPushNotification> worldAllowPushNotificationList);

    }

}

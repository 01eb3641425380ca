/*
 * The game server stand-in's event calendar server for the SDK's EventCalendar kit (under
 * eventCalendarUrl /v1/events): each game's events, which the game's operator (here the tests and
 * the example) posts with notice(), quest() and winners() and moves on with progress(); the
 * player's event list (a NEW badge stays until the player reads the event; a notice links to the
 * notice board, a winners event to the game's mailbox), the count of unread NEW events, read
 * marks, each quest's or winners event's part for the player, and reward claims. Its images are
 * the exit view's (ExitRoutes).
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CalendarRoutes {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** An event: for a quest each task's complete count, its rewards; who won a winners event. */
    private static class Event {
        int id;
        String gameCode;
        String type;
        String title;
        String badge;
        int[] completeCounts = new int[0];
        String[] rewards = new String[0];
        String winner;
        final Set<String> readers = new HashSet<String>();
        /** Per player: each task's count, the rewards received. */
        final Map<String, int[]> counts = new HashMap<String, int[]>();
        final Map<String, Set<String>> received = new HashMap<String, Set<String>>();
    }

    private static final List<Event> events = new ArrayList<Event>();

    static void register(GameServer server) {
        server.url("eventCalendarUrl", "/calendar");
        server.route("/calendar/v1/events", CalendarRoutes::events);
    }

    /** An image of this server (one colour a name). */
    static String image(String name) {
        return GameServer.get().getUrl() + "/marblepop/image/" + name + ".png";
    }

    public static synchronized int notice(String gameCode, String title, String badge) {
        return add(gameCode, "NOTICE", title, badge).id;
    }

    /** A quest of tasks with these complete counts; task i's reward is "reward{i}". */
    public static synchronized int quest(String gameCode, String title, String badge, int... completeCounts) {
        Event event = add(gameCode, "QUEST", title, badge);
        event.completeCounts = completeCounts;
        event.rewards = new String[completeCounts.length];
        for (int i = 0; i < completeCounts.length; i++)
            event.rewards[i] = "reward" + i;
        return event.id;
    }

    public static synchronized int winners(String gameCode, String title, String badge, String winner, String... rewards) {
        Event event = add(gameCode, "WINNERS", title, badge);
        event.winner = winner;
        event.rewards = rewards;
        return event.id;
    }

    /** The player's count on a quest's task. */
    public static synchronized void progress(int eventId, String playerId, int task, int count) {
        Event event = events.get(eventId - 1);
        counts(event, playerId)[task] = count;
    }

    public static synchronized void clear() {
        events.clear();
    }

    private static Event add(String gameCode, String type, String title, String badge) {
        Event event = new Event();
        event.id = events.size() + 1;
        event.gameCode = gameCode;
        event.type = type;
        event.title = title;
        event.badge = badge;
        events.add(event);
        return event;
    }

    private static int[] counts(Event event, String playerId) {
        if (!event.counts.containsKey(playerId))
            event.counts.put(playerId, new int[event.completeCounts.length]);
        return event.counts.get(playerId);
    }

    private static Set<String> received(Event event, String playerId) {
        if (!event.received.containsKey(playerId))
            event.received.put(playerId, new HashSet<String>());
        return event.received.get(playerId);
    }

    /** The rewards the player may claim: a quest's of completed tasks, a winner's, not yet received. */
    private static List<String> claimable(Event event, String playerId) {
        List<String> claimable = new ArrayList<String>();
        for (int i = 0; i < event.rewards.length; i++) {
            boolean earned = "QUEST".equals(event.type) ? counts(event, playerId)[i] >= event.completeCounts[i] : playerId.equals(event.winner);
            if (earned && !received(event, playerId).contains(event.rewards[i]))
                claimable.add(event.rewards[i]);
        }
        return claimable;
    }

    private static synchronized GameServer.Response events(GameServer.Request request) throws Exception {
        String[] parts = request.path.split("/");
        JSONObject body = "POST".equals(request.method) ? request.json() : null;
        String playerId = body != null ? body.getString("appUserId") : request.param("appUserId");
        if (parts.length == 4 || (parts.length == 5 && "badge".equals(parts[4]))) {
            JSONArray list = new JSONArray();
            for (Event event : events) {
                if (event.gameCode.equals(request.param("gameCode")))
                    list.put(toJSON(event, playerId, request.param("language")));
            }
            if (parts.length == 4)
                return GameServer.ok(new JSONObject().put("events", list));
            int count = 0;
            for (int i = 0; i < list.length(); i++)
                count += "NEW".equals(list.getJSONObject(i).getString("badge")) ? 1 : 0;
            return GameServer.ok(new JSONObject().put("newEventCount", count));
        }
        if (parts.length == 5 && "read".equals(parts[4])) {
            events.get(body.getInt("eventId") - 1).readers.add(playerId);
            return GameServer.ok(new JSONObject());
        }
        Event event = parts.length == 6 ? events.get(Integer.parseInt(parts[4]) - 1) : null;
        if (event == null)
            return GameServer.error(404, 404, "No route : " + request.path);
        if ("reward".equals(parts[5])) {
            List<String> claimable = claimable(event, playerId);
            JSONArray asked = body.optJSONArray("rewardCodeList");
            JSONArray given = new JSONArray();
            for (String reward : claimable) {
                if (asked == null || asked.toString().contains("\"" + reward + "\"")) {
                    received(event, playerId).add(reward);
                    given.put(reward);
                }
            }
            if (given.length() == 0)
                return GameServer.error(200, 4001, "Nothing to claim");
            return GameServer.ok(new JSONObject().put("rewardCodeList", given));
        }
        JSONArray tasks = new JSONArray();
        boolean questComplete = true;
        for (int i = 0; i < event.completeCounts.length; i++) {
            int count = Math.min(counts(event, playerId)[i], event.completeCounts[i]);
            questComplete &= count == event.completeCounts[i];
            tasks.put(new JSONObject().put("code", "task" + i).put("title", "Task " + (i + 1)).put("complete", count == event.completeCounts[i])
                    .put("completeCount", event.completeCounts[i]).put("currentCount", count));
        }
        JSONArray rewards = new JSONArray();
        for (String reward : event.rewards) {
            if ("QUEST".equals(event.type) || playerId.equals(event.winner))
                rewards.put(new JSONObject().put("code", reward).put("title", reward).put("thumbnailImageUrl", image(reward))
                        .put("received", received(event, playerId).contains(reward)));
        }
        boolean rewardComplete = rewards.length() > 0 && received(event, playerId).size() == rewards.length();
        return GameServer.ok(new JSONObject().put("questComplete", questComplete).put("rewardComplete", rewardComplete)
                .put("questTaskList", tasks).put("rewardList", rewards));
    }

    private static JSONObject toJSON(Event event, String playerId, String language) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        String badge = "NEW".equals(event.badge) && event.readers.contains(playerId) ? "" : event.badge;
        boolean notice = "NOTICE".equals(event.type);
        boolean winners = "WINNERS".equals(event.type);
        return new JSONObject().put("eventType", event.type).put("eventId", String.valueOf(event.id)).put("dispOrder", event.id)
                .put("eventStartDate", format.format(new Date(now - DAY))).put("eventEndDate", format.format(new Date(now + 3 * DAY)))
                .put("dispStartDate", format.format(new Date(now - DAY))).put("dispEndDate", format.format(new Date(now + 3 * DAY)))
                .put("badge", badge).put("useUserTimeZoneYn", "n")
                .put("eventContent", new JSONObject().put("contentType", "TEXT").put("thumbnailImageUrl", image(event.type))
                        .put("title", event.title).put("content", event.title + " : details").put("contentImageUrl", "")
                        .put("buttonUseYn", notice || winners ? "y" : "n").put("buttonType", winners ? "DEEPLINK" : "URL").put("buttonText", "More")
                        .put("buttonTargetLink", winners ? "nm" + event.gameCode + "://app.event.manager/mailbox" : GameServer.get().getUrl() + "/notice/" + event.gameCode + "/list")
                        .put("endEventText", "Ended").put("language", language));
    }
}

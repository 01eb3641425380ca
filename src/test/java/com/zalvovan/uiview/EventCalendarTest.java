package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovan.Result;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.uiview.eventcalendar.EventCalendarDataManager;
import com.zalvovan.uiview.eventcalendar.EventCalendarDialog;
import com.zalvovan.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import gameserver.CalendarRoutes;

@RunWith(RobolectricTestRunner.class)
public class EventCalendarTest extends KitTestSupport {
    private static final String GAME = SdkTestSupport.GAME_CODE;
    private EventCalendarDialog dialog;

    @Before
    public void setUp() throws Exception {
        forget(EventCalendarDataManager.class, "preferences");
        CalendarRoutes.clear();
        // The last test's activity is gone, and with it its calendar.
        EventCalendar.getInstance().onDestroy();
    }

    private int badgeCount() {
        final AtomicInteger count = new AtomicInteger(-2);
        EventCalendar.requestBadgeCount(new EventCalendar.BadgeCountCallback() {
            @Override
            public void onResponse(Result result, int badgeCount) {
                count.set(badgeCount);
            }
        });
        await(() -> count.get() != -2);
        return count.get();
    }

    private View row(final int index) {
        final ListView list = (ListView) view(dialog, "list");
        await(() -> list.getChildCount() > index);
        return list.getChildAt(index);
    }

    /** Selects the event's row; its detail opens in the row once the event has it. */
    private View select(int index) {
        final View row = row(index);
        row.findViewById(Utils.getViewId(activity, "item_main")).performClick();
        await(() -> row.findViewById(Utils.getViewId(activity, "item_content")).getVisibility() == View.VISIBLE);
        return row;
    }

    private View rewardItem(View row, int index) {
        return ((LinearLayout) row.findViewById(Utils.getViewId(activity, "reward_layout"))).getChildAt(index);
    }

    private static boolean shows(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theCalendarListsItsEventsMarksThemReadAndGivesTheirRewards() {
        Session session = SdkTestSupport.signIn(activity);
        String player = session.getPlayerID();
        CalendarRoutes.notice(GAME, "Maintenance", "NEW");
        int quest = CalendarRoutes.quest(GAME, "Hunt", "HOT", 3);
        CalendarRoutes.progress(quest, player, 0, 3);
        CalendarRoutes.winners(GAME, "Lucky draw", "NEW", player, "gem", "key");
        assertEquals(2, badgeCount());

        UIView.show(EventCalendar.EVENT_CALENDAR, listener);
        awaitEvent("opened");
        dialog = shown(EventCalendarDialog.class);
        assertEquals("Maintenance", ((TextView) row(0).findViewById(Utils.getViewId(activity, "text1"))).getText().toString());

        // Reading a new event marks it read.
        select(0);
        await(() -> badgeCount() == 1);

        // The quest's completed task gives its reward.
        View takeIt = rewardItem(select(1), 0).findViewById(Utils.getViewId(activity, "btn_takeit"));
        assertTrue(takeIt.isEnabled());
        takeIt.performClick();
        await(() -> shows(rewardItem(row(1), 0), Utils.getViewId(activity, "btn_received")));

        // The winner claims all the rewards at once (the quest closes first, to make room).
        row(1).findViewById(Utils.getViewId(activity, "item_main")).performClick();
        final View winners = select(2);
        assertEquals(2, ((LinearLayout) winners.findViewById(Utils.getViewId(activity, "reward_layout"))).getChildCount());
        winners.findViewById(Utils.getViewId(activity, "reward_button")).performClick();
        await(() -> shows(rewardItem(row(2), 1), Utils.getViewId(activity, "btn_received")));
        assertFalse(shows(row(2), Utils.getViewId(activity, "reward_button")));
        assertEquals(0, badgeCount());
        // Its button leads into the game.
        row(2).findViewById(Utils.getViewId(activity, "content_button")).performClick();
        assertEquals("nmRAVEN://app.event.manager/mailbox", startedDeepLink());

        click(dialog, "close");
        awaitEvent("closed");
        assertEquals(Arrays.asList("opened", "closed"), events);
    }

    @Test
    public void anUnfinishedTaskGivesNoRewardAndOneCalendarShowsAtATime() {
        SdkTestSupport.signIn(activity);
        CalendarRoutes.quest(GAME, "Hunt", "", 3, 5);
        UIView.show(EventCalendar.EVENT_CALENDAR, listener);
        UIView.show(EventCalendar.EVENT_CALENDAR, listener);
        awaitEvent("opened");
        assertEquals(Arrays.asList("failed", "opened"), events);
        dialog = shown(EventCalendarDialog.class);

        View row = select(0);
        assertFalse(rewardItem(row, 0).findViewById(Utils.getViewId(activity, "btn_takeit")).isEnabled());
        assertEquals("Task 1 (0/3)", ((TextView) rewardItem(row, 0).findViewById(Utils.getViewId(activity, "title_quest"))).getText().toString());
    }

    @Test
    public void aCalendarThatAnswersAfterTheGameFinishedFailsInsteadOfOpening() {
        SdkTestSupport.signIn(activity);
        CalendarRoutes.notice(GAME, "Maintenance", "NEW");
        UIView.show(EventCalendar.EVENT_CALENDAR, listener);
        activity.finish();
        awaitEvent("failed");
        assertEquals(Arrays.asList("failed"), events);
    }
}

package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.UIView;
import com.zalvovan.uiview.exit.ExitDialog;
import com.zalvovan.util.Utils;

import net.zalvovan.UiView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.Arrays;

import gameserver.ExitRoutes;

@RunWith(RobolectricTestRunner.class)
public class ExitTest extends WebKitTestSupport {

    @Before
    public void setUp() throws Exception {
        ExitRoutes.clear();
        Field exitView = Exit.class.getDeclaredField("exitView");
        exitView.setAccessible(true);
        exitView.set(Exit.getInstance(), new JSONObject());
        UiView.isExitViewProcessKill = true;
    }

    @Test
    public void theExitViewShowsThePromotedGameLinksToItAndExitsThroughTheListener() throws Exception {
        ExitRoutes.promote("RAVEN", "OTHER", "https://games.example.com/other");
        SdkTestSupport.signIn(activity);
        // After sign-in the exit view's promoted game is fetched, and its image kept.
        await(() -> Arrays.stream(activity.getFilesDir().list()).anyMatch(name -> name.endsWith(".png")));

        UIView.show(Exit.EXIT, listener);
        ExitDialog dialog = shown(ExitDialog.class);
        assertTrue(((ImageView) view(dialog, "marblepop_exitview_gamebutton")).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.INVISIBLE, view(dialog, "marblepop_exitview_default_text").getVisibility());
        click(dialog, "marblepop_exitview_gamebutton");
        Intent link = startedIntent();
        assertEquals("https://games.example.com/other", link.getDataString());

        click(dialog, "marblepop_exitview_cancelbutton");
        assertFalse(dialog.isShowing());
        // The game's exit view with its close listener
        UiView.showExitView(null, () -> events.add("game closed"));
        dialog = shown(ExitDialog.class);
        click(dialog, "marblepop_exitview_exitbutton");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("game closed"), events);
    }

    @Test
    public void withoutAPromotedGameTheDefaultImageShowsAndExitFinishesOrEndsTheProcess() {
        SdkTestSupport.signIn(activity);
        // The game's process-kill setting off: exit finishes the game's activity.
        UiView.isExitViewProcessKill = false;
        UiView.showExitView(null);
        ExitDialog dialog = shown(ExitDialog.class);
        assertEquals(View.VISIBLE, view(dialog, "marblepop_exitview_default_text").getVisibility());
        assertEquals(Utils.getDrawableId(activity, "marblepop_exit_default_game_portrait"),
                shadowOf(((ImageView) view(dialog, "marblepop_exitview_gamebutton")).getDrawable()).getCreatedFromResId());

        click(dialog, "marblepop_exitview_exitbutton");
        assertTrue(activity.isFinishing());

        // On: the home screen comes up and the process ends.
        UiView.isExitViewProcessKill = true;
        UiView.showExitView(null);
        click(shown(ExitDialog.class), "marblepop_exitview_exitbutton");
        assertTrue(startedIntent().hasCategory(Intent.CATEGORY_HOME));
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
}

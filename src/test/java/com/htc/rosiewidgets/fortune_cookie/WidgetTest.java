/*
 * Tests the view that WidgetItem1 creates, placed by a launcher activity with the application as
 * the plug-in's context. Each test gets a freshly placed view and its ImageButton. It then checks
 * taps and long presses. It also checks how messages 1 and 2 and onLayoutRemoved affect work the
 * view queues on the main looper.
 */
package com.htc.rosiewidgets.fortune_cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.htc.home.Launcher;
import com.htc.home.WidgetViewInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /** The launcher stand-in, remembering the view that a long click handed it. */
    public static class RecordingLauncher extends Launcher {
        View longClicked;

        @Override
        public boolean onLongClick(View v) {
            longClicked = v;
            // Calls the base, so the return value stays the launcher's, which the long-press test
            // expects to be true.
            return super.onLongClick(v);
        }
    }

    private final Application plugin = RuntimeEnvironment.getApplication();
    private RecordingLauncher launcher;
    private WidgetViewInterface view;
    private ImageButton button;

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(RecordingLauncher.class).setup().get();
        view = launcher.placeWidget(new WidgetItem1(), plugin);
        button = launcher.findViewById(R.id.img_1x1);
    }

    private static Message message(int what) {
        return Message.obtain(null, what);
    }

    @Test
    public void itemGivesANewViewEachTimeWithResolvableIconAndLabel() {
        WidgetItem1 item = new WidgetItem1();
        assertNotSame(item.createWidgetView(), item.createWidgetView());
        assertNotNull(plugin.getDrawable(item.getIconResource()));
        assertFalse(plugin.getString(item.getTextResource()).isEmpty());
    }

    @Test
    public void tapStartsTheCookieScreenInANewTask() {
        assertFalse(button.isFocusable());
        button.performClick();
        Intent started = shadowOf(plugin).getNextStartedActivity();
        assertEquals(FortuneCookie.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void longPressGoesToTheLauncherOnlyWhenThereIsOne() {
        assertTrue(button.performLongClick());
        // The long-clicked view's parent is the content frame, so the view handed over is the
        // FrameLayout the launcher set as its content, the host view given in setHost.
        assertSame(launcher.findViewById(android.R.id.content), launcher.longClicked.getParent());
        // With no launcher, the long click is not consumed and returns false.
        view.setHost(null, null, plugin);
        assertFalse(button.performLongClick());
    }

    @Test
    public void resumeMakesTheButtonNonFocusableUnlessAPauseFollows() {
        button.setFocusable(true);
        // The effect of message 1 is expected only after idling runs what it queued.
        view.handleMessage(message(1));
        ShadowLooper.idleMainLooper();
        assertFalse(button.isFocusable());

        button.setFocusable(true);
        view.handleMessage(message(1));
        // Message 2 arrives before idling, and the focus set above is expected to survive.
        view.handleMessage(message(2));
        ShadowLooper.idleMainLooper();
        assertTrue(button.isFocusable());
    }

    @Test
    public void removedLayoutDropsQueuedResumesAndTapsStartNothing() {
        button.setFocusable(true);
        view.handleMessage(message(1));
        // Removing the layout is expected to drop the queued resume as well. The later click
        // starts nothing, so getNextStartedActivity gives null.
        view.onLayoutRemoved();
        ShadowLooper.idleMainLooper();
        assertTrue(button.isFocusable());
        button.performClick();
        assertNull(shadowOf(plugin).getNextStartedActivity());
    }
}

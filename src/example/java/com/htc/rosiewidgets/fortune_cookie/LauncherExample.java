/*
 * Drives the plug-in end to end under Robolectric. A launcher activity places WidgetItem1's view,
 * with the application as the plug-in's context, and sends it message 1. The button's tap then
 * yields an intent, and FortuneCookie is built from that intent. Last, a CookieDialog opens over
 * the launcher. Results are printed, not asserted, so only an exception makes this fail.
 */
package com.htc.rosiewidgets.fortune_cookie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.widget.ImageButton;

import com.htc.home.Launcher;
import com.htc.home.WidgetViewInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the launcher's part under Robolectric, then shows CookieDialog as package code
 * would. Run with: mvn -B -q test -Dtest=LauncherExample
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
    @Test
    public void run() {
        Application plugin = RuntimeEnvironment.getApplication();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        WidgetItem1 item = new WidgetItem1();
        System.out.println("widget " + item.getName() + ": " + plugin.getString(item.getTextResource()));

        WidgetViewInterface view = launcher.placeWidget(item, plugin);
        System.out.println("placed " + view.getSpanX() + "x" + view.getSpanY() + ", notify type " + view.getNotifyType());
        view.handleMessage(Message.obtain(null, 1));
        // Runs the work that message 1 queued on the main looper, so it has happened before the
        // button is tapped.
        ShadowLooper.idleMainLooper();

        ImageButton button = launcher.findViewById(R.id.img_1x1);
        System.out.println("tap on the cookie button: " + button.performClick());
        Intent intent = shadowOf(plugin).getNextStartedActivity();
        System.out.println("started " + intent);
        // Setting FortuneCookie up here loads FortuneCookie.mBitmapAnim, which the dialog below
        // reuses. It also shows the hint toast that the next line reads.
        Robolectric.buildActivity(FortuneCookie.class, intent).setup();
        System.out.println("hint: " + ShadowToast.getTextOfLatestToast());

        CookieDialog dialog = new CookieDialog(launcher, android.R.style.Theme_Translucent_NoTitleBar,
                FortuneCookie.mBitmapAnim, plugin);
        dialog.setContentView(R.layout.fortune_cookie);
        dialog.show();
        System.out.println("CookieDialog showing: " + dialog.isShowing());
    }
}

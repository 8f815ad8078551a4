/*
 * Checks CookieDialog's touch handling with the same frames and layout as the FortuneCookie
 * screen. A fast spread opens the cookie, and a centre tap closes it only once the fortune shows.
 * A slow spread steps through frames on a 50 ms beat, and later moves do not reset that beat.
 */
package com.htc.rosiewidgets.fortune_cookie;

import static com.htc.rosiewidgets.fortune_cookie.Gestures.tap;
import static com.htc.rosiewidgets.fortune_cookie.Gestures.twoFingers;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CookieDialogTest {
    private final FortuneCookie activity = Robolectric.buildActivity(FortuneCookie.class).setup().get();
    /**
     * getWidth() is an int halved before it is widened, so an odd width rounds down; on a 320 px
     * display c is 160. JUnit makes a new instance for each test, so each test gets a fresh
     * activity.
     */
    private final float c = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;

    private CookieDialog show() {
        CookieDialog dialog = new CookieDialog(activity, android.R.style.Theme_Translucent_NoTitleBar,
                FortuneCookie.mBitmapAnim, activity.getApplicationContext());
        dialog.setContentView(R.layout.fortune_cookie);
        dialog.show();
        return dialog;
    }

    @Test
    public void spreadOpensTheCookieAndATapThenDismisses() {
        CookieDialog dialog = show();
        twoFingers(dialog::onTouchEvent, 10, c - 10, c + 10, c - 30, c + 30, c - 50, c + 50);
        tap(dialog::onTouchEvent, c);
        assertTrue(dialog.isShowing());
        // 2000 ms is well past the 17 steps of 50 ms (850 ms) that reach the last frame, which
        // leaves time for the fortune to show.
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_fortune).getVisibility());
        tap(dialog::onTouchEvent, c);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void movesWhileTheCookieStepsKeepOneFrameEvery50ms() {
        CookieDialog dialog = show();
        ImageView cookie = dialog.findViewById(R.id.img_cookie);
        twoFingers(dialog::onTouchEvent, 400, c - 10, c + 10, c - 50, c + 60);
        twoFingers(dialog::onTouchEvent, 10, c - 50, c + 60, c - 51, c + 61, c - 52, c + 62);
        assertSame(FortuneCookie.mBitmapAnim[0], ((BitmapDrawable) cookie.getDrawable()).getBitmap());
        // The previous call idled 2 × 10 ms, so 30 ms more makes 50 ms since frame 0 appeared.
        // Frame 1 shows here only if the moves did not restart the beat.
        ShadowLooper.idleMainLooper(30, MILLISECONDS);
        assertSame(FortuneCookie.mBitmapAnim[1], ((BitmapDrawable) cookie.getDrawable()).getBitmap());
    }
}

/*
 * Exercises FortuneCookie's onTouchEvent with scripted gestures while the test advances the main
 * looper clock by hand. The nearer finger's distance from c picks the target frame. A slow spread
 * steps forward one frame per 50 ms, a pinch steps back, and a fast spread runs to frame 17. On
 * the last frame a random fortune fades in, and a centre tap then closes the screen. Frames are
 * checked by bitmap identity against FortuneCookie.mBitmapAnim.
 */
package com.htc.rosiewidgets.fortune_cookie;

import static com.htc.rosiewidgets.fortune_cookie.Gestures.tap;
import static com.htc.rosiewidgets.fortune_cookie.Gestures.twoFingers;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FortuneCookieTest {
    private ActivityController<FortuneCookie> controller;
    private FortuneCookie activity;
    /** The screen's centre; Robolectric's display is 320 px wide, so frames 0-5 end at 22, 35, 49, 70, 94, 124 px. */
    private float c;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(FortuneCookie.class).setup();
        activity = controller.get();
        c = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
    }

    private Drawable cookie() {
        return ((ImageView) activity.findViewById(R.id.img_cookie)).getDrawable();
    }

    /**
     * Compares by identity, so it passes only when the ImageView holds a BitmapDrawable that wraps
     * the very Bitmap from the shared array.
     */
    private void assertFrame(int frame) {
        assertSame(FortuneCookie.mBitmapAnim[frame], ((BitmapDrawable) cookie()).getBitmap());
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, MILLISECONDS);
    }

    @Test
    public void opensDimmedOverTheLauncherWithTheFramesAndAHintOnEveryResume() {
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(0.75f, window.dimAmount, 0);
        assertTrue(FortuneCookie.mBitmapAnim[17] != null);
        assertEquals(activity.getString(R.string.msg_how), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // One toast comes from the resume inside setup() and one from this resume.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void slowSpreadStepsOneFrameEvery50msAndNeverPlaysBack() {
        // The nearer finger ends 50 px from c, past 49, so the target is frame 3 and the cookie
        // climbs 0, 1, 2, 3.
        twoFingers(activity::onTouchEvent, 400, c - 10, c + 10, c - 50, c + 60);
        for (int frame = 0; frame <= 3; frame++) {
            idle(frame == 0 ? 0 : 50);
            assertFrame(frame);
        }
        idle(200);
        assertFrame(3);
        // A pinch whose nearer finger selects a later frame, and a spread selecting an earlier one.
        twoFingers(activity::onTouchEvent, 400, c - 10, c + 150, c - 80, c + 75);
        twoFingers(activity::onTouchEvent, 400, c - 50, c + 50, c - 10, c + 100);
        idle(200);
        assertFrame(3);
        // A pinch plays back to the frame its nearer finger selects.
        twoFingers(activity::onTouchEvent, 400, c - 50, c + 50, c - 25, c + 25);
        // 25 px lies between 22 and 35, so the target is frame 1: frame 2 shows at once and frame
        // 1 after 50 ms more.
        idle(0);
        assertFrame(2);
        idle(50);
        assertFrame(1);
        idle(200);
        assertFrame(1);
    }

    @Test
    public void movesWhileTheCookieStepsKeepOneFrameEvery50ms() {
        // The slow 400 ms step aims at frame 3 and shows frame 0. The next call's two 10 ms moves
        // then use 20 of the 50 ms.
        twoFingers(activity::onTouchEvent, 400, c - 10, c + 10, c - 50, c + 60);
        twoFingers(activity::onTouchEvent, 10, c - 50, c + 60, c - 51, c + 61, c - 52, c + 62);
        assertFrame(0);
        idle(30);
        assertFrame(1);
    }

    @Test
    public void closedCookieStartsOnlyWithTheNearerFingerUnder100px() {
        Drawable closed = cookie();
        // A nearer finger at 100 px is not under 100, so nothing starts even after 500 ms. At 99
        // px, below, the cookie starts at frame 0 aiming for frame 5 (94 to 124).
        twoFingers(activity::onTouchEvent, 400, c - 90, c + 120, c - 100, c + 130);
        idle(500);
        assertSame(closed, cookie());
        twoFingers(activity::onTouchEvent, 400, c - 90, c + 120, c - 99, c + 130);
        idle(0);
        assertFrame(0);
    }

    @Test
    public void fastSpreadOpensAtOnce() {
        // Each move widens the gap by 40 px in 10 ms. The end point of 50 px alone would select
        // only frame 3, as the slow spread shows, so the speed sends the cookie to frame 17.
        twoFingers(activity::onTouchEvent, 10, c - 10, c + 10, c - 30, c + 30, c - 50, c + 50);
        idle(17 * 50);
        assertFrame(17);
    }

    @Test
    public void lastFrameFadesInAFortuneAndGesturesWaitForTheFade() {
        TextView fortune = activity.findViewById(R.id.txt_fortune);
        // 130 px lies past frame 5's end at 124 px, so this slow spread still aims at the last
        // frame.
        twoFingers(activity::onTouchEvent, 400, c - 10, c + 10, c - 20, c + 20, c - 130, c + 140);
        idle(100);
        // This pinch would play back to frame 0, but the cookie is on its way to the last frame.
        twoFingers(activity::onTouchEvent, 400, c - 130, c + 140, c - 20, c + 20);
        assertEquals(View.INVISIBLE, fortune.getVisibility());
        idle(1000);
        assertFrame(17);
        assertEquals(View.VISIBLE, fortune.getVisibility());
        String[] texts = activity.getResources().getStringArray(R.array.fortune_texts);
        assertTrue(Arrays.asList(texts).contains(fortune.getText().toString()));
        // The fade has ended, so two-finger gestures reach the detector again.
        assertFalse(activity.mAnimFlag);
    }

    @Test
    public void tapClosesOnlyOnceTheFortuneShowsAndAwayFromTheEdges() {
        tap(activity::onTouchEvent, c);
        assertFalse(activity.isFinishing());
        twoFingers(activity::onTouchEvent, 10, c - 10, c + 10, c - 30, c + 30, c - 50, c + 50);
        idle(2000);
        // 20 px and 2c - 20 are each 20 px from an edge, and neither closes the screen even with
        // the fortune shown.
        tap(activity::onTouchEvent, 20);
        tap(activity::onTouchEvent, 2 * c - 20);
        assertFalse(activity.isFinishing());
        tap(activity::onTouchEvent, c);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configurationChangeReloadsFramesAndReappliesTheFortuneLayout() {
        Bitmap first = FortuneCookie.mBitmapAnim[0];
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) activity.findViewById(R.id.txt_fortune).getLayoutParams();
        // Spoils the fortune's layout params so the check below can see them set back from the
        // dimens.
        params.topMargin = params.height = params.width = 1;
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The same instance survives the change, so the activity handles the configuration itself
        // rather than being recreated.
        assertSame(activity, controller.get());
        assertNotSame(first, FortuneCookie.mBitmapAnim[0]);
        Resources res = activity.getResources();
        assertArrayEquals(new int[] {
                (int) res.getDimension(R.dimen.txt_fortune_margintop),
                (int) res.getDimension(R.dimen.txt_fortune_height),
                (int) res.getDimension(R.dimen.txt_fortune_width) },
                new int[] { params.topMargin, params.height, params.width });
    }
}

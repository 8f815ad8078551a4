/*
 * Builds MotionEvents for the cookie tests and hands them to any boolean onTouchEvent through a
 * Predicate, ignoring its result. All fingers share a y of 235 and differ only in x. Distances
 * between fingers, or from the centre, are therefore plain x differences.
 */
package com.htc.rosiewidgets.fortune_cookie;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.Predicate;

/** Touches sent to an onTouchEvent, timed by the main looper's clock so that velocities are real. */
final class Gestures {
    private Gestures() {
    }

    /** Two fingers down at xs[0] and xs[1], then moved to each following pair, stepMillis apart. */
    static void twoFingers(Predicate<MotionEvent> target, long stepMillis, float... xs) {
        target.test(event(MotionEvent.ACTION_DOWN, xs[0]));
        // Puts pointer index 1 in the action's index bits; without the shift the event would read
        // as pointer 0 going down.
        target.test(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                xs[0], xs[1]));
        for (int i = 2; i < xs.length; i += 2) {
            // Idling first runs any queued frame steps and moves uptimeMillis, so each move is
            // stamped stepMillis after the last. xs must hold pairs, since an odd length throws on
            // xs[i + 1].
            ShadowLooper.idleMainLooper(stepMillis, MILLISECONDS);
            target.test(event(MotionEvent.ACTION_MOVE, xs[i], xs[i + 1]));
        }
    }

    static void tap(Predicate<MotionEvent> target, float x) {
        // Only a down event is sent, with no up.
        target.test(event(MotionEvent.ACTION_DOWN, x));
    }

    private static MotionEvent event(int action, float... xs) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 235;
        }
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}

/*
 * A small working replacement for the phone maker's two-finger gesture detector, which no
 * registry serves. It is written from its callers (FortuneCookie and CookieDialog) and holds only
 * the members they use: a spread of the first two pointers is reported as onZoomIn, a pinch as
 * onZoomOut.
 */
package com.htc.multitouch;

import android.view.MotionEvent;

public class MultiTouchDetector {

    public static class SimpleOnMultiTouchListener {
        /** The first two pointers moved apart. */
        public boolean onZoomIn(MotionEvent e1, MotionEvent e2, int centerX, int centerY, double ratio) {
            return false;
        }

        /** The first two pointers moved together. */
        public boolean onZoomOut(MotionEvent e1, MotionEvent e2, int centerX, int centerY, double ratio) {
            return false;
        }
    }

    private final SimpleOnMultiTouchListener mListener;
    private MotionEvent mDownEvent;
    private double mLastDistance;

    /** Both callers pass true; the flag asks for nothing that this replacement does. */
    public MultiTouchDetector(SimpleOnMultiTouchListener listener, boolean enabled) {
        mListener = listener;
    }

    /** Takes events with two or more pointers. */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            if (mDownEvent != null) {
                mDownEvent.recycle();
            }
            mDownEvent = MotionEvent.obtain(ev);
            mLastDistance = distance(ev);
            return false;
        case MotionEvent.ACTION_MOVE:
            double distance = distance(ev);
            if (distance == mLastDistance) {
                return false;
            }
            double ratio = distance / mLastDistance;
            boolean wider = distance > mLastDistance;
            mLastDistance = distance;
            int centerX = (int) ((ev.getX(0) + ev.getX(1)) / 2);
            int centerY = (int) ((ev.getY(0) + ev.getY(1)) / 2);
            return wider ? mListener.onZoomIn(mDownEvent, ev, centerX, centerY, ratio)
                    : mListener.onZoomOut(mDownEvent, ev, centerX, centerY, ratio);
        default:
            return false;
        }
    }

    private static double distance(MotionEvent ev) {
        return Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
    }
}

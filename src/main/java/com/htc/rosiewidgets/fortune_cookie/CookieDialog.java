/*
 * Shows a fortune cookie in a dialog that the user opens with two fingers, one on each side of the
 * screen's horizontal center. Spreading the fingers maps their distance from the center to a
 * target frame in the bitmap array, a fast horizontal fling targets the last frame, and pinching
 * back targets earlier frames. A handler-posted runnable steps mState one frame every 50 ms toward
 * mDstState. Once the last frame is reached, a random fortune text fades in and mState moves past
 * the array, which stops gesture handling and lets a tap dismiss the dialog.
 */
package com.htc.rosiewidgets.fortune_cookie;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.multitouch.MultiTouchDetector;

import java.util.Random;

public class CookieDialog extends Dialog
{
	private class CookieConstants
	{
		// Constants for cookie motion
		public static final int COOKIE_X_MAX_0 = 100;
		public static final int COOKIE_Y_MIN = 134;
		public static final int COOKIE_Y_MAX = 347;
		/**
		 * Fractions of half the display width; each one sets the finger distance from the center
		 * up to which frames 0 to 5 are targeted.
		 */
		public static final float COOKIE_X_RATE_0 = 0.14f;
		public static final float COOKIE_X_RATE_1 = 0.22f;
		public static final float COOKIE_X_RATE_2 = 0.31f;
		public static final float COOKIE_X_RATE_3 = 0.44f;
		public static final float COOKIE_X_RATE_4 = 0.59f;
		public static final float COOKIE_X_RATE_5 = 0.78f;

		/**
		 * Size of the range a fortune index is drawn from, so the fortune_texts array needs at
		 * least this many entries.
		 */
		public static final int NUM_FORTUNE_TXT = 62;
		/**
		 * Thresholds in px/s: the tracker result is capped at the maximum, and an opening spread
		 * faster than the minimum counts as a fling.
		 */
		private static final int MINIMUM_FLING_VELOCITY = 200; // px/sec
		private static final int MAXIMUM_FLING_VELOCITY = 4000; // px/sec
	}

	// Variables for cookie motion, set from the display width in the constructor
	private int NUM_IMAGE = 0;
	/**
	 * Center and frame thresholds in pixels; for a 480 px wide display the center is 240 and the
	 * distances are 33, 52, 74, 105, 141 and 187.
	 */
	private int COOKIE_X_CENTER = 0;
	private int COOKIE_X_DIST_0 = 0;
	private int COOKIE_X_DIST_1 = 0;
	private int COOKIE_X_DIST_2 = 0;
	private int COOKIE_X_DIST_3 = 0;
	private int COOKIE_X_DIST_4 = 0;
	private int COOKIE_X_DIST_5 = 0;

	ImageView mAnimView;

	private VelocityTracker mVelocityTracker = null;
	private MultiTouchDetector mMultiTouchDetector = null;

	// Animation flag
	boolean mAnimFlag = false;

	// Animation control variables
	private Handler mPlayHandler = new Handler();
	// True while mPlayFortuneCookie is posted, so that only one chain steps the frames
	private boolean mPlaying = false;

	/**
	 * Index of the frame shown: -1 before any frame, and NUM_IMAGE once the fortune text is
	 * displayed. mDstState is the frame the playback runnable moves toward.
	 */
	private int mState = -1;
	private int mDstState = -1;

	Bitmap[] mBitmapArray;
	private String[] mStrChallenge;
	/**
	 * Frames run from closed to open, and indexes up to Total_Image_Num - 1 are read. resContext
	 * supplies the fortune strings, the frame count and the fade animation.
	 */
	CookieDialog(Context context, int theme, Bitmap[] bitmapArray, Context resContext)
	{
		super(context, theme);
		mBitmapArray = bitmapArray;
		// get display metrics
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mDisplayWidth = display.getWidth();
		COOKIE_X_CENTER = mDisplayWidth / 2;
		COOKIE_X_DIST_0 = (int) (COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_0);
		COOKIE_X_DIST_1 = (int) (COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_1);
		COOKIE_X_DIST_2 = (int) (COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_2);
		COOKIE_X_DIST_3 = (int) (COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_3);
		COOKIE_X_DIST_4 = (int) (COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_4);
		COOKIE_X_DIST_5 = (int) (COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_5);

		// Initialize listener for the two-finger control of the cookie.
		fnCreateMultiTouchListener();

		mState = -1;
		mDstState = -1;

		mAnimFlag = false;
		mStrChallenge = resContext.getResources().getStringArray(R.array.fortune_texts);
		mResContext = resContext;
		NUM_IMAGE = mResContext.getResources().getInteger(R.integer.Total_Image_Num);
	}

	Context mResContext;
	public void fnCreateMultiTouchListener()
	{
		mMultiTouchDetector = new MultiTouchDetector(new MultiTouchDetector.SimpleOnMultiTouchListener()
		{
			public boolean onZoomIn(MotionEvent e1, MotionEvent e2, int x, int y, double rate)
			{
				float x1 = e2.getX();
				float y1 = e2.getY();
				float x2 = 0, y2 = 0;

				if (mState < NUM_IMAGE)
				{
					y2 = e2.getY(1);
					x2 = e2.getX(1);
					float xc = x1 - COOKIE_X_CENTER;
					float xc2 = x2 - COOKIE_X_CENTER;
					if (xc * xc2 < 0) // Two fingers on opposite sides of Center
					{
						// Check for the fling motion
						mVelocityTracker.computeCurrentVelocity(1000,
								CookieConstants.MAXIMUM_FLING_VELOCITY);
						// onTouchEvent fills the tracker before the detector runs, so this
						// velocity includes the current event; it is in px/s because 1000 was
						// passed.
						float vx = mVelocityTracker.getXVelocity();
						Log.d("FortuneCookie", "Fling vx = " + String.valueOf(vx));
						if (Math.abs(vx) > CookieConstants.MINIMUM_FLING_VELOCITY) // Fling
						{
							openCookie();
						} else
							moveCookie(xc, xc2, true); // Open gesture
					}
				}

				String prt = String.format("ZoomIn r=%f, x=%f, y=%f, x2=%f, y2=%f", rate, x1, y1,
						x2, y2);
				Log.d("FortuneCookie", prt);
				return true;
			}

			// Pinching in only moves the cookie back toward closed; there is no fling check here.
			public boolean onZoomOut(MotionEvent e1, MotionEvent e2, int x, int y, double rate)
			{
				float x1 = e2.getX();
				float y1 = e2.getY();
				float x2 = 0, y2 = 0;

				if (mState < NUM_IMAGE)
				{
					y2 = e2.getY(1);
					x2 = e2.getX(1);
					float xc = x1 - COOKIE_X_CENTER;
					float xc2 = x2 - COOKIE_X_CENTER;
					if (xc * xc2 < 0) // Two fingers on opposite sides of Center
					{
						moveCookie(xc, xc2, false); // Close gesture
					}
				}

				String prt = String.format("ZoomOut r=%f, x=%f, y=%f, x2=%f, y2=%f", rate, x1, y1,
						x2, y2);
				Log.d("FortuneCookie", prt);
				return true;
			}

		}, true);
	}

	/**
	 * Chooses a target frame from the finger nearer the center. Example on a 480 px display:
	 * fingers at x=160 and x=330 give distances 80 and 90. The smaller one, 80, lies between 74
	 * and 105, so frame 3 is targeted.
	 */
	private void moveCookie(float xc1, float xc2, boolean open)
	{
		// Smaller absolute distance of the two fingers from the center
		xc1 = xc1 >= 0 ? xc1 : -xc1;
		xc2 = xc2 >= 0 ? xc2 : -xc2;
		float xc = xc1 <= xc2 ? xc1 : xc2;
		// A closed cookie only starts opening when the fingers are near the center
		if (mState == -1 && xc >= CookieConstants.COOKIE_X_MAX_0)
		{
			String prt = String.format("moveCookie xc=%f, State=%d", xc, mState);
			Log.d("FortuneCookie", prt);
			return;
		}

		// Distances past the last threshold jump straight to the final frame, NUM_IMAGE - 1.
		if (xc <= COOKIE_X_DIST_0)
			mDstState = 0;
		else if (xc <= COOKIE_X_DIST_1)
			mDstState = 1;
		else if (xc <= COOKIE_X_DIST_2)
			mDstState = 2;
		else if (xc <= COOKIE_X_DIST_3)
			mDstState = 3;
		else if (xc <= COOKIE_X_DIST_4)
			mDstState = 4;
		else if (xc <= COOKIE_X_DIST_5)
			mDstState = 5;
		else
			mDstState = NUM_IMAGE - 1;

		String prt = String.format("moveCookie xc=%f, DstState=%d", xc, mDstState);
		Log.d("FortuneCookie", prt);
		// An opening gesture never moves the target back and a closing one never moves it forward,
		// so finger jitter cannot reverse the cookie.
		if (open && mDstState < mState)
			mDstState = mState;
		else if (!open && mDstState > mState)
			mDstState = mState;

		if (mDstState != mState)
		{
			// Targeting the last frame sets mAnimFlag, which stops onTouchEvent from passing
			// events to the detector until the fade-in ends.
			if (mDstState == NUM_IMAGE - 1)
				mAnimFlag = true;

			mAnimView = (ImageView) findViewById(R.id.img_cookie);
			// Posting only when no chain is running keeps a single runnable stepping frames; a
			// running chain picks up the new mDstState on its next step.
			if (!mPlaying)
				mPlayHandler.post(mPlayFortuneCookie);
			mPlaying = true;
		}
	}

	/**
	 * Fling path: targets the final frame whatever the finger distance or current frame.
	 */
	private void openCookie()
	{
		mAnimFlag = true;
		mDstState = NUM_IMAGE - 1;
		mAnimView = (ImageView) findViewById(R.id.img_cookie);
		if (!mPlaying)
			mPlayHandler.post(mPlayFortuneCookie);
		mPlaying = true;
	}

	Animation.AnimationListener mFadingListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			mAnimFlag = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
		}
	};

	/**
	 * Moves one frame per run toward mDstState and reposts itself after 50 ms. Going from frame 2
	 * to frame 5 takes three runs that show frames 3, 4 and 5, plus a final run that posts
	 * nothing.
	 */
	private Runnable mPlayFortuneCookie = new Runnable()
	{
		@Override
		public void run()
		{
			Log.e("Fcoockie", "mState=" + mState);
			// Computed before stepping, so the run that finds mState equal to mDstState clears the
			// flag and ends the chain.
			mPlaying = mState != mDstState;
			if (mState < mDstState)
			{
				mAnimView.setImageBitmap(mBitmapArray[++mState]);
				mPlayHandler.postDelayed(mPlayFortuneCookie, 50);
			} else if (mState > mDstState)
			{
				mAnimView.setImageBitmap(mBitmapArray[--mState]);
				mPlayHandler.postDelayed(mPlayFortuneCookie, 50);
			} else if (mState == NUM_IMAGE - 1)
			{
				// Pushing mState to NUM_IMAGE marks the fortune as shown: the zoom handlers ignore
				// further gestures and a tap can dismiss. It also keeps this branch from running
				// twice.
				mState++;
				setFortuneText();
				mFortuneTextview.setVisibility(View.VISIBLE);

				Animation anim = AnimationUtils.loadAnimation(mResContext, R.anim.fade_in);
				anim.setAnimationListener(mFadingListener);
				mFortuneTextview.startAnimation(anim);
			}
		}
	};

	TextView mFortuneTextview;

	/**
	 * Seeds the generator with the current time cast to int and draws an index from 0 to 61. The
	 * view is left invisible so the caller can fade it in.
	 */
	private void setFortuneText()
	{
		int seed = (int) System.currentTimeMillis();
		Random r = new Random();
		r.setSeed(seed);
		int idx = r.nextInt(CookieConstants.NUM_FORTUNE_TXT);
		mFortuneTextview = (TextView) findViewById(R.id.txt_fortune);
		mFortuneTextview.setVisibility(View.INVISIBLE);
		mFortuneTextview.setText(mStrChallenge[idx]);

	}
	int mDisplayWidth;

	/**
	 * Every event is added to the velocity tracker before the multi-touch detector sees it. The
	 * tracker is recycled on up, cancel or dismissal, and a new one is obtained for the next
	 * event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN)
		{
			// Dismiss the dialog on a tap once the fortune is shown
			float x = event.getX();
			// The 20 px margins keep taps at the far left and right edges from dismissing.
			if (x > 20 && x < mDisplayWidth - 20 && mState >= NUM_IMAGE)
			{
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				dismiss();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}

		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();

		mVelocityTracker.addMovement(event);

		// Multi-touch events go to the detector only while no final animation runs; single
		// touches, and events the detector declines, fall through to Dialog.
		return event.getPointerCount() > 1 && !mAnimFlag
				&& mMultiTouchDetector.onTouchEvent(event) ? true : super.onTouchEvent(event);

	}
}

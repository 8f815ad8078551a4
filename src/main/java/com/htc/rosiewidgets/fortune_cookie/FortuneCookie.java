/*
 * Shows a dimmed overlay in which a two-finger pinch across a cookie image steps it through
 * preloaded frames and then fades in a random fortune. onCreate loads the frame bitmaps and
 * derives distance thresholds from the display width. Touch events feed a VelocityTracker and,
 * when more than one pointer is down, a MultiTouchDetector whose zoom callbacks call moveCookie or
 * openCookie. Those set mDstState and post mPlayFortuneCookie, which moves mState one frame per 50
 * ms until it matches, and at the last frame reveals the text. The gesture callbacks and the
 * Handler chain share mState, mDstState, mPlaying and mAnimFlag. Once mState passes the last
 * frame, gestures stop and a tap away from the screen edges finishes the activity.
 */
package com.htc.rosiewidgets.fortune_cookie;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.multitouch.MultiTouchDetector;

import java.util.Random;

public class FortuneCookie extends Activity {
	public static final String TAG = "FortuneCookie";
	private static final boolean isDebugMode = true;
    private ImageView mAnimView = null;
    private TextView mFortuneTextview = null;
    private VelocityTracker mVelocityTracker = null;
    private Handler mPlayHandler = new Handler();
    /** True while mPlayFortuneCookie is posted, so that only one chain steps the frames. */
    private boolean mPlaying = false;
    /**
     * -1 before any frame is shown, 0 to NUM_IMAGE-1 for the frame on screen, and NUM_IMAGE once
     * the fortune text has been revealed; the gesture and tap checks compare against these values.
     */
    private int mState = -1;
    /**
     * Frame the play chain is heading for; moveCookie and openCookie set it, and the runnable
     * moves mState toward it one step per tick.
     */
    private int mDstState = -1;
    private int mDisplayWidth;
    private String[] mStrChallenge;
    
    /**
     * Frame count read from R.integer.Total_Image_Num; initAnimationBitmap fills 19 slots when it
     * equals 19 and 18 otherwise.
     */
    private int NUM_IMAGE = 0;
    private int COOKIE_X_CENTER = 0;
    /**
     * Horizontal pixel thresholds measured from the cookie centre, each a CookieConstants rate
     * times half the display width; moveCookie maps the nearer finger's distance onto them.
     */
    private int COOKIE_X_DIST_0 = 0;
    private int COOKIE_X_DIST_1 = 0;
    private int COOKIE_X_DIST_2 = 0;
    private int COOKIE_X_DIST_3 = 0;
    private int COOKIE_X_DIST_4 = 0;
    private int COOKIE_X_DIST_5 = 0;
    
    /**
     * Set when the cookie heads for its last frame and cleared when the fortune fade-in ends;
     * while set, onTouchEvent does not pass events to the multi-touch detector.
     */
    boolean mAnimFlag = false;
    /**
     * Static, so the frames are shared by every instance of the activity and overwritten on each
     * reload; sized for the 19-frame case.
     */
    static Bitmap[] mBitmapAnim = new Bitmap[19];
    Context mResContext = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isDebugMode)
		Log.e(TAG, ">>onCreate");
		
		mResContext = getWindow().getContext();
		initAnimationBitmap();
		NUM_IMAGE = mResContext.getResources().getInteger(R.integer.Total_Image_Num);
		
		mStrChallenge = mResContext.getResources().getStringArray(R.array.fortune_texts);
		mAnimView = (ImageView) findViewById(R.id.img_cookie);
		mFortuneTextview = (TextView) findViewById(R.id.txt_fortune);
        mDisplayWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        COOKIE_X_CENTER = mDisplayWidth / 2;
        // For a 480 px wide display the centre is 240 and the thresholds truncate to 33, 52, 74,
        // 105, 141 and 187 px.
        COOKIE_X_DIST_0 = (int)(COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_0);
        COOKIE_X_DIST_1 = (int)(COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_1);
        COOKIE_X_DIST_2 = (int)(COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_2);
        COOKIE_X_DIST_3 = (int)(COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_3);
        COOKIE_X_DIST_4 = (int)(COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_4);
        COOKIE_X_DIST_5 = (int)(COOKIE_X_CENTER * CookieConstants.COOKIE_X_RATE_5);
		
	    
		// Dims whatever is behind the window to 75 percent, so the activity appears as an overlay.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lpWindow= getWindow().getAttributes();
        lpWindow.dimAmount = 0.75f;
        lpWindow.windowAnimations = android.R.anim.accelerate_interpolator;
        getWindow().setAttributes(lpWindow);
		setContentView(R.layout.fortune_cookie);
		
		fnCreateMultiTouchListener();
		if (isDebugMode)
			Log.e(TAG, "onCreate>>");
        
	}
    
    protected void onPause() {
        super.onPause();
        if (isDebugMode)
        	Log.e(TAG, "onPause");
	}

    protected void onResume() {
        super.onResume();
        if (isDebugMode)
        	Log.e(TAG, "onResume");
        // Shows the usage hint every time the activity returns to the foreground, not only on
        // first launch.
        String str = mResContext.getResources().getString(R.string.msg_how);
        Toast toast = Toast.makeText(mResContext, str, Toast.LENGTH_SHORT);
        toast.show();
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (isDebugMode)
        	Log.e(TAG, "onDestroy");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (isDebugMode)
        	Log.e(TAG, "onConfigurationChanged: mState=" + mState);
        
		// Frames, frame count and text view sizes come from resources that can differ per
		// configuration, so they are reloaded; mState is kept, so the cookie stays at its current
		// frame.
		initAnimationBitmap();
		NUM_IMAGE = mResContext.getResources().getInteger(R.integer.Total_Image_Num);
		mAnimView = (ImageView) findViewById(R.id.img_cookie);
		mFortuneTextview = (TextView) findViewById(R.id.txt_fortune);
		// The margin and size are written into the existing LayoutParams object in place.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFortuneTextview.getLayoutParams();
        params.topMargin = (int) mResContext.getResources().getDimension(R.dimen.txt_fortune_margintop);
        params.height = (int) mResContext.getResources().getDimension(R.dimen.txt_fortune_height);
        params.width = (int) mResContext.getResources().getDimension(R.dimen.txt_fortune_width);
	}
	
	public boolean onTouchEvent(MotionEvent ev)
    {
    	int act = ev.getAction();
    	if (act == MotionEvent.ACTION_DOWN)
    	{
    		float x = ev.getX();
        	// If the touch is near the cookie, quit the app
        	if ((x > 20) && (x < (mDisplayWidth - 20)))
        	{
        		// mState reaches NUM_IMAGE only after the fortune has been shown, so taps before
        		// that never close the activity.
        		if (mState >= NUM_IMAGE)
        		{
        			mVelocityTracker.recycle();
        			mVelocityTracker = null;
        	    	finish();
				}
			}
        }
    	else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL)
    	{
        	// Recycling on release means the next gesture starts with a fresh tracker, so fling
        	// speed reflects only the current gesture.
        	mVelocityTracker.recycle();
        	mVelocityTracker = null;
        }
    	
    	// Recreated right after a release, so the up or cancel event itself goes into the new
    	// tracker.
    	if (mVelocityTracker == null) 
    	{
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        // Single-pointer events and events during the opening sequence go to the base Activity;
        // otherwise the detector decides, and if it returns false the base handler still runs.
        return (ev.getPointerCount() > 1 && !mAnimFlag && mMultiTouchDetector.onTouchEvent(ev)) || super.onTouchEvent(ev);
    }

	private void initAnimationBitmap()
	{
		if (isDebugMode)
	    	Log.e(TAG, ">>initAnimationBitmap");
		Resources res = mResContext.getResources();
		// Each decoded resource is copied to a mutable ARGB_8888 bitmap, and i advances so frames
		// are stored in playback order.
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.cookie_02);
	    int i = 0;
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.cookie_03);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.cookie_04);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.cookie_05);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.cookie_06);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.cookie_07);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.cookie_08);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.cookie_09);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    if (isDebugMode)
			Log.e(TAG, ">>initAnimationBitmap111");
	    // The tenth cookie frame is loaded only for a 19-frame configuration, which puts the first
	    // result frame at index 9 instead of 8.
	    if (19 == mResContext.getResources().getInteger(R.integer.Total_Image_Num))
	    {
	    	bm = BitmapFactory.decodeResource(res, R.drawable.cookie_10);
		    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
		}
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00000);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00001);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00002);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00003);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00004);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00005);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00006);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00007);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00008);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    bm = BitmapFactory.decodeResource(res, R.drawable.result_00009);
	    mBitmapAnim[i++] = bm.copy(Bitmap.Config.ARGB_8888, true);
	    if (isDebugMode)
	    	Log.e(TAG, "initAnimationBitmap>>");
	}
	
	/**
	 * Steps the cookie animation one frame towards mDstState every 50 ms and
	 * fades in the fortune text once the last frame is reached.
	 */
	private Runnable mPlayFortuneCookie = new Runnable() {
		@Override
        public void run() 
        {
        	if (isDebugMode)
        		Log.e(TAG, "mState=" + mState + " mDstState=" + mDstState);
        	// Drops to false only on a tick with no step left, so a later openCookie or moveCookie
        	// call can post a new chain.
        	mPlaying = mState != mDstState;
        	if (mState < mDstState)
        	{
        		// Each step posts the runnable again; the tick after mState reaches mDstState ends
        		// the chain, or reveals the fortune if that target was the last frame.
        		mState++;
        		mAnimView.setImageBitmap(mBitmapAnim[mState]);
        		mPlayHandler.postDelayed(this, 50);
			}
    		else if (mState > mDstState)
    		{
    			mState--;
    			mAnimView.setImageBitmap(mBitmapAnim[mState]);
        		mPlayHandler.postDelayed(this, 50);
        	}
    		else if (mState == NUM_IMAGE - 1)
    		{
    			// Moving to NUM_IMAGE makes the gesture callbacks ignore further pinches and lets
    			// a tap close the activity.
    			mState++;
    			setFortuneText();
    			mFortuneTextview.setVisibility(View.VISIBLE);
    			// The listener clears mAnimFlag when this fade ends.
    			Animation fadein = AnimationUtils.loadAnimation(mResContext, R.anim.fade_in);
    			fadein.setAnimationListener(mFadingListener);
    			mFortuneTextview.startAnimation(fadein);
			}
        }
    };
    
    Animation.AnimationListener mFadingListener = new Animation.AnimationListener()
    {
		@Override
		public void onAnimationEnd(Animation animation) {
			mAnimFlag = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
    };
  
	private void fnCreateMultiTouchListener() {
		// Both callbacks read the x positions of pointers 0 and 1 from the current event e2
		// relative to the cookie centre.
		mMultiTouchDetector = new MultiTouchDetector(new MultiTouchDetector.SimpleOnMultiTouchListener() 
		{
			@Override
			public boolean onZoomIn(MotionEvent e1, MotionEvent e2, final int iCenterX, int iCenterY, double dRatio) 
			{
				float x = e2.getX();
				float y = e2.getY();
				float x2 = 0, y2 = 0 ;
				// Gestures are ignored once the fortune is shown.
				if (mState < NUM_IMAGE)
				{
					y2 = e2.getY(1);
					x2 = e2.getX(1);
					float xc = x - COOKIE_X_CENTER;
					float xc2 = x2 - COOKIE_X_CENTER;
					// Only react when the two fingers are on opposite sides of the cookie
					if (xc*xc2 < 0)
					{
						// Velocity is in pixels per second, capped at 4000, and comes from moves
						// added in onTouchEvent before the detector runs. Above 200 the cookie
						// opens at once, so 350 px/s opens it while 150 px/s only moves it to the
						// frame matching the finger spread.
						mVelocityTracker.computeCurrentVelocity(1000, CookieConstants.MAXIMUM_FLING_VELOCITY);
			            float velocityX = mVelocityTracker.getXVelocity();
			            if (isDebugMode)
			            	Log.e(TAG, "Fling vx = " + String.valueOf(velocityX));
			            if (Math.abs(velocityX) > CookieConstants.MINIMUM_FLING_VELOCITY)
			            {
			            	openCookie();
			            }
			            else
			            {
			            	moveCookie(xc, xc2, true);
			            }
					}
				}
				
				if (isDebugMode)
				{
					String prt = String.format("ZoomIn r=%f, x=%f, y=%f, x2=%f, y2=%f",
								dRatio, x, y, x2, y2);
					Log.e(TAG, prt);
				}
				// Returning true marks the event handled, so onTouchEvent skips
				// super.onTouchEvent.
				return true;
			}

			@Override
			public boolean onZoomOut(MotionEvent e1, MotionEvent e2, final int iCenterX, int iCenterY, double dRatio) {
				float x = e2.getX();
				float y = e2.getY();
				float x2 = 0, y2 = 0 ;
				if (mState < NUM_IMAGE)
				{
					y2 = e2.getY(1);
					x2 = e2.getX(1);
					float xc = x - COOKIE_X_CENTER;
					float xc2 = x2 - COOKIE_X_CENTER;
					if (xc*xc2 < 0)
					{
						// This gesture never opens the cookie by fling; with in false it can only
						// hold or rewind frames.
						moveCookie(xc, xc2, false);
					}
				}
				
				if (isDebugMode)
				{
					String prt = String.format("ZoomOut r=%f, x=%f, y=%f, x2=%f, y2=%f",
								dRatio, x, y, x2, y2);
					Log.e(TAG, prt);
				}
				return true;
			}

		}, true);
	}
	
	/**
	 * Targets the last frame directly, so the chain plays every remaining frame at 50 ms each
	 * without more input; a chain already running simply picks up the new target.
	 */
	private void openCookie()
    {
    	if (isDebugMode)
    		Log.e(TAG, ">>openCookie");
    	mAnimFlag = true;
		mDstState = NUM_IMAGE - 1;
		mAnimView = (ImageView) findViewById(R.id.img_cookie);
		if (!mPlaying)
		    mPlayHandler.post(mPlayFortuneCookie);
		mPlaying = true;
    }

    /**
     * Chooses a target frame from the finger nearer the cookie centre, then clamps it so
     * in-gestures only advance and other gestures only rewind.
     */
    private void moveCookie(float xc, float xc2, boolean in)
    {
    	if (isDebugMode)
    		Log.e(TAG, ">>moveCookie");
    	xc = (xc>=0) ? xc : -xc;
    	xc2 = (xc2>=0) ? xc2 : -xc2;
    	xc = (xc<=xc2) ? xc : xc2;
    	// Before any frame is shown, the nearer finger must be closer than COOKIE_X_MAX_0, a fixed
    	// 100 px that does not scale with display width.
    	if (mState == -1 && xc >= CookieConstants.COOKIE_X_MAX_0)
		{
	    	if (isDebugMode)
	    	{
				String prt = String.format("moveCookie xc=%f, State=%d",
								xc, mState);
				Log.e(TAG, prt);
	    	}
			return;
		}
    	// Map the finger distance from the centre to an animation frame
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
    	if (isDebugMode)
    	{
			String prt = String.format("moveCookie xc=%f, DstState=%d",
							xc, mDstState);
			Log.e(TAG, prt);
    	}
    	// With the 480 px thresholds a nearer distance of 60 px maps to frame 2, and anything past
    	// 187 px maps to the last frame; if in is true and mState is already 4, the target stays
    	// 4.
    	if (in && mDstState < mState)
			mDstState = mState;
		else if (!in && mDstState > mState)
			mDstState = mState;
    	if (mDstState != mState)
    	{
    		// Reaching the last frame by spreading the fingers blocks multi-touch handling until
    		// the fade-in ends, the same as a fling.
    		if (mDstState == NUM_IMAGE - 1)
			{
    			mAnimFlag = true;
			}
    		mAnimView = (ImageView) findViewById(R.id.img_cookie);
    		if (!mPlaying)
    	    	mPlayHandler.post(mPlayFortuneCookie);
    		mPlaying = true;
		}
    	
    	if (isDebugMode)
    	{
    		Log.e(TAG, "moveCookie>>");
    	}
    }
    
    private void setFortuneText()
    {
    	// Seeds from the low 32 bits of the current time.
    	int seed = (int)System.currentTimeMillis();
    	Random r = new Random();
		r.setSeed(seed);
		// The index runs from 0 to 61, so fortune_texts needs at least 62 entries.
		int idx = r.nextInt(CookieConstants.NUM_FORTUNE_TXT);
		mFortuneTextview = (TextView) findViewById(R.id.txt_fortune);
		// Hidden here; the play runnable makes it visible and starts the fade-in.
		mFortuneTextview.setVisibility(View.INVISIBLE);
		mFortuneTextview.setText(mStrChallenge[idx]);
    }
    
	private MultiTouchDetector mMultiTouchDetector = null;
	
	/**
	 * Rates are fractions of half the display width; velocities are pixels per second to match
	 * computeCurrentVelocity(1000, ...).
	 */
	private class CookieConstants
    {
        public static final float COOKIE_X_RATE_0 = 0.14f;
        public static final float COOKIE_X_RATE_1 = 0.22f;
        public static final float COOKIE_X_RATE_2 = 0.31f;
        public static final float COOKIE_X_RATE_3 = 0.44f;
        public static final float COOKIE_X_RATE_4 = 0.59f;
        public static final float COOKIE_X_RATE_5 = 0.78f;
        public static final int COOKIE_Y_MIN = 134;
        public static final int COOKIE_Y_MAX = 347;
    	public static final int COOKIE_X_MAX_0 = 100;
        
        public static final int MINIMUM_FLING_VELOCITY = 200;
        public static final int MAXIMUM_FLING_VELOCITY = 4000;
        public static final int NUM_FORTUNE_TXT = 62;
    }
	
}

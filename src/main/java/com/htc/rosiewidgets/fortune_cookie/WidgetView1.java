/*
 * A one-by-one home-screen widget that shows a single image button: a tap opens the FortuneCookie
 * activity, and a long press is passed on to the host activity as if the widget itself were
 * long-pressed. Incoming messages 1 and 2 are relayed to the UI handler as the 8001 and 8002
 * codes. Button listeners are attached when the layout is inflated and detached by clear.
 */
package com.htc.rosiewidgets.fortune_cookie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.htc.home.AbstractWidgetView;

public class WidgetView1 extends AbstractWidgetView {
	// 8xxx for Ui Handler
	private final int WHAT_IS_RESUMED= 8001;
	private final int WHAT_IS_PAUSE= 8002;

	
	Context mLauncherContext = null;
	
	ImageButton btnCookie = null;
	
	
	
	public int getNotifyType()
    {
        return 20;
    }
	
	public int getLayoutResource() {
		return R.layout.main;
	}

	public int getSpanX() {
		return 1;
	}

	public int getSpanY() {
		return 1;
	}
	
	@Override
	public void onLayoutInflated(View abstractWidgetView, int arg1, Intent arg2) {
		super.onLayoutInflated(abstractWidgetView, arg1, arg2);
		
		// clear later uses btnCookie, so it depends on this lookup having run.
		btnCookie = (ImageButton)abstractWidgetView.findViewById(R.id.img_1x1);
		btnCookie.setFocusable(false);
		btnCookie.setOnClickListener(mOnClickListener);
		btnCookie.setOnLongClickListener(mOnLongClickListener);		
		
		getLauncherContext();
		
	}
	
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
	}
	
	
	void getLauncherContext() {

		// The context stored here comes from an AlertDialog built through the host activity.
		AlertDialog.Builder adb = mHostActivity.newAlertDialogBuilder();
		AlertDialog ad = adb.create();
		mLauncherContext = ad.getContext();

	}
	
	/**
	 * Runs on both layout removal and activity destroy, so it may run twice. btnCookie is set only
	 * in onLayoutInflated.
	 */
	private void clear() {
		// Drops any queued WHAT_IS_RESUMED so handleUiMessage does not touch btnCookie after its
		// listeners are gone.
		mUiHandler.removeMessages(WHAT_IS_RESUMED);
		btnCookie.setOnClickListener(null);
		btnCookie.setOnLongClickListener(null);
	}
	
	@Override
	public void onLayoutRemoved() {
		super.onLayoutRemoved();
		
		clear();
	}
	
	
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		
		clear();

	}
	
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new  Intent(mResContext, FortuneCookie.class);  
			// Starts FortuneCookie in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(intent); 
			
		}
		
	};
	
	
	
	
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			return emulateLongClickOnLauncher();
		}
		
	};
	
	
	/**
	 * Returns true only when a host activity exists, which then receives mHostView so it treats
	 * the press as one on the whole widget.
	 */
	private boolean emulateLongClickOnLauncher() {
		boolean bOnLongClick = false;
		if( mHostActivity != null ) {
			((View.OnLongClickListener)mHostActivity).onLongClick(mHostView);
			bOnLongClick = true;
		}
		return bOnLongClick;
	}
	
	 				
	
	
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        switch(msg.what) {
        
        case 1:
        	mUiHandler.sendEmptyMessage(WHAT_IS_RESUMED);
        	break;
        case 2:
        	// A pending resume is cancelled before the pause is queued, so a quick 1 then 2 never
        	// reaches the resume branch.
        	mUiHandler.removeMessages(WHAT_IS_RESUMED);	
        	mUiHandler.sendEmptyMessage(WHAT_IS_PAUSE);
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        //8xxx for application to handle
        switch(msg.what) {
        case WHAT_IS_RESUMED:
        	btnCookie.setFocusable(false);
        	
        	break;
        	
        
        default:
            // WHAT_IS_PAUSE and all other codes go to the parent handler.
            super.handleUiMessage(msg);
            break;
        }
        
    }

}

/*
 * Stand-in for the phone launcher's plug-in API: the base of a widget view, holding what the
 * launcher hands it and a UI handler on the main looper whose messages reach handleUiMessage.
 */
package com.htc.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public abstract class AbstractWidgetView implements WidgetViewInterface {
    protected Launcher mHostActivity;
    protected View mHostView;
    protected Context mResContext;
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    public void setHost(Launcher hostActivity, View hostView, Context resContext) {
        mHostActivity = hostActivity;
        mHostView = hostView;
        mResContext = resContext;
    }

    public void onLayoutInflated(View view, int arg1, Intent arg2) {
    }

    public void onLayoutRemoved() {
    }

    public void onActivityDestroy() {
    }

    public void handleMessage(Message msg) {
    }

    public void handleUiMessage(Message msg) {
    }
}

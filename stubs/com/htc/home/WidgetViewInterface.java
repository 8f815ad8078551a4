/*
 * Stand-in for the phone launcher's plug-in API: the calls the launcher makes on a widget view.
 */
package com.htc.home;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

public interface WidgetViewInterface {
    int getLayoutResource();

    int getSpanX();

    int getSpanY();

    int getNotifyType();

    /** Hands the view the launcher's activity, the view that holds the widget and the plug-in's context. */
    void setHost(Launcher hostActivity, View hostView, Context resContext);

    void onLayoutInflated(View view, int arg1, Intent arg2);

    void onLayoutRemoved();

    void onActivityDestroy();

    /** The launcher's messages: 1 when it resumes, 2 when it pauses. */
    void handleMessage(Message msg);
}

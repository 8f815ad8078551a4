/*
 * Stand-in for the phone launcher's activity, the host program that loads the plug-in. It holds
 * one view for widgets, places a widget there as the launcher does, and takes a long click on a
 * widget as picking it up (a log line).
 */
package com.htc.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class Launcher extends Activity implements View.OnLongClickListener {
    private static final String TAG = "Launcher";
    private FrameLayout mHostView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHostView = new FrameLayout(this);
        setContentView(mHostView);
    }

    public AlertDialog.Builder newAlertDialogBuilder() {
        return new AlertDialog.Builder(this);
    }

    public boolean onLongClick(View v) {
        Log.i(TAG, "picks up the widget in " + v);
        return true;
    }

    /** Creates the item's view, hands it this launcher, inflates its layout from the plug-in's context. */
    public WidgetViewInterface placeWidget(WidgetItemInterface item, Context pluginContext) {
        WidgetViewInterface view = item.createWidgetView();
        view.setHost(this, mHostView, pluginContext);
        LayoutInflater.from(pluginContext).inflate(view.getLayoutResource(), mHostView, true);
        view.onLayoutInflated(mHostView, 0, null);
        return view;
    }
}

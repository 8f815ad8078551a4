/*
 * Stand-in for the phone launcher's plug-in API: what the launcher asks of a widget that a
 * plug-in lists. Only the members that the plug-in and its example use.
 */
package com.htc.home;

public interface WidgetItemInterface {
    WidgetItemProperties getExtraProperties();

    String getName();

    WidgetViewInterface createWidgetView();

    int getIconResource();

    int getTextResource();
}

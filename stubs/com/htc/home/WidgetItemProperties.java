/*
 * Stand-in for the phone launcher's plug-in API: the extra properties of a listed widget.
 * Nothing reads a member, so it holds none.
 */
package com.htc.home;

public class WidgetItemProperties {
}

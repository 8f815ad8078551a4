/*
 * Describes a launcher widget item to the com.htc.home host: a fixed name, the app's icon and
 * label resources, and a new WidgetView1 from each createWidgetView call.
 */
package com.htc.rosiewidgets.fortune_cookie;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class WidgetItem1 implements WidgetItemInterface 
{
	public WidgetItemProperties getExtraProperties()
	{
		return new WidgetItemProperties();
	}

	public String getName()
	{
		return "ChildItem1";
	}

	public WidgetViewInterface createWidgetView() 
	{
		return new WidgetView1();
	}

	public int getIconResource() 
	{
		return R.drawable.icon;
	}

	public int getTextResource() 
	{
		return R.string.app_name;
	}
		
}

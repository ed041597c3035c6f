/*
 * Base for home-screen widget providers that redraw through the abstract updateWidgets and stay
 * current with a daily alarm. onEnabled arms an alarm for just after the next midnight that
 * broadcasts the standard widget update action to this package, and onDisabled cancels it. Every
 * broadcast the provider receives leads onReceive to refresh all instances of the concrete
 * subclass, and getWidgetTitle gives subclasses a lookup from DayType to title.
 */
package com.dorsanex.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorsanex.Screen;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model2.DayType;

import java.util.Calendar;

public abstract class GenericAppWidgetProvider extends AppWidgetProvider {

	abstract protected void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d("GenericAppWidgetProvider", "onUpdate");
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}
	
	@Override    
	public void onReceive(Context context, Intent intent) {    
		super.onReceive(context, intent);
		Log.d("GenericAppWidgetProvider", "onReceive");
		final String action = intent.getAction();
		Log.d("GenericAppWidgetProvider", "action: " + action);
		final String widgetUpdateIntent = Screen.WIDGET_UPDATE.actionName(context);
		Log.d("GenericAppWidgetProvider", "intent action: " + widgetUpdateIntent);
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	    // getClass() returns the concrete subclass, so only that provider's instances are
	    // collected; this runs for every action, after super.onReceive has handled the broadcast.
	    int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
		onUpdate(context, manager, ids);
	}
	
	protected void scheduleUpdate(Context context) {
		final PendingIntent pintent = getUpdateIntent(context);
		final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		
		// calculate first run time
		final Calendar calendar = Calendar.getInstance();
		// Sets the alarm to tomorrow at 00:00:05; for example, a call at 14:30 fires at 00:00:05
		// the next day, a few seconds after the date changes.
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 5);
		
		// schedule new run
		alarmManager.cancel(pintent);
		// RTC does not wake the device, and set fires once; within this class only onEnabled arms
		// the alarm.
		alarmManager.set(AlarmManager.RTC, 
				calendar.getTimeInMillis(), 
				pintent);
	}
	
	protected PendingIntent getUpdateIntent(Context context) {
		Log.d("GenericAppWidgetProvider", "getUpdateIntent");
		final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
		// Request code 0 and an identical intent make each call return a matching PendingIntent,
		// which lets onDisabled and scheduleUpdate cancel an alarm made earlier.
		return PendingIntent.getBroadcast(context.getApplicationContext(), 
				0, 
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}
	
	@Override
	public void onDisabled(Context context) {
		final PendingIntent pintent = getUpdateIntent(context);
		final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pintent);
	}

	@Override
	public void onEnabled(Context context) {
		scheduleUpdate(context);
	}
	
	protected int getWidgetTitle(DayType dayType) {
		switch (dayType) {
		case PERIOD:
			return CyleviaResourceIds.widget_period; 
		case PERIOD_FORECAST:
			return CyleviaResourceIds.widget_period_forecast;
		case FERTILITY:
			return CyleviaResourceIds.widget_fertility;
		case OVULATION:
			return CyleviaResourceIds.widget_ovulation;
		default:
			// DayType values without a case give 0, meaning no title resource.
			return 0;
		}
	}
}

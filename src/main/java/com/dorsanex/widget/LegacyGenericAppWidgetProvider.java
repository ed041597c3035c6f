/*
 * Widget base that arms the same daily alarm as GenericAppWidgetProvider but with the app's own
 * action from Screen.WIDGET_UPDATE. onEnabled arms an alarm for five seconds past the next
 * midnight and onDisabled cancels it. onReceive refreshes every instance of the concrete subclass
 * only when that action arrives; other broadcasts are handled by the superclass alone.
 */
package com.dorsanex.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorsanex.Screen;

import java.util.Calendar;

public abstract class LegacyGenericAppWidgetProvider extends AppWidgetProvider {

	abstract protected void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}
	
	@Override    
	public void onReceive(Context context, Intent intent) {    
		super.onReceive(context, intent);
		// Only the app's own update action triggers a full refresh here; standard widget update
		// broadcasts reach onUpdate through super.onReceive.
		if (intent.getAction().equals(Screen.WIDGET_UPDATE.actionName(context))) {
			final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
            onUpdate(context, manager, ids);
		}
	}
	
	protected void scheduleUpdate(Context context) {
		final PendingIntent pintent = getUpdateIntent(context);
		final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		
		// calculate first run time
		final Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		// Sets the alarm to the next day at 00:00:05; for example, a call at 09:10 fires at
		// 00:00:05 the following day.
		calendar.set(Calendar.SECOND, 5);
		
		// schedule new run
		alarmManager.cancel(pintent);
		alarmManager.set(AlarmManager.RTC, 
				calendar.getTimeInMillis(), 
				pintent);
	}
	
	protected PendingIntent getUpdateIntent(Context context) {
		final Intent intent = new Intent();
		// The alarm carries the action that onReceive tests for, so the fired broadcast drives a
		// refresh, and setPackage limits delivery to this app.
		intent.setAction(Screen.WIDGET_UPDATE.actionName(context));
		intent.setPackage(context.getPackageName());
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
}

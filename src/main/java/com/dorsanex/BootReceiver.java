/*
 * Reschedules the app's notifications through the application object on every broadcast it
 * receives, without checking the intent's action.
 */
package com.dorsanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    MainApplication application = (MainApplication) context.getApplicationContext();
    application.rescheduleNotifications();
  }
}

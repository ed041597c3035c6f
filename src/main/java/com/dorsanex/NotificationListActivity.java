/*
 * Shows the reminder categories in a list and opens the notification-setting screen that matches
 * the tapped EventType. When a setting screen returns, the adapter is refreshed whatever the
 * result, so changes made there show up in the list.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.adapter.NotificationAdapter;
import com.dorsanex.model2.EventType;

public class NotificationListActivity extends GenericAppCompatActivity {

  private ListView notificationListView;

  /**
   * Supplies the EventType items read back in the click listener; refreshed after each setting
   * screen.
   */
  private NotificationAdapter adapter;

  @Override
  public boolean onSupportNavigateUp() {
    closeActivity();
    return true;
  }

  public void closeActivity() {
    finish();
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Refreshes regardless of request or result code, since any setting screen may have changed
    // what the list shows.
    adapter.refresh();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notifications);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.reminders);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    notificationListView = (ListView) findViewById(R.id.notification_listview);
    // Zero divider height removes the gaps between rows.
    notificationListView.setDividerHeight(0);
    adapter = new NotificationAdapter(this);
    notificationListView.setAdapter(adapter);
    notificationListView.setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        public void onItemClick(
          final AdapterView<?> parent, final View view, final int position, final long id) {
          // Maps each handled EventType to its setting screen; a type not listed here leaves
          // screen null.
          Screen screen = null;
          EventType eventType = (EventType) parent.getItemAtPosition(position);
          if (eventType == EventType.CONTRACEPTIVE_PILL) {
            screen = Screen.CONTRACEPTIVE_PILL_NOTIFICATION_SETTING;
          } else if (eventType == EventType.MENSTRUATION) {
            screen = Screen.MENSTRUATION_NOTIFICATION_SETTING;
          } else if (eventType == EventType.MULTIVITAMIN_PILL) {
            screen = Screen.MULTIVITAMIN_PILL_NOTIFICATION_SETTING;
          } else if (eventType == EventType.BREAST_SELF_EXAM) {
            screen = Screen.BREAST_SELF_EXAM_NOTIFICATION_SETTING;
          } else if (eventType == EventType.NUVARING) {
            screen = Screen.NUVARING_NOTIFICATION_SETTING;
          } else if (eventType == EventType.OVULATION) {
            screen = Screen.OVULATION_NOTIFICATION_SETTING;
          } else if (eventType == EventType.WEIGHT) {
            screen = Screen.WEIGHT_NOTIFICATION_SETTING;
          } else if (eventType == EventType.BMT) {
            screen = Screen.BMT_NOTIFICATION_SETTING;
          } else if (eventType == EventType.DEPO_INJECTION) {
            screen = Screen.DEPO_PROVERA_NOTIFICATION_SETTING;
          } else if (eventType == EventType.CONTRACEPTIVE_PATCH) {
            screen = Screen.CONTRACEPTIVE_PATCH_NOTIFICATION_SETTING;
          } else if (eventType == EventType.IUD) {
            screen = Screen.IUD_NOTIFICATION_SETTING;
          }
          // A null screen means the tap does nothing.
          if (screen != null) {
            final Intent intent = new Intent(screen.actionName(NotificationListActivity.this));
            startActivityForResult(intent, 0);
          }
        }
      });
  }
}

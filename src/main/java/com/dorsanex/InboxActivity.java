/*
 * Lists pending inbox items and opens each one in a message screen. When that screen returns, it
 * marks the item seen, and deleted if asked. It updates the list and, depending on the unseen
 * count, refreshes in-app messages or cancels notifications. If the child screen names a
 * tab_index, that index is passed up to this screen's caller and the inbox closes.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.messages.store.InboxItem;
import app.messages.store.InboxToUserStore;
import com.dorsanex.adapter.InboxListAdapter;

public class InboxActivity extends GenericAppCompatActivity {

    private static final String TAG = "InboxActivity";

    private ListView inboxListView;
    private InboxListAdapter inboxAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
// See which child activity is calling us back.
        if (requestCode == 1000 && data != null) {
            String itemKey = data.getStringExtra("key");
            Log.d(TAG, itemKey);
            // 1001 is the child's delete result. Both delete and plain close still mark the item
            // seen below.
            if (resultCode == 1001) {
                Log.d(TAG, "Inbox delete");
                InboxToUserStore.create(this.getApplicationContext()).markDeleted(itemKey);
            }
            // Inbox closed
            InboxToUserStore.create(this.getApplicationContext()).markSeen(itemKey);
            inboxAdapter.notifyDataSetChanged();
            // Refreshes in-app messages while unseen items remain; at zero, all notifications are
            // cancelled instead.
            if (InboxToUserStore.create(this.getApplicationContext()).getUnseenCount() > 0) {
                getModel().refreshInAppMessages();
            } else {
                getModel().cancelAllNotifications();
            }
            // -1 means no tab was chosen; any other index is passed up as RESULT_OK so the caller
            // can switch to it.
            if (data.getIntExtra("tab_index", -1) != -1) {
                Intent resultData = new Intent();
                resultData.putExtra("tab_index", data.getIntExtra("tab_index", -1));
                setResult(RESULT_OK, resultData);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_inbox);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);

        inboxListView = findViewById(R.id.inbox_listview);
        inboxAdapter = new InboxListAdapter(this);
        inboxListView.setAdapter(inboxAdapter);

        inboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used as an index into getPendingItems(), so it relies on
                // the adapter listing those items in the same order.
                InboxItem inboxItem = InboxToUserStore.create(getApplicationContext()).getPendingItems().get(position);
                Intent i = new Intent(Screen.MESSAGE_TO_USER.actionName(getApplicationContext()));
                i.putExtra("url", inboxItem.getUrl());
                i.putExtra("key", inboxItem.getKey());
                i.putExtra("title", inboxItem.getTitle());
                startActivityForResult(i, 1000);
            }
        });
    }
}

/*
 * Lists inbox messages waiting for the user, one title per row. A message the user has not seen
 * yet is shown in bold with a "new" marker. Count and items both come from InboxToUserStore's
 * pending list, so the count and the item list must agree for positions to stay valid.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.messages.store.InboxItem;
import app.messages.store.InboxToUserStore;

public class InboxListAdapter extends BaseAdapter {

    private Context context;

    private InboxToUserStore inboxManager;

    public InboxListAdapter(Context context) {
        this.context = context;
        this.inboxManager = InboxToUserStore.create(context);
    }

    @Override
    public int getCount() {
        // The count comes from getPendingCount, while items come from getPendingItems, and the two
        // are read in separate calls.
        return this.inboxManager.getPendingCount();
    }

    @Override
    public Object getItem(final int position) {
        return this.inboxManager.getPendingItems().get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        // The item is read from a store created here rather than from inboxManager.
        InboxItem item = (InboxItem) InboxToUserStore.create(context).getPendingItems().get(position);
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) vi.inflate(
                com.dorsanex.R.layout.inbox_list_item, null);
        TextView textView = view.findViewById(com.dorsanex.R.id.inbox_list_item_textview);

        // Both branches set the typeface and the marker's visibility, so the row always reflects
        // the current shown state for this key.
        if (inboxManager.isShown(item.getKey())) {
            textView.setTypeface(null, Typeface.NORMAL);
            view.findViewById(com.dorsanex.R.id.inbox_new_text).setVisibility(View.GONE);
        } else {
            textView.setTypeface(null, Typeface.BOLD);
            view.findViewById(com.dorsanex.R.id.inbox_new_text).setVisibility(View.VISIBLE);
        }

        textView.setText(item.getTitle());

        return view;
    }

}

/*
 * Keeps inbox messages in the private preferences file "inbox_to_user", where the key of the same
 * name holds a JSON array of items. Per-item flags sit beside it: the item key itself marks an
 * item seen, and "deleted_" plus the key marks it deleted. The constructor loads the array into
 * memory, and saveItems merges new items into it, writes it back and reloads. Pending and unseen
 * counts filter the in-memory list through those flags, reading preferences on every call.
 */
package app.messages.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxToUserStore {

    private Context context;
    private List<InboxItem> inboxItems;

    public static InboxToUserStore create(Context context) {
        InboxToUserStore provider = new InboxToUserStore(context);
        return provider;
    }

    private InboxToUserStore(Context context) {
        this.context = context;

        inboxItems = new ArrayList<InboxItem>();
        load();
    }

    /**
     * Returns the stored item with the same key only when its title or url differs from the given
     * item; identical content and no key match both give null. Only the first stored item with
     * that key is compared, and TextUtils.equals treats two nulls as equal.
     */
    private InboxItem findMatching(InboxItem item) {
        InboxItem foundItem = null;
        for (InboxItem i: inboxItems) {
            if (i.getKey().equals(item.getKey())) {
                foundItem = i;
                if (TextUtils.equals(foundItem.getTitle(), item.getTitle()) && TextUtils.equals(foundItem.getUrl(), item.getUrl())) {
                    foundItem = null;
                }
                break;
            }
        }
        return foundItem;
    }

    private Boolean hasKey(String key) {
        boolean hasKey = false;
        for (InboxItem i: inboxItems) {
            if (i.getKey().equals(key)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    /**
     * Starts from an empty list. If an entry fails to parse, the entries before it stay loaded and
     * the rest are dropped.
     */
    private void load() {

        inboxItems.clear();

        SharedPreferences sharedPreferences = context.getSharedPreferences("inbox_to_user", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("inbox_to_user", "");
        if (data.length() > 0) {
            try {
                JSONArray obj = new JSONArray(data);
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject jObj = obj.getJSONObject(i);
                    InboxItem item = new InboxItem(jObj);
                    inboxItems.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new list on each call, leaving out items that have a deleted flag; the in-memory
     * list itself is not changed.
     */
    public List<InboxItem> getPendingItems() {
        List<InboxItem> pendings = new ArrayList<InboxItem>();
        for (InboxItem i : inboxItems) {
            if (!isDeleted(i.getKey())) {
                pendings.add(i);
            }
        }
        return pendings;
    }

    public int getPendingCount() {
        return getPendingItems().size();
    }

    /**
     * Example: three stored items, one deleted and one of the other two seen, give a pending count
     * of 2 and an unseen count of 1.
     */
    public int getUnseenCount() {
        int unseenCount = 0;
        for (InboxItem i: getPendingItems()) {
            if (!isShown(i.getKey())) {
                unseenCount++;
            }
        }
        return unseenCount;
    }

    public boolean isDeleted(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("inbox_to_user", Context.MODE_PRIVATE);
        boolean isDeleted = sharedPreferences.contains("deleted_".concat(key));
        return isDeleted;
    }

    /**
     * Only the presence of the key counts, not its stored value.
     */
    public boolean isShown(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("inbox_to_user", Context.MODE_PRIVATE);
        boolean isShown = sharedPreferences.contains(key);
        return isShown;
    }

    /**
     * commit writes synchronously, so the flag is visible to the next isDeleted or count call.
     */
    public void markDeleted(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("inbox_to_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("deleted_".concat(key), true);
        editor.commit();
    }

    public void markSeen(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("inbox_to_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    /**
     * Merges rather than replaces. A new key is appended. A known key with a changed title or url
     * has its old entry removed and the new one appended at the end. An unchanged item is ignored,
     * and no stored item is ever dropped. Key checks run against the list as loaded, not against
     * items added earlier in the same call, so two incoming items with the same new key are both
     * kept.
     */
    public void saveItems(List<InboxItem> inboxItems) {
        try {
            JSONArray array = new JSONArray();
            List<InboxItem> existingInboxItems = new ArrayList<InboxItem>();

            existingInboxItems.addAll(this.inboxItems);

            for (InboxItem item : inboxItems) {
                if (hasKey(item.getKey())) {
                    InboxItem olderItem = findMatching(item);
                    if (olderItem != null) {
                        Log.d("InboxToUserProvider", "Removing: " + olderItem.toString());
                        existingInboxItems.remove(olderItem);
                        Log.d("InboxToUserProvider", "Adding: " + item.toString());
                        existingInboxItems.add(item);
                    }
                } else {
                    existingInboxItems.add(item);
                    Log.d("InboxToUserProvider", "Doesn't contain: " + item.getKey());
                }
            }
            // Entries are written through toJson, so delay and interstitial values are not stored.
            for (InboxItem item : existingInboxItems) {
                array.put(item.toJson());
            }

            String value = array.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences("inbox_to_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("inbox_to_user", value);
            editor.commit();
            Log.d("InboxToUserProvider", "Inbox-messages saved:\n" + value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reloading makes the in-memory list match what was stored. It also runs when serialising
        // failed and nothing was written.
        load();
    }

}

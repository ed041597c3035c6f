/*
 * Stores messages to show the user in the private preferences file "messages_to_user". The key of
 * the same name holds a JSON array of InboxItem entries, and each item key, when present, marks
 * that message as shown. The list is loaded at construction and reloaded after every save.
 */
package app.messages.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesToUserStore {

    private Context context;
    private List<InboxItem> messages;

    public static MessagesToUserStore create(Context context) {
        MessagesToUserStore provider = new MessagesToUserStore(context);
        return provider;
    }

    private MessagesToUserStore(Context context) {
        this.context = context;

        messages = new ArrayList<InboxItem>();
        load();
    }

    /**
     * Clears first; if an entry fails to parse, the entries read before it stay loaded.
     */
    private void load() {

        messages.clear();

        SharedPreferences sharedPreferences = context.getSharedPreferences("messages_to_user", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("messages_to_user", "");
        if (data.length() > 0) {
            try {
                JSONArray obj = new JSONArray(data);
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject jObj = obj.getJSONObject(i);
                    InboxItem item = new InboxItem(jObj);
                    messages.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the presence of the key counts, not its stored value.
     */
    public boolean isShown(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("messages_to_user", Context.MODE_PRIVATE);
        boolean isShown = sharedPreferences.contains(key);
        return isShown;
    }

    /**
     * commit writes synchronously, so isShown sees the flag straight away.
     */
    public void markSeen(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("messages_to_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    /**
     * Replaces the stored array with exactly the given list, unlike the inbox store's merge.
     * Messages left out are removed, but their shown flags stay in the file. Entries are written
     * through toJson and then reloaded, so delay and interstitial settings do not survive the
     * save.
     */
    public void saveMessages(List<InboxItem> messages) {
        try {
            JSONArray array = new JSONArray();

            for (InboxItem item : messages) {
                array.put(item.toJson());
            }

            String value = array.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences("messages_to_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("messages_to_user", value);
            editor.commit();
            Log.d("MessageToUserProvider", "Messages-to-users saved:\n" + value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        load();
    }

}

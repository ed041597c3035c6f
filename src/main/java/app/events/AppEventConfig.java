/*
 * Persists AppEvent definitions as one JSON array string under the "app_events" key and keeps a
 * parsed copy in memory. Loading runs in the constructor and again after every save, replacing the
 * in-memory list. findEvent searches that list by ad type and event code.
 */
package app.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.ads.config.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppEventConfig {
    private Context context;
    private List<AppEvent> events;

    private AppEventConfig(Context context) {
        this.context = context;
        events = new ArrayList<>();
        loadEvents();
    }

    public static AppEventConfig create(Context context) {
        return new AppEventConfig(context);
    }

    private void loadEvents() {
        // Clearing first means a bad entry leaves only the events parsed before it; the exception
        // is printed and not rethrown.
        events.clear();
        SharedPreferences sp = context.getSharedPreferences("app_events", Context.MODE_PRIVATE);
        String json = sp.getString("app_events", "");
        if (json.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    AppEvent appEvent = new AppEvent(o);
                    events.add(appEvent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first match or null. The ad type is compared by identity and the code with
     * equals.
     */
    public AppEvent findEvent(EventType fullScreenAdType, String eventTypeCode) {
        for (AppEvent e : events) {
            if ((e.getFullScreenAdType() == fullScreenAdType) &&
                    (e.getEventTypeCode().equals(eventTypeCode))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Ignores its argument and returns 3600 for every event type.
     */
    public int getDelay(EventType eventType) {
        /**
         * Default delay
         */
        return 60 * 60;
    }

    /**
     * If any event fails to serialize, nothing is written, and the reload keeps the previously
     * stored list.
     */
    public void saveEvents(List<AppEvent> events) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (AppEvent e : events) {
                jsonArray.put(e.toJson());
            }
            String json = jsonArray.toString();

            SharedPreferences.Editor spe =
                    context.getSharedPreferences("app_events", Context.MODE_PRIVATE).edit();
            spe.putString("app_events", json);
            spe.commit();
            Log.d("AppEventConfig", "App events saved:\n" + json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        loadEvents();
    }
}

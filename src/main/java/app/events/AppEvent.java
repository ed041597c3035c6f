/*
 * Describes one server event definition: an event type code, a full-screen ad type resolved with
 * EventType.fromCode, and a delay that defaults to 0. toJson writes the same three keys the
 * constructor reads, so AppEventConfig can save events and parse them back with this constructor.
 */
package app.events;

import app.ads.config.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEvent {
    private String eventTypeCode;

    private int delay;

    private EventType fullScreenAdType;

    public AppEvent(JSONObject o) throws JSONException {
        eventTypeCode = o.getString("event_type_code");
        fullScreenAdType = EventType.fromCode(o.getString("full_screen_ad_type"));
        if (o.has("delay")) {
            delay = o.getInt("delay");
        }
    }

    public int getDelay() {
        return delay;
    }

    public String getEventTypeCode() {
        return eventTypeCode;
    }

    public EventType getFullScreenAdType() {
        return fullScreenAdType;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("event_type_code", eventTypeCode);
        o.put("delay", delay);
        o.put("full_screen_ad_type", fullScreenAdType.getCode());
        return o;
    }
}

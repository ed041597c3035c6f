/*
 * Holds one message parsed from a JSON object and writes back part of it for storage by the
 * message stores.
 */
package app.messages.store;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxItem {

    private String key;
    private String title;
    private String url;
    private boolean interstitial;
    private int delay;
    private int interstitialDelay;

    /**
     * key and url are required, so getString throws JSONException if either is missing. title
     * defaults to null, and delay, interstitial and interstitial_delay default to 0, false and 0
     * when absent.
     */
    public InboxItem(JSONObject object) throws JSONException {
        key = object.getString("key");
        url = object.getString("url");
        if (object.has("title")) {
            title = object.getString("title");
        }
        if (object.has("delay")) {
            delay = object.getInt("delay");
        }
        if (object.has("interstitial")) {
            interstitial = object.getBoolean("interstitial");
        }
        if (object.has("interstitial_delay")) {
            interstitialDelay = object.getInt("interstitial_delay");
        }
    }

    public int getDelay() {
        return delay;
    }

    public int getInterstitialDelay() {
        return interstitialDelay;
    }

    /**
     * Only key, url and title are written, so a saved and reloaded item comes back with delay 0,
     * interstitialDelay 0 and interstitial false. A null title leaves its key out, since
     * org.json's put removes the mapping for a null value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("key", key);
        object.put("url", url);
        object.put("title", title);
        return object;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isInterstitial() {
        return interstitial;
    }

}

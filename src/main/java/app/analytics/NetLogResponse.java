/*
 * Parses the log server's JSON reply into flags, delays, a warning, event definitions, message and
 * inbox items, and ad network orders. Every key is optional. A missing boolean stays false, a
 * missing int stays 0, a missing warning or ad order stays null, and a missing array leaves an
 * empty list. A key of the wrong type, or a malformed nested item, throws JSONException out of the
 * constructor, so no partially filled object is returned.
 */
package app.analytics;

import app.ads.config.AdNetworkOrder;
import app.events.AppEvent;
import app.messages.store.InboxItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetLogResponse {
    private boolean interstitial;
    private boolean interstitialIfMessage;
    /**
     * Milliseconds NetLogSender waits before requesting an interstitial when no message was shown.
     */
    private int interstitialDelay;
    /**
     * Passed unchanged to InterstitialListener.onInterstitial.
     */
    private int interstitialWarningDelay;
    private boolean accept;
    private WarningMessage warning;
    private List<AppEvent> events = new ArrayList<>();
    /**
     * Candidate messages to show. NetLogSender shows the first unseen one.
     */
    private List<InboxItem> messages = new ArrayList<>();
    /**
     * Items handed to the inbox store. They are never shown directly.
     */
    private List<InboxItem> inbox = new ArrayList<>();
    /**
     * Null when the reply lacks the key. AdPlatformSettings then clears the stored order back to
     * its default.
     */
    private AdNetworkOrder bannerConfig;
    private AdNetworkOrder interstitialConfig;

    public NetLogResponse(JSONObject o) throws JSONException {
        if (o.has("interstitial")) {
            interstitial = o.getBoolean("interstitial");
        }

        if (o.has("interstitial_if_message")) {
            interstitialIfMessage = o.getBoolean("interstitial_if_message");
        }

        if (o.has("interstitial_delay")) {
            interstitialDelay = o.getInt("interstitial_delay");
        }

        if (o.has("interstitial_warning_delay")) {
            interstitialWarningDelay = o.getInt("interstitial_warning_delay");
        }

        if (o.has("accept")) {
            accept = o.getBoolean("accept");
        }

        if (o.has("warning")) {
            // The warning object itself must contain "text" and "finish", or parsing fails here.
            warning = new WarningMessage(o.getJSONObject("warning"));
        }

        if (o.has("events")) {
            JSONArray events = o.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject oo = events.getJSONObject(i);
                // Each element must be an object. One bad entry aborts the whole parse.
                this.events.add(new AppEvent(oo));
            }
        }

        if (o.has("messages")) {
            JSONArray messages = o.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject oo = messages.getJSONObject(i);
                this.messages.add(new InboxItem(oo));
            }
        }

        if (o.has("inbox")) {
            JSONArray inbox = o.getJSONArray("inbox");
            for (int i = 0; i < inbox.length(); i++) {
                JSONObject oo = inbox.getJSONObject(i);
                this.inbox.add(new InboxItem(oo));
            }
        }

        if (o.has("banner_ad_platforms")) {
            // Carried as a string and parsed with the same fromString used for the stored
            // preference.
            bannerConfig = AdNetworkOrder.fromString(o.getString("banner_ad_platforms"));
        }

        if (o.has("interstitial_ad_platforms")) {
            interstitialConfig = AdNetworkOrder.fromString(o.getString("interstitial_ad_platforms"));
        }
    }

    /**
     * Returns the internal list itself, not a copy, as do the other list getters.
     */
    public List<AppEvent> getEvents() {
        return events;
    }

    public AdNetworkOrder getBannerConfig() {
        return bannerConfig;
    }

    public AdNetworkOrder getInterstitialConfig() {
        return interstitialConfig;
    }

    public int getInterstitialDelay() {
        return interstitialDelay;
    }

    public int getInterstitialWarningDelay() {
        return interstitialWarningDelay;
    }

    public List<InboxItem> getInbox() {
        return inbox;
    }

    public List<InboxItem> getMessages() {
        return messages;
    }

    public WarningMessage getWarning() {
        return warning;
    }

    public boolean isAccept() {
        return accept;
    }

    public boolean isInterstitial() {
        return interstitial;
    }

    public boolean isInterstitialIfMessage() {
        return interstitialIfMessage;
    }
}

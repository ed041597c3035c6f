/*
 * Holds one shareable link read from a JSON object, plus a selection flag and a rank that callers
 * set afterward.
 */
package com.dorsanex.model2;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLink {
    private long id;
    private String url;
    private String shareTitle;
    private String shareUrl;
    private boolean selected;
    private int rank;

    /**
     * "id", "url", "shareTitle" and "shareUrl" are required; org.json throws JSONException when
     * one is missing or cannot be converted.
     */
    public ShareLink(JSONObject json) throws JSONException {
        this.id = json.getLong("id");
        this.url = json.getString("url");
        this.shareTitle = json.getString("shareTitle");
        this.shareUrl = json.getString("shareUrl");
        // selected and rank are not read from JSON and start as false and 0.
        this.selected = false;
        this.rank = 0;
    }

    public int getRank() {
        return rank;
    }

    public long getId() {
        return id;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}

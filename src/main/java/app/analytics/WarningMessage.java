/*
 * Holds a server warning parsed from JSON. "text" and "finish" are required and throw
 * JSONException when absent; "delay" defaults to 0 milliseconds.
 */
package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningMessage {
    private String text;
    private boolean finish;
    private int delay;

    public WarningMessage(JSONObject o) throws JSONException {
        this.text = o.getString("text");
        this.finish = o.getBoolean("finish");
        if (o.has("delay")) {
            this.delay = o.getInt("delay");
        }
    }

    public int getDelay() {
        return delay;
    }

    public String getText() {
        return text;
    }

    public boolean isFinish() {
        return finish;
    }
}

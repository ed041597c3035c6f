/*
 * One-shot AsyncTask that fetches a log URL in the background and applies the server's JSON reply
 * on the UI thread. doInBackground reads the whole body as UTF-8 text or records the exception.
 * onPostExecute reports any error, then parses the reply and stores messages, inbox, events and ad
 * orders. It then shows the first unseen message, schedules an interstitial and a warning on the
 * Handler, and reports the accept flag. The stores, event config and platform settings are used
 * without null checks, so they must be set before execute(). By default the task is its own error
 * listener.
 */
package app.analytics;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import app.ads.AdPlatformSettings;
import app.events.AppEvent;
import app.events.AppEventConfig;
import app.messages.store.InboxItem;
import app.messages.store.InboxToUserStore;
import app.messages.store.MessagesToUserStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NetLogSender extends AsyncTask<URL, Void, String> implements ErrorListener {
    /**
     * Defaults to this, so a failed request calls onError below unless replaced. Setting null
     * turns error reporting off.
     */
    private ErrorListener errorListener = this;
    private InterstitialListener interstitialListener;
    private AcceptListener acceptListener;
    private MessageUrlHandler messageUrlHandler;
    private MessagesToUserStore shownStore;
    private FinishListener finishListener;
    private WarningHandler warningHandler;
    private InboxToUserStore inbox;

    /**
     * Set on the background thread and read in onPostExecute; AsyncTask runs those two calls in
     * that order.
     */
    private Exception error;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the task must be
     * created on a Looper thread such as the UI thread, where all delayed runnables then run.
     */
    private Handler handler = new Handler();

    /**
     * When set, it is appended to message URLs as epoch milliseconds.
     */
    private Date firstLaunch;
    private AppEventConfig eventConfig;
    private AdPlatformSettings platformSettings;

    private void notifyAccept(NetLogResponse result) {
        if (acceptListener != null) {
            acceptListener.onAccept(result.isAccept());
        }
    }

    /**
     * Acts only when the reply asks for an interstitial and a listener exists. If a message was
     * shown, the interstitial is kept only when interstitial_if_message or the message's own flag
     * is set, and the message's delay replaces the reply's. Example: reply delay 5000 and a shown
     * interstitial message with delay 2000 posts the call after 2000 ms.
     */
    @Deprecated
    private void showInterstitialIfNeeded(NetLogResponse result, InboxItem shownMessage) {
        boolean showInterstitial = false;
        if (result.isInterstitial() && interstitialListener != null) {
            int showDelay = result.getInterstitialDelay();
            final int warningDelay = result.getInterstitialWarningDelay();
            if (shownMessage != null) {
                if (result.isInterstitialIfMessage() || shownMessage.isInterstitial()) {
                    showInterstitial = true;
                    showDelay = shownMessage.getInterstitialDelay();
                    Log.d("NetLogSender", "Message-to-user is shown, but must show interstitial with delay " + showDelay + " ms");
                } else {
                    Log.d("NetLogSender", "Message-to-user is shown, do not show interstitial");
                }
            } else {
                showInterstitial = true;
                Log.d("NetLogSender", "Must show interstitial with delay " + showDelay + " ms");
            }

            if (showInterstitial) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialListener.onInterstitial(warningDelay);
                    }
                }, showDelay);
            }
        } else {
            Log.d("NetLogSender", "Do not show interstitial");
        }
    }

    @Deprecated
    private boolean showMessage(InboxItem item) {
        boolean shown = false;
        Log.d("NetLogSender", "Processing message " + item.getKey() + "...");
        if ((messageUrlHandler != null) && (item.getKey() != null) && (item.getUrl() != null)) {
            String url = item.getUrl();

            if (firstLaunch != null) {
                if (url.contains("?")) {
                    url += "&";
                } else {
                    url += "?";
                }
                url += "firstlaunch=" + firstLaunch.getTime();
            }

            if (!shownStore.isShown(item.getKey())) {
                Log.d("NetLogSender", "Showing message " + item.getKey());
                final String shownKey = item.getKey();
                final String shownUrl = url;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (messageUrlHandler.handleUrl(shownUrl)) {
                            shownStore.markSeen(shownKey);
                        }
                    }
                }, item.getDelay());

                shown = true;
            } else {
                Log.d("NetLogSender", "Message " + item.getKey() + " already shown");
            }
        }

        return shown;
    }

    /**
     * Returns the first message that showMessage scheduled, or null if none was scheduled. The
     * loop stops there, so at most one message is shown per reply.
     */
    @Deprecated
    private InboxItem pickMessage(NetLogResponse result) {
        /**
         * Show first supported message
         */
        for (int i = 0; i < result.getMessages().size(); i++) {
            InboxItem item = result.getMessages().get(i);
            if (showMessage(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Needs both a handler and non-null text. The delay is the warning's milliseconds, 0 when the
     * reply omitted it.
     */
    private void showWarning(final WarningMessage message) {
        if (message != null) {
            Log.d("NetLogSender", "Warning exists");
            if (warningHandler != null && message.getText() != null) {
                Log.d("NetLogSender", "Warning handler called");
                handler.postDelayed (new Runnable() {
                    @Override
                    public void run() {
                        warningHandler.onWarning(message.getText(), message.isFinish());
                    }
                }, message.getDelay());
            }
        } else {
            Log.d("NetLogSender", "No warning");
        }
    }

    /**
     * A reply without an ad order yields null here, which clears the stored order back to the
     * default. Each setter commits and reloads on its own.
     */
    private void storePlatforms(NetLogResponse result) {
        platformSettings.setBannerConfig(result.getBannerConfig());
        platformSettings.setInterstitialConfig(result.getInterstitialConfig());
    }

    private void storeEvents(NetLogResponse result) {
        List<AppEvent> events = result.getEvents();
        eventConfig.saveEvents(events);
    }

    private void storeInbox(NetLogResponse result) {
        List<InboxItem> items = result.getInbox();
        inbox.saveItems(items);
    }

    private void storeMessages(NetLogResponse result) {
        List<InboxItem> items = result.getMessages();
        shownStore.saveMessages(items);
    }

    public void setWarningHandler(WarningHandler warningHandler) {
        this.warningHandler = warningHandler;
    }

    /**
     * Requests an interstitial immediately, with a zero warning delay, when the request fails.
     */
    @Override
    public void onError(Exception e) {
        if (interstitialListener != null) {
            interstitialListener.onInterstitial(0);
        }
    }

    /**
     * Only params[0] is used. Connect and read each time out after 10 seconds. Any failure returns
     * null and leaves the exception in error.
     */
    @Override
    protected String doInBackground(URL... params) {
        String result = null;
        try {
            Log.d("NetLogSender", "Starting log request");
            URL url = params[0];
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();

            Log.d("NetLogSender", "Log server connected");

            InputStream in = connection.getInputStream();
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(in, "UTF-8"));
                int n;
                // Copies the body in 1024-char chunks until end of stream. The finally closes the
                // stream even if reading fails.
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }

            result = writer.toString();
            Log.d("NetLogSender", "Received result: " + result);
        } catch (Exception e) {
            Log.e("NetLogSender", "Log error", e);
            error = e;
        }
        return result;
    }

    @Override
    /**
     * Called on UI thread
     */
    protected void onPostExecute(String result) {
        // Runs first. After a failure the result is null, so the block below and finishListener
        // are skipped.
        if (error != null && errorListener != null) {
            errorListener.onError(error);
        }

        if (result != null && result.length() > 0) {
            // Any exception while parsing, storing or showing is logged and swallowed. The
            // remaining steps are skipped, but finishListener still runs.
            try {
                JSONObject jsonResult = new JSONObject(result);
                final NetLogResponse response = new NetLogResponse(jsonResult);
                // Messages are saved before pickMessage, so isShown checks run against the store
                // after this save.
                storeMessages(response);
                storeInbox(response);
                storeEvents(response);
                storePlatforms(response);

                // Must come before showInterstitialIfNeeded, whose decision depends on whether a
                // message was shown.
                InboxItem shownMessage = pickMessage(response);
                showInterstitialIfNeeded(response, shownMessage);
                showWarning(response.getWarning());
                notifyAccept(response);
            } catch (Exception e) {
                Log.e("NetLogSender", "Post execute error", e);
            }

            if (finishListener != null) {
                finishListener.onFinished();
            }
        }
    }

    public void setAcceptListener(AcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    public void setPlatformSettings(AdPlatformSettings platformSettings) {
        this.platformSettings = platformSettings;
    }

    public void setEventConfig(AppEventConfig eventConfig) {
        this.eventConfig = eventConfig;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setFirstLaunch(Date firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public void setInbox(InboxToUserStore inbox) {
        this.inbox = inbox;
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public void setMessageUrlHandler(MessageUrlHandler messageUrlHandler) {
        this.messageUrlHandler = messageUrlHandler;
    }

    public void setShownStore(MessagesToUserStore shownStore) {
        this.shownStore = shownStore;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }
}

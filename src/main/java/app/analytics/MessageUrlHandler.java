package app.analytics;

/**
 * Only true marks the message as seen; false lets it be offered again.
 */
public interface MessageUrlHandler {
    /**
     * Handle message
     * @param url message url
     * @return true, if message is handled
     */
    boolean handleUrl(String url);
}

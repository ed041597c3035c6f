/*
 * Callback showing a server warning text along with its finish flag.
 */
package app.analytics;

public interface WarningHandler {
    void onWarning(String text, boolean isFinish);
}

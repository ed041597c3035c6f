/*
 * Callback run after a non-empty log reply has been processed.
 */
package app.analytics;

public interface FinishListener {
    void onFinished();
}

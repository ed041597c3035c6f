/*
 * Callback receiving the exception raised while fetching the log URL.
 */
package app.analytics;

public interface ErrorListener {
    void onError(Exception e);
}

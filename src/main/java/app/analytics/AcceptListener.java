/*
 * Callback receiving the server's accept flag from a parsed log reply.
 */
package app.analytics;

public interface AcceptListener {
    void onAccept(boolean accept);
}

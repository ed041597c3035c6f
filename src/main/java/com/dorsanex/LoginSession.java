/*
 * Tracks whether a user is logged in and logs them out after more than five seconds without
 * activity, unless a permanent-login deadline is still ahead. login stamps activity, and callers
 * keep it fresh through markActivity. isLoginRequired runs refreshStatus before answering, so the
 * timeout is applied only when one of these two is called.
 */
package com.dorsanex;

import android.util.Log;

public class LoginSession
{
    private boolean loggedIn = false;
    private long lastActivityTime = 0;
    private long permanentLoginUntil = 0;

    public void setPermanentLogin(long time)
    {
        permanentLoginUntil = time;
        Log.d("LoginSession", "Permanent login enabled till: " + permanentLoginUntil);
    }

    public boolean isLoggedOut()
    {
        return !loggedIn;
    }

    public void login()
    {
        Log.d("LoginSession", "Session login performed");
        loggedIn = true;
        markActivity();
    }

    public void logout()
    {
        Log.d("LoginSession", "Session logout performed");
        loggedIn = false;
    }

    public void refreshStatus()
    {
        Log.d("LoginSession", "Refreshing session status...");
        long currentTime = System.currentTimeMillis();
        // A deadline of 0 disables permanent login. It is compared with currentTimeMillis, so
        // setPermanentLogin must receive epoch milliseconds.
        if (permanentLoginUntil > 0 && currentTime <= permanentLoginUntil)
        {
            Log.d("LoginSession", "Permanent login enabled, finish checking");
            return;
        }

        // A lastActivityTime of 0 means activity was never marked, so no timeout applies. For
        // example, activity at 10,000 ms checked at 15,001 ms is a 5,001 ms pause and logs out,
        // while exactly 5,000 ms keeps the session.
        if (lastActivityTime > 0)
        {
            long pauseTime = currentTime - lastActivityTime;
            if (pauseTime > 5 * 1000)
            {
                Log.d("LoginSession", "No activity, perform logout");
                logout();
                return;
            }
        }

        Log.d("LoginSession", "Leave current session status");
    }

    public void markActivity()
    {
        lastActivityTime = System.currentTimeMillis();
        Log.d("LoginSession", "Last session activity set to: " + lastActivityTime);
    }

    /**
     * Refreshes the status first, so a pause of more than five seconds asks for the passcode again.
     */
    public boolean isLoginRequired()
    {
        refreshStatus();
        return isLoggedOut();
    }
}

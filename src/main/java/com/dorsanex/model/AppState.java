/*
 * Mutable holder for app-wide state: the current PriceType phase, a Clock, a note string, a
 * ReminderStore and a DatabaseProvider, each read and written through plain accessors.
 */
package com.dorsanex.model;

import app.ads.config.PriceType;
import com.dorsanex.storage.DatabaseProvider;

public class AppState {

    /**
     * Starts at FREE until setPhase replaces it.
     */
    private PriceType phase = PriceType.FREE;
    /**
     * Defaults to SystemClock and has no setter, so getClock always returns this instance.
     */
    private Clock clock = new SystemClock();
    private String note;
    private ReminderStore tracker;
    private DatabaseProvider profile;

    public PriceType getPhase() {
        return phase;
    }

    public Clock getClock() {
        return clock;
    }

    public String getNote() {
        return note;
    }

    public ReminderStore getTracker() {
        return tracker;
    }

    public DatabaseProvider getProfile() {
        return profile;
    }

    public void setPhase(PriceType phase) {
        this.phase = phase;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTracker(ReminderStore tracker) {
        this.tracker = tracker;
    }

    public void setProfile(DatabaseProvider profile) {
        this.profile = profile;
    }
}

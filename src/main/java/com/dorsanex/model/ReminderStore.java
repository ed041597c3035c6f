/*
 * Contract for adding and removing reminders, each passed as a LogEntry.
 */
package com.dorsanex.model;

import com.dorsanex.model2.LogEntry;

public interface ReminderStore {
    void addReminder(LogEntry entry);
    void removeReminder(LogEntry entry);
}

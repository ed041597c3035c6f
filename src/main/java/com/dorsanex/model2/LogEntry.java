/*
 * Log record of an EventType category and an owner id, with an optional date and ReminderInterval
 * level.
 */
package com.dorsanex.model2;

import java.util.Date;

public class LogEntry {

    private EventType category;
    private long ownerId;
    private Date date;
    private ReminderInterval level;
	

    public ReminderInterval getLevel() {
		return level;
	}

	public long getOwnerId() {
        return ownerId;
    }

    public Date getDate() {
    	return date;
    }
    
    public EventType getCategory() {
        return category;
    }

    public LogEntry(EventType category, long ownerId, Date date, ReminderInterval level) {
        this.category = category;
        this.ownerId = ownerId;
        this.date = date;
        this.level = level;
    }

	/**
	 * This constructor leaves date and level null, so callers of getDate and getLevel must handle
	 * null.
	 */
	public LogEntry(EventType category, long ownerId) {
		this.category = category;
        this.ownerId = ownerId;
	}

}

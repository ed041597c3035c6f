package com.dorsanex.model2;

import java.util.Date;

/**
 * Fields are fixed after construction.
 */
public class LogEntry {

    private EventType category;
    private long timestamp;
    private Date date;
    private ReminderInterval level;
	

    public ReminderInterval getLevel() {
		return level;
	}

	public long getTimestamp() {
        return timestamp;
    }

    public Date getDate() {
    	return date;
    }
    
    public EventType getCategory() {
        return category;
    }

    public LogEntry(EventType category, long timestamp, Date date, ReminderInterval level) {
        this.category = category;
        this.timestamp = timestamp;
        this.date = date;
        this.level = level;
    }

	/**
	 * Leaves date and level null.
	 */
	public LogEntry(EventType category2, long timestamp2) {
		this.category = category2;
        this.timestamp = timestamp2;
	}

}

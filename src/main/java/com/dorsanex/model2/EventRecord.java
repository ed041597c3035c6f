/*
 * Mutable record of one event: its date, timestamp, ReminderType kind, note and count. Its fields
 * are set through setters that check nothing.
 */
package com.dorsanex.model2;

public class EventRecord {

    /**
     * Stays 0 until setTimestamp is called. This class sets no unit for it.
     */
    private long timestamp;

    private ReminderType kind;
    private SimpleDate date;    
    private String note;
    private int count;  



    public SimpleDate getDate() {
		return date;
	}
    
    public long getTimestamp() {
		
		return timestamp;
	}
    
    public ReminderType getKind() {
		return kind;
	}
    
    public String getNote() {
		return note;
	}
    
    public int getCount() {
		return count;
	}
    
    public void setDate(SimpleDate date) {
		this.date = date;
	}
    
    public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
    
    public void setKind(ReminderType kind) {
		this.kind = kind;
	}
    public void setNote(String note) {
		this.note = note;
	}
    public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Nothing is stored from the profile here.
	 */
	public void attachSource(Profile profile) {
	}	
	
}

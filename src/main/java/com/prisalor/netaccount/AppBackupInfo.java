/*
 * Describes one stored app backup, built either from an id alone or from a server JSON object,
 * with setters for the fields callers update later. The JSON constructor throws JSONException when
 * a required key is absent, while record_count and storage_size_bytes are optional and stay 0.
 * Several getters differ from their fields: getKey returns the id, getPlatform the os, getStatus
 * the type and getSize the byte count.
 */
package com.prisalor.netaccount;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBackupInfo {
	private long createdTs;
	private String os;
	private String type;
	private String id;
	private long restoredTime;
	
	/**
	 * Every other field keeps its default, null or 0, until a setter changes it.
	 */
	public AppBackupInfo( String id ) {
		this.id = id;
	}
	
	public AppBackupInfo( JSONObject json ) throws JSONException {
		String date = json.getString("created_date");
		this.id = json.getString("id");
		if( json.has("record_count") ) {
			this.recordCount = json.getLong("record_count");
		}
		if( json.has("storage_size_bytes") ){
			this.storageSizeBytes = json.getLong("storage_size_bytes");
		}
		this.appVersion = json.getString("app_version");
		String time = json.getString("created_time");
		this.type = json.getString("type");
		this.appName = json.getString("app_name");
		this.createdTs = json.getLong("created_ts");
		this.os = json.getString("os");
		String appKind = json.getString("app_kind_code");
	}
	
	private String appVersion;
	
	private String appName;
	
	private long recordCount;
	
	private long storageSizeBytes;
	
	public String getAppName() {
		return appName;
	}
	
	public String getAppVersion() {
		return appVersion;
	}
	
	public long getCreatedTs() {
		return createdTs;
	}
	
	/**
	 * Returns the time given to setRestoredTime, or 0 if it was never called.
	 */
	public long getLastCheckTime() {
		return restoredTime;
	}
	
	public String getKey() {
		return id;
	}
	
	public String getPlatform() {
		return os;
	}
	
	public long getRecordCount() {
		return recordCount;
	}
	
	public long getSize() {
		return storageSizeBytes;
	}
	
	public String getStatus() {
		return type;
	}
	
	public void setCreatedTs( long ts ) {
		createdTs = ts;
	}
	
	public void setRestoredTime( long restoredTime ) {
		this.restoredTime = restoredTime;
	}
	
	public void setOs( String os ) {
		this.os = os;
	}
	
	public void setType( String type ) {
		this.type = type;
	}
}

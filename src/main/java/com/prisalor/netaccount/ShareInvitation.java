/*
 * Holds one share invitation parsed from a server JSON object: the recipient email, title,
 * document key, id and status flags. Only "email" is required, and every other field falls back to
 * a default when its key is absent. dismissed is never read from JSON and changes only through
 * setDismissed.
 */
package com.prisalor.netaccount;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInvitation {
	public ShareInvitation( JSONObject job ) throws JSONException {
		this.setEmail( job.getString("email") );
		// A missing title becomes "" rather than null.
		String title = "";
		if( job.has("title") ) {
			title = job.getString("title");
		}
		this.setTitle( title );
		// Without document_key the key stays null, so getShareId returns null.
		if( job.has("document_key") ) {
			String documentKey = job.getString("document_key");
			this.setDocumentKey( documentKey );
		}
		
		// accepted, rejected and revoked each default to false when their key is absent.
		if( job.has("accepted") ) {
			this.setAccepted( job.getBoolean( "accepted" ) );
		} else {
			this.setAccepted( false );
		}
		
		if( job.has("rejected") ) {
			this.setRejected( job.getBoolean( "rejected" ) );
		} else {
			this.setRejected( false );
		}
		
		if( job.has("revoked") ) {
			this.setRevoked( job.getBoolean( "revoked" ) );
		} else {
			this.setRevoked( false );
		}
		// optString yields "" and optBoolean yields false when a key is missing, so these three
		// fields never make the constructor throw.
		this.id = job.optString( "id" );
		this.expired = job.optBoolean( "expired" );
		this.sent = job.optBoolean( "sent" );
	}
	
	private String id;
	public String getId() {
		return id;
	}
	
	private boolean expired;
	public boolean isExpired() {
		return expired;
	}
	
	private boolean sent;
	public boolean isSent() {
		return sent;
	}
	
	private boolean accepted;
	public boolean isAccepted(){
		return accepted;
	}
	
	private boolean rejected;
	public boolean isRejected() {
		return rejected;
	}
	
	private boolean revoked;
	public boolean isRevoked() {
		return revoked;
	}
	
	private String email;
	public String getEmail() {
		return email;
	}
	
	private String title;
	/**
	 * Returns the title field.
	 */
	public String getName() {
		return title;
	}
	
	private String documentKey;

	/**
	 * Returns the document key, not the id.
	 */
	public String getShareId() {
		return documentKey;
	}
	
	private boolean dismissed;

	public boolean isDismissed() {
		return dismissed;
	}

	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}
	
	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public void setDocumentKey(String documentKey) {
		this.documentKey = documentKey;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRejected(boolean rejected) {
		this.rejected = rejected;
	}

	public void setRevoked(boolean revoked) {
		this.revoked = revoked;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}

/*
 * Parses one agreement document from a server JSON object and exposes its key, data, type and
 * optional client id. getString throws JSONException for any absent required key, including
 * registered_date and registered_time, so parsing fails as a whole.
 */
package com.prisalor.netaccount;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementDocument {
	public AgreementDocument( JSONObject job ) throws JSONException {
		documentKey = job.getString("document_key");
		data = job.getString("data");
		String regDate = job.getString("registered_date");
		String regTime = job.getString("registered_time");
		type = job.getString("type");
		if( job.has("comment_english") ) {
			String comment = job.getString("comment_english");
		}
		if( job.has("comment_locale") ) {
			String locale = job.getString("comment_locale");
		}
		// An absent client_id leaves clientId null.
		if( job.has("client_id") ) {
			this.clientId = job.getString("client_id");
		}
	}
	
	private String clientId;
	
	public String getClientId() {
		return clientId;
	}
	
	private String data;
	public String getData() {
		return data;
	}
	
	private String documentKey;
	public String getDocumentKey() {
		return documentKey;
	}
	
	private String type;
	public String getType() {
		return type;
	}

}

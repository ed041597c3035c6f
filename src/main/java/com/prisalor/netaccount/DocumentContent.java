/*
 * Pairs a document key with its data string, built directly or from a JSON object that must
 * contain both "document_key" and "data".
 */
package com.prisalor.netaccount;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentContent {
	public DocumentContent( String documentKey, String data ) {
		this.documentKey = documentKey;
		this.data = data;
	}
	public DocumentContent( JSONObject jobj ) throws JSONException {
		this.documentKey = jobj.getString("document_key");
		this.data = jobj.getString("data");
	}
	
	private String data;
	public String getContent() {
		return data;
	}
	
	private String documentKey;
	public String getDocumentKey() {
		return documentKey;
	}
}

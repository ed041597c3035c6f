/*
 * Checked exception for server errors carrying a retryable flag, which stays false unless the
 * two-argument constructor sets it.
 */
package com.prisalor.netaccount;

public class PaaNetAccountServerException extends Exception {

	private boolean retryable = false;
	
	public PaaNetAccountServerException() {
	}
	
	public PaaNetAccountServerException( String message ) {
		super( message );
	}
	
	public PaaNetAccountServerException( String message, boolean retryable ) {
		super( message );
		this.retryable = retryable;
	}
	
	public boolean getRetryable(){
		return retryable;
	}
}

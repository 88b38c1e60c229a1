/*
 * DataGrabberException subtype for a missing tax while grabbing data; constructors only pass
 * message and cause upward.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class NoTaxException extends DataGrabberException {

	private static final long serialVersionUID = 1L;
	
	public NoTaxException() {
		super();
	}

	public NoTaxException(String _message) {
		super(_message);
	}

	public NoTaxException(Throwable _cause) {
		super(_cause);
	}

	public NoTaxException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

}

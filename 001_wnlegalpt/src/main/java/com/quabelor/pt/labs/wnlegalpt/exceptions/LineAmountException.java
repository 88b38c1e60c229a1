/*
 * DataGrabberException subtype for problems with a line amount while grabbing data; constructors
 * only pass message and cause upward.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class LineAmountException extends DataGrabberException {

	private static final long serialVersionUID = 1L;
	
	public LineAmountException() {
		super();
	}

	public LineAmountException(String _message) {
		super(_message);
	}

	public LineAmountException(Throwable _cause) {
		super(_cause);
	}

	public LineAmountException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

}

/*
 * Checked exception that SaftEngineException extends directly; each of its four constructors
 * forwards message and cause to Exception unchanged.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class WnLegalPtException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public WnLegalPtException() {
		super();
	}

	public WnLegalPtException(String _message) {
		super(_message);
	}

	public WnLegalPtException(Throwable _cause) {
		super(_cause);
	}

	public WnLegalPtException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
	
	
}

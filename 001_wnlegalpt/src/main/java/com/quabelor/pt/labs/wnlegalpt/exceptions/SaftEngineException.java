/*
 * Checked exception extending WnLegalPtException that heads the branch SaftXMLCreationException
 * and its header-update subtype extend; constructors only delegate.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class SaftEngineException extends WnLegalPtException {
	
	private static final long serialVersionUID = 1L;
	
	public SaftEngineException() {
		super();
	}

	public SaftEngineException(String _message) {
		super(_message);
	}

	public SaftEngineException(Throwable _cause) {
		super(_cause);
	}

	public SaftEngineException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}

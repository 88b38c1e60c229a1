package com.quabelor.pt.labs.wnlegalpt.exceptions;

/**
 * SaftEngineFactory throws it when no engine class is mapped to the implementation name. Callers
 * may catch it as SaftEngineException.
 */
public class ImplementationNotFoundException extends SaftEngineException {

	private static final long serialVersionUID = 1L;

	public ImplementationNotFoundException(String _message) {
		super(_message);
	}
}

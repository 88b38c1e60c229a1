/*
 * Extends SaftEngineException for failures while building the XML document;
 * HeaderUpdateSaftXmlException narrows it further, and constructors only delegate message and
 * cause.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class SaftXMLCreationException extends SaftEngineException {

	private static final long serialVersionUID = 1L;
	
	public SaftXMLCreationException() {
		super();
	}

	public SaftXMLCreationException(String _message) {
		super(_message);
	}

	public SaftXMLCreationException(Throwable _cause) {
		super(_cause);
	}

	public SaftXMLCreationException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

}

/*
 * Subtype of SaftXMLCreationException for failures while updating the header of the XML document;
 * its four constructors only pass message and cause upward.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class HeaderUpdateSaftXmlException extends SaftXMLCreationException {

	private static final long serialVersionUID = 1L;

	public HeaderUpdateSaftXmlException() {
		super();
	}

	public HeaderUpdateSaftXmlException(String _message) {
		super(_message);
	}

	public HeaderUpdateSaftXmlException(Throwable _cause) {
		super(_cause);
	}

	public HeaderUpdateSaftXmlException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}
